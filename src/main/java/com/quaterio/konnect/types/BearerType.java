/*
 * Bearer kinds identified by ordinal. KX_BEARER_BT is ordinal 2 and KX_BEARER_COUNT is ordinal 8,
 * the same as the explicit codes in kxprotocol.BearerTypes.
 */
package com.quaterio.konnect.types;

/********************************************************************************
 * Enumeration declarations for Bearer types 								    *
 ******************************************************************************/

public enum BearerType {
	KX_BEARER_NULL,
	KX_BEARER_USB,
	KX_BEARER_BT, 
	KX_BEARER_NET_CONNECTIONLESS,  
	KX_BEARER_NET_CONNECTED,
	KX_BEARER_NET_WEBSOCKETS,  
	KX_BEARER_IPC_PIPE,
	KX_BEARER_IPC_TUNNEL, 
	KX_BEARER_COUNT
}
