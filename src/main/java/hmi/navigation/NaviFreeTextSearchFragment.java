/*
 * Runs the free-text destination search screen. The user types a query, picks whether to search
 * near the current location, along the route or near the destination, and submits it with Enter or
 * the Done action. The text goes to the navigation manager as a delimited request while a
 * cancellable progress dialog is shown. The reply arrives in onRoutesUpdated, which either places
 * a NaviFreeTextResultFragment in the result container or shows a not-found dialog. onCreateView
 * registers this fragment with the navigation manager and the activity, and onDestroyView removes
 * those registrations; a lost connection, a timeout or a feature state change closes the dialogs
 * and leaves the screen.
 */
package hmi.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.NavigationEvents;

import app.remote.AppServiceLocator;
import app.audio.NavigationManager;
import app.listeners.NavigationListener;
import app.listeners.NavigationSectionListener;

import com.acura.cv.cabincontrol.R;

import data.navigation.LocationInfo;
import data.navigation.SavedAddress;
import data.navigation.TripDetails;
import data.navigation.TripSettings;

import device.ui.BaseLoadingFragment;
import device.ui.StateListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import utils.CommonUtils;
import utils.DialogManager;

/**
 * To handle navigation free text search functionality
 */
public class NaviFreeTextSearchFragment extends BaseLoadingFragment implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener,
        NavigationSectionListener, NavigationListener, BackStackListener,
        StateListener {

    private transient EditText addressInput;
    /**
     * Current input text. onTextChanged and onEditorAction write it, startSearch strips delimiter
     * characters from it, and showResults checks it to drop replies that arrive after the field
     * was emptied.
     */
    private transient String query;
    private List<SavedAddress> results;
    /**
     * Id of the most recently added dialog, either the search progress dialog or the search-by
     * menu. Each new dialog overwrites it, and later dismissDialog calls use whichever id is
     * stored.
     */
    private transient int dialogId;
    private transient DialogManager dialogHelper;
    /**
     * Set by the progress dialog's cancel button; the next onRoutesUpdated clears it and discards
     * that one reply.
     */
    private transient boolean cancelled;
    /**
     * Codes sent as the last field of the search request to choose the search area. searchType
     * holds one of them and starts as typeCurrentLocation.
     */
    public String typeCurrentLocation = "0";
    public String typeAlongRoute = "1";
    public String typeDestination = "2";
    private String searchType;
    private NavigationManager navigationManager;
    private FragmentManager fragmentManager;
    /**
     * Becomes true once a result fragment is shown. The clear button and any back stack change
     * reset it, and the clear button removes the result fragment only while it is true.
     */
    private boolean hasResults;
    private RelativeLayout clearButton;
    TextView routeByCategory;
    RelativeLayout routeByLayout;
    RelativeLayout searchBar;
    RelativeLayout searchLayout;

   /**
     * Inflate the widgets in fragment layout and register the listeners
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_navi_free_text_search, container, false);
        // Registers for the activity's state callbacks; onDestroyView removes this registration.
        activity.addObserver((StateListener) this);

        // Recent searches come from the private preferences file "ADDRESS" under the string-set
        // key "ADDRESS". A missing set yields an empty list.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                "ADDRESS", getActivity().MODE_PRIVATE);
        // The navigation manager comes from the service locator. addUpdater and addDataUpdater
        // both register this fragment, and onDestroyView undoes both.
        navigationManager = AppServiceLocator.getInstance().getPhoneController();
        navigationManager.addUpdater(this);
        dialogHelper = DialogManager.getInstance();
        results = new ArrayList<SavedAddress>();
        addressInput = (EditText) view.findViewById(R.id.etaddress);
        searchBar = (RelativeLayout) view.findViewById(R.id.rlsearch);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search);
        routeByLayout = (RelativeLayout) view.findViewById(R.id.routeBy);
        routeByCategory = (TextView) view.findViewById(R.id.routeByCategory);
        fragmentManager = getActivity().getSupportFragmentManager();

        RecyclerView rvRecentSearch = (RecyclerView) view.findViewById(R.id.rvrecent_search);
        navigationManager.addDataUpdater(this);
        // Copying into a TreeSet sorts the saved addresses in natural string order, because a
        // preference string set has no order of its own. For example, {"Oak St", "Elm Ave"}
        // becomes [Elm Ave, Oak St].
        TreeSet<String> sortedSet = new TreeSet<>();
        Set<String> addresses = sharedPrefs.getStringSet("ADDRESS", null);
        sortedSet.addAll(addresses == null ? new TreeSet<String>() : addresses);

        LinkedList<String> adressList = new LinkedList<String>(sortedSet);

        RecentSearchAdapter recentAdapter = new RecentSearchAdapter(getActivity(), adressList);
        rvRecentSearch.setLayoutManager(new LinearLayoutManager(activity));
        rvRecentSearch.setAdapter(recentAdapter);

        addressInput.requestFocus();
        // Back stack changes reach onBackStackChanged through this registration, which is removed
        // again in onDestroyView.
        activity.addBackStackListener((BackStackListener) this);
        addressInput.setCursorVisible(true);
        ImageView cross = (ImageView) view.findViewById(R.id.ivcross);
        clearButton = (RelativeLayout) view.findViewById(R.id.rl_ivcross);

        cross.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        routeByLayout.setOnClickListener(this);

        // Each of these focus listeners turns gaining focus into a click, so moving focus onto the
        // view runs the same onClick branch as a tap.
        cross.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }

            }
        });
        clearButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }

            }
        });
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }

            }
        });
        routeByLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }

            }
        });
        routeByCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }

            }
        });
        // The search area resets to the current location each time the view is created; the
        // search-by menu changes the area and its label together.
        searchType = typeCurrentLocation;

        // Text and editor listeners are attached last, after clearButton and the other views are
        // looked up, because onTextChanged and onEditorAction use them.
        addressInput.addTextChangedListener(this);
        addressInput.setOnEditorActionListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView, so this fragment stops receiving
        // navigation and activity callbacks once its views are gone.
        navigationManager.removeDataUpdater(this);
        navigationManager.removeUpdater(this);
        activity.removeObserver((StateListener) this);
        activity.removeBackStackListener((BackStackListener) this);
        CommonUtils.hasTelephony(activity);
        activity.setImmersiveMode();

    }

    @Override
    public void onPause() {
        super.onPause();
        activity.setImmersiveMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive mode is applied again on resume, on pause and when the view is destroyed.
        activity.setImmersiveMode();

        // addressInput is null before the first onCreateView. Otherwise focus returns to the input
        // and the soft keyboard is requested implicitly.
        if (addressInput != null) {
            addressInput.setFocusable(true);
            addressInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(addressInput, InputMethodManager.SHOW_IMPLICIT);
        }
        // The search area row is shown only while a route is active, in line with the toggling in
        // onIndexToggled.
        if (NaviState.getInstance().isRouteActive()) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIndexToggled(int index, boolean state) {
        // Only index 4 is handled. True shows the search area row; false leaves the screen, hides
        // the row and closes the dialog whose id is stored in dialogId.
        if (index == 4) {
            if (state) {
                searchLayout.setVisibility(View.VISIBLE);
            } else {
                activity.goBack();
                CommonUtils.hasTelephony(activity);
                searchLayout.setVisibility(View.GONE);
                dialogHelper.dismissDialog(dialogId);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent event) {
        // The cursor is hidden on every editor action, including actions that do not submit.
        addressInput.setCursorVisible(false);
        // Submits on a hardware Enter key event or the Done action; any other action falls through
        // and returns false.
        if ((null != event && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (action == EditorInfo.IME_ACTION_DONE)) {
            query = addressInput.getText().toString().trim();
            // A blank or whitespace-only entry is not sent. Returning true consumes the action and
            // keeps focus in the field.
            if (query.equals("")) {
                addressInput.requestFocus();
                return true;
            }
            startSearch();
        }
        // Also reached after a search starts, so the input method still applies its default
        // handling of the action.
        return false;
    }

    /**
     * Sends the search request for the current query and shows a progress dialog.
     */
    private void startSearch() {

        // Posted to the UI thread, where the dialogs and views are touched.
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                CommonUtils.hasTelephony(getActivity());
                // Removes "#", "@" and "|" from the query so the text cannot form the "###" and
                // "|||" separators of the request. For example, "Main St #5" with the
                // current-location type becomes "50###Main St 5|||0".
                query = query.replace("#", "");
                query = query.replace("@", "");
                query = query.replace("|", "");
                navigationManager.requestRouteMap("50" + "###" + query + "|||" + searchType);
                final DialogManager.DialogBuilder builder = dialogHelper
                        .createDialog(getActivity());
                // The progress dialog's id replaces dialogId; showResults later uses it to close
                // this dialog when results arrive.
                dialogId = dialogHelper.addDialog(builder);
                builder.setIconResource(R.drawable.spinner_loader);
                builder.startIconRotation();
                // Without navigation in progress, a generic loading message is shown. Otherwise
                // the message follows the search-by label, and a label that matches none of the
                // three strings leaves the dialog without a message.
                if (!navigationManager.isNaviInProgress()) {
                    builder.setMessage(getResources().getString(R.string.loading_results));
                } else {
                    String label = routeByCategory.getText().toString();
                    if (label.equalsIgnoreCase(getResources().getString(R.string.by_current_location))) {
                        builder.setMessage(getResources().getString(R.string.searching_by_current_location));
                    } else if (label.equals(getResources().getString(R.string.along_the_route))) {
                        builder.setMessage(getResources().getString(R.string.searching_along_the_route));
                    } else if (label.equals(getResources().getString(R.string.by_destination_location))) {
                        builder.setMessage(getResources().getString(R.string.searching_by_destination_location));
                    }
                }
                // Cancel closes the dialog and sets cancelled, so the reply to this request is
                // dropped when it arrives. Nothing is sent to stop the request itself.
                builder.setPositiveButton(getResources().getString(R.string.cancel_btn), new View.OnClickListener() {

                    public void onClick(View view) {
                        dialogHelper.dismissDialog(dialogId);
                        cancelled = true;
                        activity.setImmersiveMode();
                    }
                });

                dialogHelper.showDialog(dialogId);
                // Reports the cleaned query to analytics after the dialog is shown.
                NavigationEvents.setSearchTerm(query);
            }
        });
    }

    /**
     * To show routeBy menu.(i.e.) To perform search based on current location,
     * along the route(Waypoint) and destination location
     */
    public void showSearchByMenu() {
        // The menu's id is stored in dialogId, which each option uses to close the menu.
        final DialogManager.DialogBuilder builder = dialogHelper.createDialog(getActivity());
        dialogId = dialogHelper.addDialog(builder);
        builder.setTitle(getResources().getString(R.string.SEARCH_BY));
        // Each of the three options sets the visible label and the matching searchType code
        // together, then returns focus and the keyboard to the input. startSearch later reads the
        // label to pick the progress message.
        builder.setCurrentLocation(getResources().getString(R.string.current_location), new View.OnClickListener() {

            public void onClick(View view) {
                routeByCategory.setText(getResources().getString(R.string.by_current_location));
                searchType = typeCurrentLocation;
                addressInput.setFocusable(true);
                addressInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(addressInput, 1);

                dialogHelper.dismissDialog(dialogId);
            }
        });
        builder.setRouteBy(getResources().getString(R.string.along_the_route), new View.OnClickListener() {

            public void onClick(View view) {
                routeByCategory.setText(getResources().getString(R.string.along_the_route));
                searchType = typeAlongRoute;
                addressInput.setFocusable(true);
                addressInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(addressInput, 1);
                dialogHelper.dismissDialog(dialogId);

            }
        });
        builder.setDestination(getResources().getString(R.string.destination_location), new View.OnClickListener() {

            public void onClick(View view) {
                routeByCategory.setText(getResources().getString(R.string.by_destination_location));
                searchType = typeDestination;
                addressInput.setFocusable(true);
                addressInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(addressInput, 1);
                dialogHelper.dismissDialog(dialogId);
            }
        });
        dialogHelper.showDialog(dialogId);

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Tracks the text on every edit, so startSearch and showResults see the latest value even
        // without a submit.
        query = text.toString();
        // Non-empty text shows the clear button if it is hidden, or shows the cursor again if the
        // button is already visible; empty text hides the button.
        if (query.length() > 0) {
            if (clearButton.getVisibility() == View.GONE) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                CommonUtils.getDefaultTypeface(getActivity());
                addressInput.setCursorVisible(true);
            }
        }
        if (query.equals("")) {
            clearButton.setVisibility(View.GONE);

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onRoutesUpdated(List<SavedAddress> list) {
        // A set cancelled flag swallows exactly one reply and then resets. For example, after a
        // cancel the next reply is ignored and the one after it is shown.
        if (cancelled) {
            cancelled = false;
            return;
        }
        showResults(list);
    }

    /**
     * Display the results of search
     * @param list : List of search results
     */
    public void showResults(List<SavedAddress> list) {

        // Results are ignored once the input has been emptied, for example by the clear button, so
        // a late reply does not refill the screen.
        if (query == null || query.equals("")) {
            return;
        }
        // results is refilled in place, so it holds only the latest reply.
        if (!results.isEmpty()) {
            results.clear();
        }
        results.addAll(list);
        // An empty reply removes any earlier result fragment from the container and shows a
        // not-found dialog with an OK button.
        if (list.isEmpty()) {
            if (getChildFragmentManager().findFragmentById(R.id.flfreetext) != null) {
                FragmentTransaction Transaction = getChildFragmentManager()
                        .beginTransaction();
                Transaction.remove(getChildFragmentManager()
                        .findFragmentById(R.id.flfreetext));
                Transaction.commit();
            }
            final DialogManager.DialogBuilder builder = dialogHelper.createDialog(getActivity());
            final int id = dialogHelper.addDialog(builder);
            builder.setMessage(getString(R.string.destination_not_found));
            builder.setPositiveButton(getResources().getString(R.string.ok_btn), new View.OnClickListener() {

                public void onClick(View view) {
                    dialogHelper.dismissDialog(id);
                    activity.setImmersiveMode();

                }
            });
            // Open dialogs, including the progress dialog, are closed before the not-found dialog
            // is shown.
            dialogHelper.dismissAll();
            dialogHelper.showDialog(id);
            NavigationEvents.trackDestinationNotFound();
        } else {
            hasResults = true;
            Fragment fragment = new NaviFreeTextResultFragment();
            Bundle args = new Bundle();
            // A fresh ArrayList copy goes into the arguments under "List", the key
            // NaviFreeTextResultFragment reads. The copy keeps the bundle apart from later refills
            // of results.
            args.putSerializable("List", new ArrayList<SavedAddress>(results));
            fragment.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // replace swaps out any earlier result fragment in the container, so only the newest
            // results are shown.
            transaction.replace(R.id.flfreetext, fragment);
            transaction.commit();
            // Closes the progress dialog created by startSearch, found through dialogId.
            dialogHelper.dismissDialog(dialogId);
            activity.setImmersiveMode();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivcross:
            case R.id.rl_ivcross:
                // Clearing empties the field, which also runs onTextChanged with empty text and so
                // empties query. The result fragment is removed only when hasResults says one was
                // shown.
                if (!addressInput.getText().toString().isEmpty()) {
                    addressInput.setText("");
                    clearButton.setVisibility(View.GONE);
                    CommonUtils.getDefaultTypeface(getActivity());
                }
                if (hasResults) {
                    hasResults = false;
                    if (getChildFragmentManager().findFragmentById(R.id.flfreetext) != null) {
                        getChildFragmentManager().beginTransaction()
                                .remove(getChildFragmentManager().findFragmentById(R.id.flfreetext)).commit();
                    }
                }
                // The cursor stays hidden after clearing until the input is tapped again.
                addressInput.setCursorVisible(false);
                break;
            case R.id.routeBy:
                CommonUtils.hasTelephony(activity);
                // Opens the search-by menu.
                showSearchByMenu();
                break;
            case R.id.rlsearch:
            case R.id.etFreeTextSearchBox:
            case R.id.etaddress:
                // Taps on the search bar or the input focus the tapped view; if it takes focus,
                // focus and the keyboard move to the input.
                focusSearchInput(view);
                addressInput.setCursorVisible(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackStackChanged() {
        // Any back stack change resets hasResults and hides the cursor. The input is also cleared
        // when exactly two entries remain in the activity's fragment manager.
        hasResults = false;
        if (fragmentManager.getBackStackEntryCount() == 2) {
            addressInput.setText("");
            clearButton.setVisibility(View.GONE);
        }
        addressInput.setCursorVisible(false);
    }

    @Override
    public void onSelected(int i) {
    }

    @Override
    public void onStateChangedByIndex(int index, boolean state) {
        // Leaves the screen when the connection is ready and the feature status value at key 64 is
        // false. The decision rests on that status, not on the index and state arguments.
        if (activity.isConnectionReady() && !(Boolean) activity.getFeatureStatus().get(64)) {
            dialogHelper.dismissAll();
            activity.setImmersiveMode();
            CommonUtils.hasTelephony(activity);
            activity.goBack();
        }
    }

    @Override
    public void onStateChangedByFlag(boolean state, int flag) {
    }

    @Override
    public void onConnectionTimedOut() {
        // Timeout, reconnecting, link loss and device deletion all end the screen the same way:
        // close every dialog, restore immersive mode and go back.
        dialogHelper.dismissAll();
        activity.setImmersiveMode();
        CommonUtils.hasTelephony(activity);
        activity.goBack();
    }

    @Override
    public void onReconnecting() {
        dialogHelper.dismissAll();
        activity.setImmersiveMode();
        CommonUtils.hasTelephony(activity);
        activity.goBack();
    }

    @Override
    public void onLinkLost() {
        activity.setImmersiveMode();
        dialogHelper.dismissAll();
        CommonUtils.hasTelephony(activity);
        activity.goBack();
    }

    @Override
    public void onDeviceDeleted() {
        activity.setImmersiveMode();
        dialogHelper.dismissAll();
        CommonUtils.hasTelephony(activity);
        activity.goBack();
    }

    /**
     * None of the navigation callbacks from here down take any action; among these updates, only
     * onRoutesUpdated changes this screen.
     */
    @Override
    public void onRouteAdded(SavedAddress savedAddress) {
    }

    @Override
    public void onStopAdded(TripDetails tripDetails) {
    }

    @Override
    public void onRoutesAdded(List<SavedAddress> savedAddresses) {
    }

    @Override
    public void onRoutesRemoved(List<SavedAddress> savedAddresses) {
    }

    @Override
    public void onRouteRemoved(SavedAddress savedAddress) {
    }

    @Override
    public void onGroupsLoaded(List<LocationInfo> groups) {
    }

    @Override
    public void onNameChanged(String name) {
    }

    @Override
    public void onRouteUpdated(SavedAddress address) {
    }

    @Override
    public void onRoutesSorted(List<SavedAddress> addresses) {
    }

    @Override
    public void onRoutesCleared(List<SavedAddress> addresses) {
    }

    @Override
    public void onSectionsLoaded(List<TripSettings> sections) {
    }

    @Override
    public void onSectionsUpdated(List<TripSettings> groups) {
    }

    @Override
    public void onNameCountChanged(String name, int count) {
    }

    @Override
    public void onActiveChanged(boolean active) {
    }

    @Override
    public void onShownChanged(boolean shown) {
    }

    @Override
    public void onEnabledToggled(boolean enabled) {
    }

    /**
     * To focus find input field and make soft keyboard pop up.
     * @param view - view of the corresponding parent search layout from the list.
     */
    public void focusSearchInput(final View view) {
        // Proceeds only if the tapped view accepts focus, then moves focus to the input and
        // requests the keyboard for it.
        if (view.requestFocus()) {
            addressInput.setFocusable(true);
            addressInput.requestFocus();
            final InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(addressInput, 1);
        }
    }
}
