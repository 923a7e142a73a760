package hmi.socialplaylist.fastscroller;

/**
 * Interface for dragging listener
 */
public interface ScrollDragListener {
    /**
     * Called once when a handle drag passes the touch slop. onDragEnd follows on release or
     * cancel.
     */
    void onDragStart();

    void onDragEnd();
}
