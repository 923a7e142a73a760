package hmi.navigation;

/**
 * This interface is used to cancel an ongoing operation.
 */
public interface Cancelable {

    /**
     * Cancels the operation.
     */
    void cancel();
}
