/*
 * Java wrapper around a native request handle. It exposes the request's IDs, its serialized bytes
 * and its argument reader and writer to Java and to WebView script. The constructor asks native
 * code for the reader and writer handles once and wraps them, so both stay bound to this request.
 * delete and finalize each pass the handle to native deleteRequest and then set it to 0.
 */
package com.quaterio.konnect.kxprotocol.impl;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.IKxRequest;

public class KConnectRequest implements IKxRequest {

	/**
	 * Not final, because delete and finalize reset it to 0.
	 */
	private transient long nativeHandle;
	private final IArgumentReader reader;

	private final IArgumentWriter writer;
	private final transient KConnectRequestJNI requestJni;


	/**
	 * Package-private, so requests are built from native handles only by classes in impl, such as
	 * KConnectManager.
	 */
	KConnectRequest(final long nativeHandle) {
		this.nativeHandle = nativeHandle;
		this.requestJni = new KConnectRequestJNI();

		// The reader and writer handles are fetched once here, and the wrapper objects reuse them
		// for as long as the request lives.
		final long readerNativeHandle = this.requestJni.getReaderRef(this.nativeHandle);
		final long writerNativeHandle = this.requestJni.getWriterRef(this.nativeHandle);

		this.reader = new ArgumentReaderImpl(readerNativeHandle);
		this.writer = new ArgumentWriterImpl(writerNativeHandle);
	}

	@Override
	public void delete() {
		this.requestJni.deleteRequest(nativeHandle);
		this.nativeHandle = 0;
	}

	public long getNativeHandle() {
		return nativeHandle;
	}

	@JavascriptInterface
	public void end() {
		this.requestJni.end(nativeHandle);
	}

	@Override
	protected void finalize() throws Throwable {
		this.requestJni.deleteRequest(nativeHandle);
		this.nativeHandle = 0;
		super.finalize();
	}

	@JavascriptInterface
	public byte[] getData() {
		return this.requestJni.getData(nativeHandle);
	}

	@JavascriptInterface
	public String getEncodedData() {
		// Uses the same flag-0 Base64 encoding as the reader; the DEFAULT line breaks are stripped
		// to leave one line.
		final String encodedText = Base64.encodeToString(getData(), 0);
		return encodedText.replaceAll("\n", "");
	}

	@Override
	@JavascriptInterface
	public int getFeatureID() {
		return this.requestJni.getFeatureID(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public int getFunctionID() {
		return this.requestJni.getFunctionID(nativeHandle);
	}

	@JavascriptInterface
	public int getNumberOfArguments() {
		return this.requestJni.getNumberOfArguments(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public IArgumentReader getReader() {
		return this.reader;
	}

	@JavascriptInterface
	public int getRequestID() {
		return this.requestJni.getRequestID(nativeHandle);
	}

	@JavascriptInterface
	public IArgumentWriter getWriter() {
		return this.writer;
	}
}
