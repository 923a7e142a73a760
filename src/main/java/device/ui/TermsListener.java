package device.ui;

/**
 * Told when the terms and conditions have been updated. TabHolderActivity implements it.
 */
public interface TermsListener {
    void onTermsUpdated();
}
