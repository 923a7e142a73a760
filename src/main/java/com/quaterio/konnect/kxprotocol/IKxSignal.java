/*
 * Marks signals and types them as requests, so a signal fits wherever IKxRequest is accepted.
 */
package com.quaterio.konnect.kxprotocol;

public interface IKxSignal extends IKxRequest {

}
