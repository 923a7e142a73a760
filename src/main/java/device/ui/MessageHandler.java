package device.ui;

import android.os.Message;

/**
 * Internal handler to perform operations on a {@link Message}.
 */
interface MessageHandler {

    /**
     * Performs operations on input message.
     *
     * @param msg Message to be processed.
     */
    void handleMessage(Message msg);
}
