/*
 * Callbacks to select an item, toggle it, and query its checked state by position.
 */
package hmi.socialplaylist;

public interface SelectionListener {
    void onItemSelected(int itemPosition);

    boolean isItemChecked(int itemPosition);

    void onItemToggled(int itemPosition);
}
