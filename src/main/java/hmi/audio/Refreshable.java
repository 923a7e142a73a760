/*
 * Declares a single no-argument refresh2 callback, separate from the refresh of
 * hmi.hvac.Refreshable.
 */
package hmi.audio;

public interface Refreshable {
	void refresh2();
}
