/*
 * Lets the user type a nickname for a favourite address and saves it. onViewCreated registers this
 * fragment as the activity's edit controller. When an address string is in the arguments, it also
 * shows that string and listens for Enter or Done on the input. onResume relabels the activity's
 * edit button to Done after a short delay. Both the keyboard action and onLoadStarted, reached
 * through the LoadCallback passed to setEditController, call saveFavourite. saveFavourite writes
 * the nickname into the favourite's city through FavoriteAddressManager and goes back. Connection
 * and feature state callbacks send the activity to the music player.
 */
package hmi.navigation;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import data.navigation.FavAddressDetails;

import device.ui.BaseLoadingFragment;
import device.ui.StateListener;

import utils.CommonUtils;
import utils.FavoriteAddressManager;

public class NicknameFragment extends BaseLoadingFragment implements
        LoadCallback, StateListener {

    View rootView;
    private transient EditText nicknameInput;
    /**
     * Bound to the looper of the thread that creates the fragment; onPause clears its queue.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_frag_add_fav, container,
                false);
        // Paired with removeObserver in onDestroyView.
        activity.addObserver(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.removeObserver(this);
        CommonUtils.hideKeyboard(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity's edit button to Done 100 ms after resume, unless paused before then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.setEditButtonText(getResources().getString(
                        R.string.action_done));
            }
        }, 100);

    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setEditController((LoadCallback) this);
        nicknameInput = view.findViewById(R.id.ed_text);
        nicknameInput.setHorizontallyScrolling(false);
        // Turning off horizontal scrolling and allowing unbounded lines lets a long nickname wrap
        // over several lines.
        nicknameInput.setMaxLines(Integer.MAX_VALUE);

        TextView title = view.findViewById(R.id.tv_text);
        TextView subTitle = view.findViewById(R.id.tv_text_sub);

        String addessString = getArguments().getString("FAVOURITE_ADDRESS_STRING");

        // Without FAVOURITE_ADDRESS_STRING the title, subtitle and keyboard listener stay unset,
        // but onLoadStarted can still reach saveFavourite.
        if (addessString != null) {

            nicknameInput.requestFocus();
            if (getArguments().getString("FAVOURITE_ADDRESS_STRING") != null) {
                title.setText(getArguments().getString("FAVOURITE_ADDRESS_STRING"));
            } else {
                title.setText("null");
            }
            subTitle.setText(addessString);
            nicknameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView exampleView, int action, KeyEvent event) {

                    // The cursor is hidden on any editor action. Saving happens only on an Enter
                    // key event or IME Done, and returning false lets the default action handling
                    // run as well.
                    nicknameInput.setCursorVisible(false);
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (action == EditorInfo.IME_ACTION_DONE)) {
                        String nickName = nicknameInput.getText().toString();
                        saveFavourite(nickName);

                    }
                    return false;
                }
            });

        }
    }

    @Override
    public void onStateChangedByIndex(int featureId, boolean newState) {
        activity.showMusicPlayer();
    }

    @Override
    public void onStateChangedByFlag(boolean newState, int bitMask) {
    }

    @Override
    public void onLoadStarted() {
        saveFavourite(nicknameInput.getText().toString());
    }

    public void saveFavourite(String nickname) {
        // Hides the navigation bar first, even when the nickname is then rejected.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Blank input such as three spaces fails the trim check and only sets the
        // required-nickname hint in red.
        if (!nickname.equals("") && !nickname.trim().isEmpty()) {
            // The FavAddressDetails parcelable must be in the arguments; the nickname is written
            // to its city, which FavoriteAddressAdapter shows as the title when the country is
            // null or "null".
            FavAddressDetails favourite = getArguments().getParcelable("FAVOURITE_ADDRESS_DETAILS");
            favourite.setCity(nickname);
            FavoriteAddressManager.getInstance(activity).modifyFavorite(favourite, false, -1);
            try {
                // An IllegalStateException from going back is caught and printed, so the save
                // above is kept either way.
                activity.onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            nicknameInput.setHint(getResources().getString(R.string.nickname_required));
            nicknameInput.setHintTextColor(getResources().getColor(R.color.light_red));
        }
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onConnectionTimedOut() {
        activity.showMusicPlayer();
    }

    @Override
    public void onReconnecting() {
        activity.showMusicPlayer();
    }

    @Override
    public void onLinkLost() {
        activity.showMusicPlayer();
    }

    @Override
    public void onDeviceDeleted() {
        activity.showMusicPlayer();
    }
}
