/*
 * Callback for a chosen list row, given by its adapter position; both fragments here implement it.
 */
package hmi.audio;

public interface ItemSelectListener {
	void onSelect(int position);
}
