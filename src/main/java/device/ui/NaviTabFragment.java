/*
 * Builds the navigation tab: a horizontal menu of navigation sources, up to four rows of recent
 * addresses, and an active-trip panel with a route map image and destination text. onCreateView
 * inflates and wires the views, fills the menu from a string array paired by index with menuIcons,
 * and attaches the adapter. onActivityCreated and refresh register this fragment with the
 * NavigationManager from AppServiceLocator, and onDestroy removes those registrations. Navigation
 * callbacks then drive the screen: onRoutesRemoved refills the recent rows, onNameChanged loads
 * the map image, onStopAdded fills the destination texts, and onActiveChanged and onIndexToggled
 * set tripActive and call updateTripViews, which swaps the recent list for the trip panel. Menu
 * taps and panel taps open sub-fragments into one container through activity.showRoutedFragment,
 * each behind a double-click check.
 */
package device.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.server.UpnpPrefs;
import com.quaterio.konnect.logging.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.analytics.ConnectionEvents;
import app.analytics.NavigationEvents;
import app.remote.AppServiceLocator;
import app.audio.NavigationManager;
import app.listeners.NavigationListener;
import app.listeners.NavigationSectionListener;
import formatting.AddressFormatter;
import data.navigation.LocationInfo;
import data.navigation.SavedAddress;
import data.navigation.TripDetails;
import data.navigation.TripSettings;
import hmi.navigation.Cancelable;
import hmi.navigation.FavoritesFragment;
import hmi.navigation.ItemClickListener;
import hmi.navigation.NaviBrowseFragment2;
import hmi.navigation.NaviContactsFragment;
import hmi.navigation.NaviFreeTextSearchFragment;
import hmi.navigation.NaviSourceAdapter;
import hmi.navigation.NaviSourceItem;
import hmi.navigation.NaviState;
import hmi.navigation.NearbyPoiFragment;
import hmi.navigation.RecentTripsFragment;
import hmi.navigation.RecentTripsFragment2;
import hmi.navigation.Refreshable;
import utils.CommonUtils;
import utils.DialogManager;
import utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/*
Navigation tab: source menu, recent trips and the active trip preview.
*/
public class NaviTabFragment extends BaseLoadingFragment implements View.OnClickListener,
        View.OnTouchListener, NavigationSectionListener, NavigationListener,
        Cancelable, ItemClickListener, Refreshable {

    RecyclerView menuRecycler;
    NavigationManager tripManager;

    // Shown when navigation access is not granted
    private FrameLayout accessDeniedLayout;

    //Layouts
    private RelativeLayout noPreviewLayout, destLayout, waypointLayout,
            naviLayout;
    // Gesture detection
    private GestureDetector gestureDetector;

    //ImageView
    private ImageView tripMapImage;

    private TextView destText, destAddressText, statusText;
    private transient ImageLoader imageLoader;
    private transient DisplayImageOptions displayOptions;
    int startMarginPx, menuWidth, sideMarginPx;
    double itemWidth;
    public static int selectedTab = -1;
    public static int lastTab = -1;
    /**
     * Paired by index with menuTitles in initMenuItems, so the title array may hold at most seven
     * entries; the index also becomes the adapter position that onItemClick maps to a fragment.
     */
    int menuIcons[] = {
        R.drawable.search, R.drawable.recent,
        R.drawable.browse, R.drawable.fav, R.drawable.nearby,
            R.drawable.contacts, R.drawable.browse
    };

    /**
     * Set true in onCreateView and updated by onStateChangedByFlag; onStateChangedByIndex shows
     * the access-denied overlay only while this is true.
     */
    boolean accessAllowed;
    String menuTitles[];
    List<NaviSourceItem> menuItems;
    View scrollProgress;
    private transient TextView providerText;
    private static int sideMarginDp = 86;
    private static int startMarginDp = 50;
    /**
     * Starts false; set by onActiveChanged and onIndexToggled, and read by updateTripViews and by
     * the no-preview tap in onClick.
     */
    private boolean tripActive;
    private LinearLayout recentsContainer;
    /**
     * Holds at most four addresses. It is created in onCreateView before any route callback can
     * fill it, and onRoutesRemoved replaces its contents.
     */
    private List<SavedAddress> recentItems;

    /**
     * Fills the title and subtitle of one recent row; populateRecents calls run directly, so the
     * texts are set before the row is added.
     */
    class RecentItemBinder implements Runnable {

        TextView titleView;
        TextView subtitleView;
        SavedAddress item;

        RecentItemBinder(TextView text, TextView sub, SavedAddress address) {
            this.titleView = text;
            this.subtitleView = sub;
            this.item = address;
        }

        @Override
        public void run() {
            String addressLabel = null;
            String address = AddressFormatter.format(item);
            // A label that is the literal text "null" counts as no label. The title then falls
            // back to the formatted address up to its first comma, so "Main St, Springfield" gives
            // "Main St", and an address with no comma gives an empty title.
            if (item.getLabel() != null && !item.getLabel().equals("null")) {
                addressLabel = item.getLabel();
                titleView.setText(addressLabel);
            } else {
                int position = address.indexOf(",");
                if (position == -1) {
                    addressLabel = "";
                } else {
                    addressLabel = address.substring(0, position);
                }
                titleView.setText(addressLabel);
            }

            // The subtitle is the full formatted address whichever title branch was taken.
            subtitleView.setText(address);
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics and truncates toward
     * zero; at density 3.0, 50 dp gives 150 px.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onGroupsLoaded(List<LocationInfo> groups) {

    }

    /**
     * Appends "?devicekey=" and the device id from UpnpPrefs, so the url must not already carry a
     * query string; a path such as /map.png becomes /map.png?devicekey= followed by the id.
     */
    private String buildUrlWithDeviceKey(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append(url).append("?").append("devicekey=")
                .append(UpnpPrefs.getDeviceId(getActivity()));
        return builder.toString();

    }

    /**
     * Swaps the navigation layout and the provider message; each time the layout is hidden, an
     * analytics event is also tracked.
     */
    private void setRecentsVisible(boolean visible) {
        if (visible) {
            providerText.setVisibility(View.GONE);
            naviLayout.setVisibility(View.VISIBLE);
        } else {
            providerText.setVisibility(View.VISIBLE);
            naviLayout.setVisibility(View.GONE);
            NavigationEvents.trackProviderUnavailable();
        }
    }

    /**
     * Always lays out up to four equal-height rows: numViews filled rows for the addresses, then
     * viewsRemaining empty spacers to hold each row at a quarter of the height. With two addresses
     * that is two filled rows and two spacers; with six, only the first four are shown.
     */
    private void populateRecents() {
        int numViews;
        int viewsRemaining;
        if (recentItems.size() < 4) {
            numViews = recentItems.size();
            viewsRemaining = 4 - recentItems.size();
        } else {
            numViews = 4;
            viewsRemaining = 0;
        }

        // Clears earlier rows so repeated calls do not stack rows.
        recentsContainer.removeAllViews();

        // With no addresses, the container is left empty and no spacers are added.
        if (numViews == 0) {
            return;
        }

        for (int i = 0; i < numViews; i++) {
            RelativeLayout fullLayout = new RelativeLayout(getActivity());
            // Height 0 with weight 1 gives each row an equal share of the container's height.
            LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0, 1.0f);
            fullLayout.setLayoutParams(fullParams);

            TextView titleText = new TextView(getActivity());
            // The generated id lets the address text be placed BELOW the title within the same
            // RelativeLayout.
            int titleId = View.generateViewId();
            titleText.setId(titleId);

            RelativeLayout selectionLayout = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            selectionLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            titleText.setTextColor(getResources().getColor(R.color.white_color));

            titleText.setLayoutParams(titleParams);

            SavedAddress a = recentItems.get(i);
            TextView addressText = new TextView(getActivity());
            RelativeLayout.LayoutParams addressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            addressParams.addRule(RelativeLayout.CENTER_VERTICAL);
            addressParams.addRule(RelativeLayout.BELOW, titleId);
            addressText.setLayoutParams(addressParams);
            addressText.setTextColor(getResources().getColor(R.color.light_gray));
            addressText.setAlpha(0.7f);

            addressText.setMaxLines(1);
            addressText.setEllipsize(TextUtils.TruncateAt.END);

            // Tablets get larger text; both branches center the text block vertically in the row.
            if (ScreenUtils.isTablet(getContext())) {
                titleText.setTextSize((float) 17.6);
                addressText.setTextSize(16);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                addressText.setTextSize(14);
                titleText.setTextSize(14);
            }
            // These margins are raw pixels, not converted from dp, so their visual size depends on
            // screen density.
            layoutParams.setMarginStart(70);
            layoutParams.setMarginEnd(75);
            selectionLayout.addView(titleText);
            selectionLayout.addView(addressText);
            fullLayout.addView(selectionLayout);

            // Only index 3, the fourth and last possible row, gets no separator; when there are
            // fewer than four addresses, the last filled row still has one.
            if (i != 3) {
                View separator = new View(getActivity());
                RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                separator.setBackgroundColor(getResources().getColor(R.color.light_gray_color));
                separatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, titleId);
                separatorParams.setMarginStart(65);
                separatorParams.setMarginEnd(75);
                separator.setLayoutParams(separatorParams);
                fullLayout.addView(separator);
            }

            // The row keeps its SavedAddress as its tag.
            fullLayout.setTag(recentItems.get(i));
            new RecentItemBinder(titleText, addressText, a).run();
            recentsContainer.addView(fullLayout);

        }
        if (viewsRemaining == 0) {
            return;
        }
        // Spacers carry the same weight as filled rows, so filled rows keep the same height
        // whatever the number of addresses.
        for (int i = 0; i < viewsRemaining; i++) {
            RelativeLayout emptyLayout = new RelativeLayout(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0, 1.0f);
            emptyLayout.setLayoutParams(layoutParams);
            recentsContainer.addView(emptyLayout);
        }
    }

    /**
     * Appends one NaviSourceItem per title, with the icon at the same index. It adds to menuItems
     * without clearing, so onCreateView creates a fresh list right before calling it.
     */
    private void initMenuItems() {
        for (int i = 0; i < menuTitles.length; i++) {
            NaviSourceItem item = new NaviSourceItem();
            item.setName(menuTitles[i]);
            item.setIconRes(menuIcons[i]);
            menuItems.add(item);
        }
    }

    /**
     * Shown when contacts cannot be read: the OK button opens the app settings screen and then
     * dismisses this dialog by its id.
     */
    private void showContactPermissionDialog() {

        String message = getString(R.string.enable_contact_permission);
        final DialogManager dialogManager = DialogManager.getInstance();
        final DialogManager.DialogBuilder builder = dialogManager.createDialog(getActivity());
        // The id from addDialog is used both to show the dialog and to dismiss it from the button.
        final int dialogId = dialogManager.addDialog(builder);
        builder.setTitle(getResources().getString(R.string.contact_denied_title));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok_btn), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.openAppSettings(getActivity());
                dialogManager.dismissDialog(dialogId);
            }
        });
        // Every other dialog is dismissed first, so only this one is on screen.
        dialogManager.dismissAll();
        dialogManager.showDialog(dialogId);
        ((ConnectionEvents) null).trackContactPermissionDenied();
    }

    /**
     * Maps the tapped menu position to a sub-fragment and opens it in the navigation container.
     * Browse and nearby get TITLE, CATEGORY and IS_NEXT arguments; the other positions get an
     * empty bundle. Any position outside 0 to 6 leaves fragment null, so nothing opens and no
     * category is tracked.
     */
    @Override
    public void onItemClick(View view, int position) {

        //Very basic protection
        if (ResourceSelectionManager.getInstance().isDoubleClick()) {
            return;
        }

        Fragment fragment = null;
        String drilldown = "";
        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                fragment = new NaviFreeTextSearchFragment();
                drilldown = "navi_search_box";
                break;
            case 1:
                fragment = new RecentTripsFragment2();
                drilldown = "navi_recents";
                break;
            case 2:
                bundle.putString("TITLE", getString(R.string.browse));
                bundle.putInt("CATEGORY", 65535);
                bundle.putBoolean("IS_NEXT", true);
                fragment = new NaviBrowseFragment2();
                drilldown = "navi_categories";
                break;
            case 3:
                fragment = new RecentTripsFragment();
                drilldown = "navi_saved";
                break;
            case 4:
                bundle.putString("TITLE", "Nearby");
                bundle.putInt("CATEGORY", 65535);
                bundle.putBoolean("IS_NEXT", true);
                fragment = new NearbyPoiFragment();
                drilldown = "navi_nearby";
                break;
            case 5:
                // Contacts open only when READ_CONTACTS is granted; otherwise the dialog is shown
                // and the method returns before any routing or analytics.
                if (this.getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    fragment = new NaviContactsFragment();
                    drilldown = "navi_contacts";
                } else {
                    showContactPermissionDialog();
                    return;
                }
                break;
            case 6:
                fragment = new FavoritesFragment();
                drilldown = "navi_favorites";
                break;
        }

        // The analytics search category is recorded only after a fragment has actually been
        // routed.
        if (fragment != null) {
            activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi,
                    fragment, "navi", bundle);
            NavigationEvents.setSearchCategory(drilldown);
        }
    }

    /**
     * Taps on the no-preview layout, the map image and the waypoint text come here, each behind
     * the double-click check.
     */
    @Override
    public void onClick(View v) {
        //Very basic protection
        if (ResourceSelectionManager.getInstance().isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rlNoPreview:
                // Without an active trip, the no-preview tap stops here; with one, it falls
                // through to the map case and opens the current route.
                if (!tripActive) {
                    break;
                }
            case R.id.ivCurrentTripMap:
                activity.showCurrentRoute();
                break;
            case R.id.tvWaypoint:
                // The waypoint tap opens free-text search with no arguments.
                activity.showRoutedFragment(true, "navigation",
                        R.id.lay_sub_container_navi, new NaviFreeTextSearchFragment(),
                        "navi", null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.fragment_tab_navi, container, false);

        // Resets the shared click state that isDoubleClick reads in the tap handlers.
        ResourceSelectionManager.resetLastClick();

        statusText = (TextView) view.findViewById(R.id.tvstatus);
        waypointLayout = (RelativeLayout) view.findViewById(R.id.rlWaypoint);
        noPreviewLayout = (RelativeLayout) view.findViewById(R.id.rlNoPreview);
        TextView wayPointText = (TextView) view.findViewById(R.id.tvWaypoint);
        tripMapImage = (ImageView) view.findViewById(R.id.ivCurrentTripMap);
        destText = (TextView) view.findViewById(R.id.tvCurrentDest);
        destAddressText = (TextView) view.findViewById(R.id.tvCurrentDestAdd);
        accessDeniedLayout = (FrameLayout) view.findViewById(R.id.navi_lay_access_denied);
        recentsContainer = (LinearLayout) view.findViewById(R.id.outer_boundary);
        destLayout = (RelativeLayout) view.findViewById(R.id.rlDest);
        menuItems = new ArrayList<NaviSourceItem>();

        startMarginPx = dpToPx(startMarginDp, this.getContext());
        sideMarginPx = dpToPx(sideMarginDp, this.getContext());

        // The menu spans the screen width less the side margin; on a 1080 px screen at density
        // 3.0, 86 dp is 258 px, leaving 822 px.
        menuWidth = getScreenWidth() - sideMarginPx;

        scrollProgress = view.findViewById(R.id.scroll_progress);

        gestureDetector = new GestureDetector(getActivity(), new SingleTapListener());

        // Each menu slot is a 3.2nd of the menu width, 256.875 px in the example above, and the
        // scroll indicator is given that width.
        itemWidth = (double) menuWidth / 3.2;
        accessAllowed = true;

        // menuTitles and menuItems must both be set before initMenuItems runs.
        menuTitles = getResources().getStringArray(R.array.navi_iteams);
        // The shared ImageLoader is initialised with its default configuration before
        // onNameChanged can ask it to load the map.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        initMenuItems();

        activity.addObserver(this);

        final NaviSourceAdapter adapter;
        adapter = new NaviSourceAdapter(menuItems, menuWidth);

        // Created here so that onRoutesRemoved and populateRecents always have a list to work on.
        recentItems = new ArrayList<>();

        menuRecycler = (RecyclerView) view.findViewById(R.id.menu_navi);
        providerText = (TextView) view.findViewById(R.id.tvProvider);

        naviLayout = (RelativeLayout) view.findViewById(R.id.rlNavi);

        // The same params object is captured by the scroll listener, which moves the indicator by
        // changing its start margin.
        final RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollProgress.getLayoutParams();

        scrollProgress.getLayoutParams().width = (int) itemWidth;
        scrollProgress.requestLayout();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        // Moves the scroll indicator in step with the menu. The percent scrolled is
        // offset*100/(range-extent), truncated, and is reversed for right-to-left layouts. For
        // example, offset 300, range 1500 and extent 900 give 50 percent.
        menuRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollOffset = recyclerView.computeHorizontalScrollOffset();
                int scrollRange = recyclerView.computeHorizontalScrollRange();

                int scrollExtent = recyclerView.computeHorizontalScrollExtent();

                double percent = (int) ((float) (scrollOffset * 100) / (scrollRange -
                        scrollExtent));

                if (android.support.v4.view.ViewCompat.getLayoutDirection(menuRecycler) == RecyclerView.LAYOUT_DIRECTION_RTL) {
                    percent = 100 - percent;
                }
                // The indicator can travel the screen width less its own width and the start
                // margin; with 1080, 256.875 and 150 that is 673.125, so 50 percent puts it at a
                // 336 px start margin.
                double translationScale = (getScreenWidth() - itemWidth - startMarginPx);
                int offset = (int) (translationScale * percent / 100);
                scrollParams.setMarginStart(offset);
                scrollProgress.setLayoutParams(scrollParams);
            }
        });

        menuRecycler.setLayoutManager(layoutManager);
        menuRecycler.setAdapter(adapter);
        // Menu taps come back to this fragment's onItemClick.
        adapter.setListener(this);

        // Map images are neither kept in the memory cache nor left unscaled; they are scaled
        // exactly to the view.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).build();

        noPreviewLayout.setOnClickListener(this);
        tripMapImage.setOnClickListener(this);
        wayPointText.setOnClickListener(this);
        // Touches anywhere on the recent list go to onTouch, which opens the full recent trips
        // screen on a single tap.
        recentsContainer.setOnTouchListener(this);

        // Sets the initial panel visibility from the current tripActive before any navigation
        // callback arrives.
        updateTripViews();

        // Keeps the manager and asks it for a fresh route update.
        tripManager = AppServiceLocator.getInstance().getPhoneController();
        tripManager.requestRouteUpdate();

        return view;
    }

    /**
     * Registers this fragment as route listener, playlist callback, updater and data updater, then
     * issues the navigation request, clear and cancel calls in that order. onDestroy removes each
     * of these registrations.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.addRouteListener(this);
        activity.setPlaylistCallback(this);
        NavigationManager m = AppServiceLocator.getInstance().getPhoneController();
        m.addUpdater(this);
        m.requestNaviRequest();
        m.addDataUpdater(this);
        m.clearRecentAddresses();
        m.requestNaviCancel();
    }

    /**
     * Ignores both arguments and reads the activity's state instead. When the connection is ready
     * and feature entry 64 is off, the access-denied overlay is shown only if accessAllowed is
     * set, and the method returns; in every other case the overlay is hidden.
     */
    @Override
    public void onStateChangedByIndex(int change, boolean addToQueue) {
        if (this.activity.isConnectionReady()) {
            if (!(Boolean) this.activity.getFeatureStatus().get(64)) {
                if (accessAllowed) {
                    accessDeniedLayout.setVisibility(View.VISIBLE);
                }
                return;
            } else {
                accessDeniedLayout.setVisibility(View.GONE);
            }
        } else {
            accessDeniedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag; it takes effect on the next onStateChangedByIndex.
     */
    @Override
    public void onStateChangedByFlag(boolean allowed, int index) {
        accessAllowed = allowed;
    }

    /**
     * The detector is fed every event first, since the && only checks for a double click after a
     * tap. Returning true consumes the whole gesture, so the detector also receives the up event
     * that completes a tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //Very basic protection
        if (gestureDetector.onTouchEvent(event) &&
                !ResourceSelectionManager.getInstance().isDoubleClick()) {
            activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi,
                    new RecentTripsFragment2(), "navi", null);
        }
        return true;
    }

    /**
     * Returns the default display's width in pixels; it is read in onCreateView and again on every
     * menu scroll.
     */
    public int getScreenWidth() {
        int columnWidth;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        final Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        columnWidth = point.x;
        return columnWidth;
    }

    /**
     * A null url is ignored. An empty url shows the no-preview layout, and any other url hides it
     * and loads the map image with the device key added.
     */
    @Override
    public void onNameChanged(String url) {
        if (url != null) {
            if (url.equals("")) {
                noPreviewLayout.setVisibility(View.VISIBLE);
            } else {
                noPreviewLayout.setVisibility(View.GONE);
                imageLoader.displayImage(buildUrlWithDeviceKey(url), tripMapImage, displayOptions);
            }
        }
    }

    @Override
    public void onNameCountChanged(String name, int count) {
    }

    /**
     * Mirrors the flag into the NaviState singleton before refreshing the panels.
     */
    @Override
    public void onActiveChanged(boolean active) {
        this.tripActive = active;
        NaviState.getInstance().setActive(tripActive);
        updateTripViews();
    }

    @Override
    public void onRouteAdded(SavedAddress addr) {
    }

    @Override
    public void onRouteRemoved(SavedAddress addr) {
    }

    /**
     * Replaces the recent list with at most the first four given addresses, for example the first
     * four of six, then rebuilds the rows. addrs must not be null.
     */
    @Override
    public void onRoutesRemoved(List<SavedAddress> addrs) {
        if (recentItems != null) {
            recentItems.clear();
        }
        if (addrs.size() > 4) {
            for (int i = 0; i < 4; i++) {
                recentItems.add(addrs.get(i));
            }
        } else {
            recentItems.addAll(addrs);
        }
        populateRecents();
    }

    @Override
    public void onRoutesAdded(List<SavedAddress> addrs) {
    }

    @Override
    public void onRouteUpdated(SavedAddress addr) {
    }

    @Override
    public void onRoutesUpdated(List<SavedAddress> addrs) {
    }

    @Override
    public void onEnabledToggled(boolean enabled) {
    }

    /**
     * Splits the formatted origin at its first comma: "Springfield, IL 62701" shows "Springfield"
     * and "IL 62701", with one leading space removed. If there is no comma, both texts keep their
     * previous values.
     */
    @Override
    public void onStopAdded(TripDetails stop) {
        String addr = AddressFormatter.format(stop.getOrigin());
        String sCity = null;
        String sState = null;
        if (addr.contains(",")) {
            int position = addr.indexOf(",");
            sCity = addr.substring(0, position);
            sState = addr.substring(position + 1, addr.length());
            if (sState.startsWith(" ")) {
                sState = sState.replaceFirst(" ", "");
            }
            destText.setText(sCity);
            destAddressText.setText(sState);
        }
    }

    @Override
    public void onSectionsUpdated(List<TripSettings> sections) {
    }

    @Override
    public void onSectionsLoaded(List<TripSettings> sections) {
    }

    @Override
    public void onDestroy() {
        // The base class removes the observer; the route listener, the playlist callback and both
        // updaters are removed here before navigation is paused. Only this fragment sets the
        // playlist callback of its activity.
        super.onDestroy();
        // A fresh lookup from the locator, shadowing the tripManager field.
        NavigationManager tripManager = AppServiceLocator.getInstance().getPhoneController();
        activity.removeRouteListener(this);
        activity.setPlaylistCallback(null);
        tripManager.removeUpdater(this);
        tripManager.removeDataUpdater(this);
        tripManager.requestNaviPause();
    }

    /**
     * Clears the manager's recent addresses and redraws the panels; tripActive is left unchanged.
     */
    @Override
    public void cancel() {
        AppServiceLocator.getInstance().getPhoneController().clearRecentAddresses();
        updateTripViews();
    }

    /**
     * Repeats the updater registration and the request and clear calls from onActivityCreated,
     * without the route listener, playlist callback or cancel request, then redraws the panels.
     */
    @Override
    public void refresh() {
        NavigationManager tripManager = AppServiceLocator.getInstance().getPhoneController();
        tripManager.addUpdater(this);
        tripManager.requestNaviRequest();
        tripManager.addDataUpdater(this);
        tripManager.clearRecentAddresses();
        updateTripViews();
    }

    @Override
    public void onSelected(int index) {
    }

    @Override
    public void onConnectionTimedOut() {
        // No op
    }

    @Override
    public void onReconnecting() {
        // No op
    }

    @Override
    public void onLinkLost() {
        // No op
    }

    @Override
    public void onDeviceDeleted() {
        // No op
    }

    @Override
    public void onRoutesCleared(List<SavedAddress> addrs) {
    }

    @Override
    public void onRoutesSorted(List<SavedAddress> addrs) {
    }

    /**
     * Shows the recent layout or the provider message, as the navigation side reports.
     */
    @Override
    public void onShownChanged(boolean showing) {
        setRecentsVisible(showing);
    }

    /**
     * Swaps the recent list for the trip panel. The isAdded guard is needed because callbacks can
     * arrive while the fragment is detached, when getResources would throw; in that case only an
     * error is logged.
     */
    private void updateTripViews() {
        if (isAdded()) {
            if (tripActive) {
                noPreviewLayout.setVisibility(View.VISIBLE);
                recentsContainer.setVisibility(View.GONE);
                statusText.setText(getResources().getString(R.string.active_trip));
                waypointLayout.setVisibility(View.VISIBLE);
                tripMapImage.setVisibility(View.VISIBLE);
                destLayout.setVisibility(View.VISIBLE);
            } else {
                noPreviewLayout.setVisibility(View.GONE);
                recentsContainer.setVisibility(View.VISIBLE);
                waypointLayout.setVisibility(View.GONE);
                statusText.setText(getResources().getString(R.string.Recent_Trips));
                tripMapImage.setVisibility(View.GONE);
                destLayout.setVisibility(View.GONE);
            }
        } else {
            Logger.logError("NaviTab", "Fragment NaviTab not attached to Activity");
        }
    }

    /**
     * Index 4 ends the trip: a toast, chosen by enabled, is shown only while feature entry 64 is
     * on, the recent addresses are cleared, and tripActive becomes false. Any other index sets
     * tripActive true. The panels are redrawn before NaviState is updated.
     */
    @Override
    public void onIndexToggled(int index, boolean enabled) {
        if (index == 4) {
            if (this.activity.getFeatureStatus().get(64)) {
                this.activity.showToast(enabled ? this.getActivity().getResources().getString(
                        R.string.destination_reached) : this.getActivity().getResources()
                        .getString(
                                R.string.navigation_stopped));
            }
            AppServiceLocator.getInstance().getPhoneController().clearRecentAddresses();
            tripActive = false;
        } else {
            tripActive = true;
        }
        updateTripViews();
        NaviState.getInstance().setActive(tripActive);
    }

    /**
     * Consumes only the single tap-up, so gestureDetector.onTouchEvent in onTouch returns true for
     * taps and false for the other gestures left at their defaults.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
