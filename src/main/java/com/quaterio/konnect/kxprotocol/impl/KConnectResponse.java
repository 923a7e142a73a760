/*
 * Java wrapper around a native response handle, built the same way as KConnectRequest. It offers
 * IDs, serialized bytes, Base64 text, and reader and writer objects created once from handles that
 * the native response supplies. Unlike a request, it has no request ID or argument count. delete
 * and finalize each pass the handle to native deleteResponse and then set it to 0.
 */
package com.quaterio.konnect.kxprotocol.impl;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.IKxResponse;

public class KConnectResponse implements IKxResponse {



	/**
	 * Set to 0 by delete and finalize once the native response has been released.
	 */
	private transient long nativeHandle;
	private final IArgumentReader reader;
	private final IArgumentWriter writer;
	private final transient KConnectResponseJNI responseJni;

	/**
	 * Package-private; KConnectManager builds responses here from created, recreated or supplied
	 * handles.
	 */
	KConnectResponse(final long hData) {
		this.nativeHandle = hData;
		this.responseJni = new KConnectResponseJNI();

		final long readerHandle = this.responseJni.getReaderRef(nativeHandle);
		final long writerHandle = this.responseJni.getWriterRef(nativeHandle);

		this.reader = new ArgumentReaderImpl(readerHandle);
		this.writer = new ArgumentWriterImpl(writerHandle);
	}

	@Override
	public void delete() {
		this.responseJni.deleteResponse(nativeHandle);
		this.nativeHandle = 0;
	}

	public long getNativeHandle() {
		return nativeHandle;
	}


	@JavascriptInterface
	public void end() {
		this.responseJni.end(nativeHandle);
	}

	@Override
	protected void finalize() throws Throwable {
		this.responseJni.deleteResponse(nativeHandle);
		nativeHandle = 0;
		super.finalize();
	}

	@JavascriptInterface
	public byte[] getData() {
		return this.responseJni.getData(nativeHandle);
	}

	@JavascriptInterface
	public String getEncodedData() {
		// Flag-0 output wraps at 76 characters. For example, 60 bytes encode to 80 characters, a
		// 76-character line plus a 4-character line, and stripping the newlines rejoins them into
		// 80.
		final String encodedText = Base64.encodeToString(getData(), 0);
		return encodedText.replaceAll("\n", "");
	}

	@Override
	@JavascriptInterface
	public int getFeatureID() {
		return this.responseJni.getFeatureID(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public int getFunctionID() {
		return this.responseJni.getFunctionID(nativeHandle);
	}

	@Override
	@JavascriptInterface
	public IArgumentReader getReader() {
		return this.reader;
	}

	@JavascriptInterface
	public IArgumentWriter getWriter() {
		return this.writer;
	}
}
