/*
 * Declares a single dismiss callback that takes no arguments and returns nothing.
 */
package hmi.audio;

public interface Dismissable {
	void dismiss();
}
