/*
 * Entry point to the protocol. It builds a native factory tied to a bearer, then creates,
 * rebuilds, registers and sends requests, responses and signals, each of which wraps a native
 * handle. The create and recreate methods throw IllegalStateException while the factory is null.
 * setEncryptionKey, receive and the send methods quietly do nothing in that case. The send methods
 * take Object, cast it to the concrete packet type and pass its native handle to the factory. Only
 * createRequest and registerForFactory lock on the manager.
 */
package com.quaterio.konnect.kxprotocol.impl;

import android.webkit.JavascriptInterface;

import com.quaterio.konnect.kxprotocol.IBearer;
import com.quaterio.konnect.kxprotocol.IKXPacket;

public class KConnectManager {


    private transient KConnectFactory factory;
    /**
     * The handle returned by init; every factory call takes it first.
     */
    private transient long nativeHandle;

    public KConnectManager(IBearer bearer, int pType) {
        // The factory must exist before init runs, because it is both the receiver and an argument
        // of that call.
        this.factory = new KConnectFactory(this);
        this.nativeHandle = this.factory.init(this.factory, bearer, pType);
    }

    /**
     * Wraps an existing native handle according to payload type: 2 gives a KConnectRequest, 3 a
     * KConnectResponse and 4 a KxSignalImpl. Any other value returns null, so callers must check
     * the result. For example, createPacket(h, 3) builds a KConnectResponse around h.
     */
    public IKXPacket createPacket(long handle, int nPayloadType) {
        IKXPacket packet = null;
        switch (nPayloadType) {
        case 2: // request
            packet = new KConnectRequest(handle);
            break;
        case 4: // signal
            packet = new KxSignalImpl(handle);
            break;
        case 3: // response
            packet = new KConnectResponse(handle);
            break;
        }
        return packet;
    }

    public void setEncryptionKey(final int key) {
        if (factory != null) {
            factory.configureEncryptionKey(nativeHandle, key);
        }
    }

    /**
     * Passes raw bytes to native parsing; when the factory is null, they are dropped.
     */
    public void receive(byte[] incommingData) {
        if (factory != null) {
            factory.onReceive(nativeHandle, incommingData);
        }
    }
	
	/*
	 * Throws IllegalStateException if Konnect is not initialized.
	 */

    @JavascriptInterface
    public synchronized KConnectRequest createRequest(short nFeatureId,
            short nFunctionId, short nMsgId, short nSrcAddr) {
        if (factory == null) {
            throw new IllegalStateException("Konnect is not initialized");
        }
        // Native code allocates the request, and the KConnectRequest wrapper later frees the
        // handle through delete or finalize.
        long createNewRequest = factory.createNewRequest(nativeHandle, nFeatureId,
                nFunctionId, nMsgId, nSrcAddr);
        return new KConnectRequest(createNewRequest);
    }

    @JavascriptInterface
    public KConnectResponse createResponse(KConnectRequest request) {
        if (factory == null) {
            throw new IllegalStateException("Konnect is not initialized");
        }
        // Ties the response to its request through the request's native handle. A null request
        // throws NullPointerException at this point.
        long createNewResponse = factory.createNewResponse(nativeHandle,
                request.getNativeHandle());
        return new KConnectResponse(createNewResponse);
    }

    @JavascriptInterface
    public KxSignalImpl createSignal(short nFeatureId, short nFunctionId,
            short nMsgId) {
        if (factory == null) {
            throw new IllegalStateException("Konnect is not initialized");
        }
        long signal = factory.createNewSignal(nativeHandle, nFeatureId, nFunctionId,
                nMsgId);
        return new KxSignalImpl(signal);
    }

    @JavascriptInterface
    public KConnectRequest recreateRequest(byte[] arrBuf) {
        if (factory == null) {
            throw new IllegalStateException("Konnect is not initialized");
        }
        // Rebuilds the request from the whole array, taking the length from arrBuf.length. A null
        // array throws NullPointerException before native code runs.
        long request = factory.reCreateNewRequest(nativeHandle, arrBuf,
                arrBuf.length);
        return new KConnectRequest(request);
    }

    @JavascriptInterface
    public KConnectResponse recreateResponse(byte[] arrBuf) {
        if (factory == null) {
            throw new IllegalStateException("Konnect is not initialized");
        }
        long response = factory.reCreateNewResponse(nativeHandle, arrBuf, arrBuf.length);
        return new KConnectResponse(response);
    }

    @JavascriptInterface
    public KxSignalImpl recreateSignal(byte[] arrBuf) {
        if (factory == null) {
            throw new IllegalStateException("Konnect is not initialized");
        }
        long signal = factory.reCreateNewSignal(nativeHandle, arrBuf, arrBuf.length);
        return new KxSignalImpl(signal);
    }

    @JavascriptInterface
	public synchronized void registerForFactory(final int nFeatureId, final int nFunctionId) {
		// Registers a feature and function pair with the native factory. This call is synchronized
		// on the same lock as createRequest.
		factory.registerForFactory(nativeHandle, nFeatureId, nFunctionId);
	}

    @JavascriptInterface
    public void sendRequest(int bearerNativeHandle, Object request) {
        if (factory != null) {
            // Throws ClassCastException unless request is a KConnectRequest. The bearer handle
            // goes to native send along with the packet's handle.
            factory.send(nativeHandle, bearerNativeHandle, ((KConnectRequest) request)
                    .getNativeHandle());
        }
    }

    @JavascriptInterface
    public void sendResponse(int bearerNativeHandle, Object response) {
        if (factory != null) {
            // Throws ClassCastException unless response is a KConnectResponse.
            factory.send(nativeHandle, bearerNativeHandle, ((KConnectResponse) response)
                    .getNativeHandle());
        }
    }

    @JavascriptInterface
    public void sendSignal(int bearerNativeHandle, Object signal) {
        if (factory != null) {
            // Throws ClassCastException unless signal is a KxSignalImpl.
            factory.send(nativeHandle, bearerNativeHandle, ((KxSignalImpl) signal)
                    .getNativeHandle());
        }
    }
	
}
