/*
 * Reads a packet's arguments by passing each call to a ReaderJNI native method, together with the
 * native handle given at construction. The @JavascriptInterface annotations make every method
 * callable from WebView script. The methods outside IArgumentReader (getDouble, getFloat,
 * getShort, getArray, endStruct and the array-count getters) can be reached only through this
 * class or from script. getEncodedArray turns a raw array into a single Base64 line.
 */
package com.quaterio.konnect.kxprotocol.impl;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.quaterio.konnect.kxprotocol.ArrayOfStructParams;
import com.quaterio.konnect.kxprotocol.IArgumentReader;

public class ArgumentReaderImpl implements IArgumentReader {

	/**
	 * Native reader handle, fixed for the life of the object and passed first to every ReaderJNI
	 * call. Marking it transient keeps it out of Java serialization.
	 */
	private final transient long nativeHandle;
	private final transient ReaderJNI readerJni;

	/**
	 * ReaderJNI has no fields, so each call's result depends only on the stored handle.
	 */
	public ArgumentReaderImpl(final long nativeHandle) {
		this.nativeHandle = nativeHandle;
		this.readerJni = new ReaderJNI();
	}

	@Override
	@JavascriptInterface
	public void begin() {
		this.readerJni.begin(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public ArrayOfStructParams beginArrayOfStruct(final short numOfElement, final byte numOfFields) {
		// The ArrayOfStructParams returned here is created by native code.
		return this.readerJni.beginArrayOfStruct(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public int[] beginStruct() {
		return this.readerJni.beginStruct(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public boolean end() {
		return this.readerJni.end(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public void endArrayOfStruct() {
		this.readerJni.endArrayOfStruct(nativeHandle);
	}

	/**
	 * Closes a struct section. This method is not part of IArgumentReader.
	 */
	@JavascriptInterface
	public void endStruct() {
		this.readerJni.endStruct(nativeHandle);
	}

	@JavascriptInterface
	public byte[] getArray() {
		return this.readerJni.getArray(nativeHandle);
	}


	@Override
	@JavascriptInterface
	public boolean getBool() {
		return this.readerJni.getBool(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public byte getByte() {
		return this.readerJni.getByte(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public byte getChar() {
		return this.readerJni.getChar(nativeHandle);
	}

	@JavascriptInterface
	public double getDouble() {
		return this.readerJni.getDouble(nativeHandle);
	}

	@JavascriptInterface
	public String getEncodedArray() {
		// Flag 0 is Base64.DEFAULT, which breaks the output into 76-character lines. For example,
		// 100 bytes encode to 136 characters, split into lines of 76 and 60.
		final String encodedText = Base64.encodeToString(getArray(), 0);
		// Stripping the newlines joins those lines into one 136-character string for script.
		return encodedText.replaceAll("\n", "");
	}

	@JavascriptInterface
	public float getFloat() {
		return this.readerJni.getFloat(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public int getInt() {
		return this.readerJni.getInt(nativeHandle);
	}

	@JavascriptInterface
	public byte getNumberOfArrayFields() {
		return this.readerJni.getNumberOfArrayFields(nativeHandle);
	}

	@JavascriptInterface
	public short getNumberOfElementsOfArray() {
		return this.readerJni.getNumberOfElementsOfArray(nativeHandle);
	}

	@JavascriptInterface
	public short getShort() {
		return this.readerJni.getShort(nativeHandle);
	}
	
	@Override
	@JavascriptInterface
	public String getString() {
		return this.readerJni.getString(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public int getUInt() {
		return this.readerJni.getUInt(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public short getUShort() {
		return this.readerJni.getUShort(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public void next() {
		this.readerJni.next(nativeHandle);
	}


	@Override
	@JavascriptInterface
	public int peekType() {
		return this.readerJni.peekType(nativeHandle);
	}

}
