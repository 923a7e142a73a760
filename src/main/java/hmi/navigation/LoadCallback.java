package hmi.navigation;

/**
 * This interface is used to return callbacks
 * about the progress of a load.
 */
public interface LoadCallback {

    /**
     * This method will be invoked when load is started.
     */
    void onLoadStarted();

    /**
     * This method will be invoked when load is completed.
     */
    void onLoadFinished();

    /**
     * This method will be invoked when load is failed.
     */
    void onLoadFailed();
}
