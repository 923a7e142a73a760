/*
 * Service kinds identified by ordinal, from KX_SERVICE_INVALID at 0 to KX_SERVICE_COUNT at 9.
 * Reordering the constants changes the ordinal of every constant that moves.
 */
package com.quaterio.konnect.types;

/********************************************************************************************
 * Enumeration declarations for Service Types 					 *
 ********************************************************************************************/

public enum ServiceType {
	KX_SERVICE_INVALID, 
	KX_SERVICE_REMOTE_ACCESS, 
	KX_SERVICE_VEHICLE_DAC, 
	KX_SERVICE_MEDIA_SERVER, 
	KX_SERVICE_MEDIA_RENDERER, 
	KX_SERVICE_MEDIA_CONTROLLER, 
	KX_SERVICE_HMI_RENDERER,
	KX_SERVICE_HMI_SERVER,
	KX_SERVICE_SENSOR_DATA, 
	KX_SERVICE_COUNT
}
