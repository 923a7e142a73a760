/*
 * Enumerates seven named state events, STATE_NONE among them.
 */
package device.ui;

public enum  StateEvent {
    CAR_MOVING,
    KILL_SWITCH,
    CC_ON,
    CC_OFF,
    DELETE,
    CONNECTED_OVER_BT,
    STATE_NONE
}
