package hmi.navigation;

/**
 * This interface is used to refresh displayed data.
 */
public interface Refreshable {

    /**
     * Refreshes the data.
     */
    void refresh();
}
