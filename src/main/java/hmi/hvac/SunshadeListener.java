/*
 * Callback contract that receives a sunshade position as an integer.
 */
package hmi.hvac;

public interface SunshadeListener {
    void setSunshadePosition(int position);
}
