/*
 * Builds a packet's outgoing arguments by passing each append to a WriterJNI native method,
 * together with the writer handle fixed at construction. Most appends are annotated for WebView
 * script. beginArrayOfStruct and endArrayOfStruct are not annotated, so script cannot call them,
 * and array-of-struct sections must be opened from Java. The appends for byte arrays, doubles,
 * floats and unsigned shorts, along with getNumberOfArgs, exist only on this class, not on
 * IArgumentWriter.
 */
package com.quaterio.konnect.kxprotocol.impl;

import android.webkit.JavascriptInterface;

import com.quaterio.konnect.kxprotocol.IArgumentWriter;

public class ArgumentWriterImpl implements IArgumentWriter {

	/**
	 * Writer handle obtained from the owning packet; every WriterJNI call receives it first.
	 */
	private final transient long nativeHandle;
	private final transient WriterJNI writerJni;

	public ArgumentWriterImpl(final long hData) {
		this.nativeHandle = hData;
		this.writerJni = new WriterJNI();
	}

	@Override
	public void endArrayOfStruct() {
		this.writerJni.endArrayOfStruct(nativeHandle);

	}

	/**
	 * The field types, field count and element count go to native code exactly as given.
	 */
	@Override
	public void beginArrayOfStruct(final int[] nFieldTypes, final int nFieldCount,
			final int nElementCount) {
		this.writerJni.beginArrayOfStruct(nativeHandle, nFieldTypes, nFieldCount, nElementCount);
	}

	@Override
	@JavascriptInterface
	public void appendBoolean(final boolean nData) {
		this.writerJni.appendBoolean(nativeHandle, nData);
	}

	@Override
	@JavascriptInterface
	public void appendByte(final byte nData) {
		this.writerJni.appendByte(nativeHandle, nData);
	}

	@JavascriptInterface
	public void appendByteArray(final byte[] nData) {
		this.writerJni.appendByteArray(nativeHandle,nData);
	}

	@JavascriptInterface
    public void appendDouble(final double nData) {
		this.writerJni.appendDouble(nativeHandle, nData);
	}

	@JavascriptInterface
    public void appendFloat(final float nData) {
		this.writerJni.appendFloat(nativeHandle, nData);
	}

	@Override
	@JavascriptInterface
	public void appendInt(final int nData) {
		this.writerJni.appendInt(nativeHandle, nData);
	}

	@Override
	@JavascriptInterface
	public void appendShort(final short nData) {
		this.writerJni.appendShort(nativeHandle, nData);
	}

	@Override
	@JavascriptInterface
	public void appendString(final String strData) {
		this.writerJni.appendString(nativeHandle, strData);
	}

	@Override
	@JavascriptInterface
	public void appendUByte(final byte nData) {
		this.writerJni.appendUByte(nativeHandle, nData);
	}

	@Override
	@JavascriptInterface
	public void appendUInt(final int nData) {
		this.writerJni.appendUInt(nativeHandle, nData);
	}

	@JavascriptInterface
	public void appendUShort(final short nData) {
		this.writerJni.appendUShort(nativeHandle, nData);
	}

    /**
     * Asks native code for the argument count on every call; this class caches nothing.
     */
    @JavascriptInterface
	public int getNumberOfArgs() {
		return this.writerJni.getNumberOfArgs(nativeHandle);
	}
}
