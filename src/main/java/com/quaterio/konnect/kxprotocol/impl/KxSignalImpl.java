/*
 * Wraps a native signal handle through KConnectSignalJNI. The constructor takes reader and writer
 * handles from the signal once and wraps them, while ids, data and argument count are fetched from
 * the native side on each call. delete and the finalizer both free the native signal and set the
 * handle to 0. Methods marked JavascriptInterface can be called from JavaScript in a WebView that
 * this object is added to.
 */
package com.quaterio.konnect.kxprotocol.impl;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.IKxSignal;

public class KxSignalImpl implements IKxSignal {
    private final transient KConnectSignalJNI jni;
    private final IArgumentReader reader;
    private final IArgumentWriter writer;
    private transient long nativeHandle;

    /**
     * The handle must already be valid, because the reader and writer references are taken from it
     * immediately.
     */
    KxSignalImpl(long handle) {
        nativeHandle = handle;
        jni = new KConnectSignalJNI();
        long readerHandle = jni.getReaderRef(nativeHandle);
        long writerHandle = jni.getWriterRef(nativeHandle);
        reader = new ArgumentReaderImpl(readerHandle);
        writer = new ArgumentWriterImpl(writerHandle);
    }

    @Override
    public void delete() {
        jni.deleteSignal(nativeHandle);
        // After this the handle is 0, so later getters and the finalizer pass 0 to the native
        // side.
        nativeHandle = 0;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    @JavascriptInterface
    public void end() {
        jni.end(nativeHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        jni.deleteSignal(nativeHandle);
        nativeHandle = 0;
        super.finalize();
    }

    @JavascriptInterface
    public byte[] getData() {
        return jni.getData(nativeHandle);
    }

    @JavascriptInterface
    public String getEncodedData() {
        // Base64 DEFAULT wraps lines at 76 characters. For example, 100 bytes encode to 136
        // characters split as 76 and 60 by a newline, and removing the newlines returns a single
        // 136-character line.
        return Base64.encodeToString(getData(), Base64.DEFAULT).replaceAll("\n", "");
    }

    @Override
    @JavascriptInterface
    public int getFeatureID() {
        return jni.getFeatureID(nativeHandle);
    }

    @Override
    @JavascriptInterface
    public int getFunctionID() {
        return jni.getFunctionID(nativeHandle);
    }

    @JavascriptInterface
    public int getNumberOfArguments() {
        return jni.getNumberOfArguments(nativeHandle);
    }

    @Override
    @JavascriptInterface
    public IArgumentReader getReader() {
        return reader;
    }

    @JavascriptInterface
    public int getRequestID() {
        return jni.getRequestID(nativeHandle);
    }

    @JavascriptInterface
    public IArgumentWriter getWriter() {
        return writer;
    }
}
