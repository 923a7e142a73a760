package hmi.navigation;

/**
 * Callbacks for actions on list items.
 */
public interface ItemActionListener {

    /**
     * This method is invoked when item is selected.
     * @param index index of selected item.
     */
    void onItemSelected(int index);

    /**
     * This method is invoked when item is removed.
     * @param index index of the item.
     */
    void onItemRemoved(int index);
}
