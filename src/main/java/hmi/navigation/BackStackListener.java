package hmi.navigation;

/**
 * This interface is used to hear about changes of the activity's fragment back stack.
 */
public interface BackStackListener {

    /**
     * This method is invoked after an entry is added to or popped from the back stack.
     */
    void onBackStackChanged();
}
