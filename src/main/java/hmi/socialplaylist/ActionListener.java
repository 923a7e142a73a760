/*
 * Callback pair for a toggle's checked state and for selecting an item by position.
 */
package hmi.socialplaylist;

public interface ActionListener {
    void onToggle(Boolean isChecked);
    void onSelect(int itemPosition);
}
