/*
 * Callback contract that receives one flag saying whether automatic mode is on.
 */
package hmi.hvac;

public interface AutoModeListener {

    void setEnabled(boolean autoMode);
}
