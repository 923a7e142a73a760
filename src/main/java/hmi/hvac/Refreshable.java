/*
 * Single refresh callback; the dashboard registers itself through addHvacListener.
 */
package hmi.hvac;

public interface Refreshable
{
    void refresh();
}
