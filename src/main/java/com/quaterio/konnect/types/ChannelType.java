/*
 * Channel kinds identified by ordinal. KCONNECT_CHANNEL_NONE is 0 and KCONNECT_CHANNEL_COUNT is 7,
 * so inserting or reordering constants shifts every later ordinal.
 */
package com.quaterio.konnect.types;

/*********************************************************************************************************
 * Enumeration declarations for channel types									 	 				  		*
 ********************************************************************************************************/
public enum ChannelType {
	KCONNECT_CHANNEL_NONE,
	KCONNECT_CHANNEL_REMOTE_CONTROL,
	KCONNECT_CHANNEL_VEHICLE_DATA,
	KCONNECT_CHANNEL_MEDIASTREAMING, 
	KCONNECT_CHANNEL_RENDERER,
	KCONNECT_CHANNEL_MANAGEMENT,
	ChannelTypeEnum,
	KCONNECT_CHANNEL_COUNT

}
