/*
 * Shows a cancellable loading dialog through DialogManager for subclasses, and keeps the host
 * TabHolderActivity, registered as observer, while attached.
 */
package device.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;

import utils.DialogManager;

public abstract class BaseLoadingFragment extends Fragment implements StateListener {

    protected TabHolderActivity activity;
    /**
     * Id returned by addDialog; both the cancel button and hideLoading use it to dismiss this
     * dialog.
     */
    protected int loadingId;

    protected void showLoading() {

        DialogManager dialogManager = DialogManager.getInstance();
        final DialogManager.DialogBuilder dialog = dialogManager.createDialog(getActivity());
        loadingId = dialogManager.addDialog(dialog);

        dialog.setIconResource(R.drawable.spinner_loader);
        dialog.startIconRotation();
        dialog.setMessage(getResources().getString(R.string.loading_results));
        dialog.setPositiveButton(getResources().getString(R.string.cancel_btn), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog, then goes back and restores immersive mode if the
                // fragment is still attached.
                dialogManager.dismissDialog(loadingId);

                if (activity != null) {
                    activity.onBackPressed();
                    activity.setImmersiveMode();
                }
            }
        });
        // Any other open dialogs are dismissed first, so the loading dialog is the only one shown.
        dialogManager.dismissAll();
        dialogManager.showDialog(loadingId);
    }

    protected void hideLoading() {
        // After onDetach, activity is null, so a late call does nothing.
        if (activity != null) {
            activity.setImmersiveMode();
            DialogManager.getInstance().dismissDialog(loadingId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (TabHolderActivity) context;
        activity.addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.removeObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logDebug("BaseFragment", "Setting activity null");
        activity = null;
    }
}
