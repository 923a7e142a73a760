/*
 * Shows one level of a device browse tree and lets the user go deeper or pick an entry.
 * onCreateView reads the TITLE and TREE_KEY arguments, registers with the audio controller and the
 * hosting TabHolderActivity, clears the lists and asks for that key's children through
 * requestBuddies. Results arrive in onBatchChanged or onBatchAdded, which rebuild the AudioSource
 * rows and the parallel DeviceInfo list that onSelect reads by index. Connected entries open a
 * nested BrowseFragment and other entries are sent as a command; several connection and state
 * callbacks return the user to the music player.
 */
package hmi.audio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import app.remote.AppServiceLocator;
import app.listeners.AudioController;
import app.listeners.DataListener;

import data.model.DeviceInfo;
import data.model.NamePair;
import data.model.SensorData;
import data.model.StatusRecord;
import data.model.UserProfile;
import data.model.VehicleState;

import device.ui.StateListener;
import device.ui.TabHolderActivity;
import device.ui.VisibilityListener;

import hmi.hvac.Refreshable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.WordCapitalizer;

public class BrowseFragment extends Fragment implements DataListener, ItemSelectListener, Refreshable, StateListener, VisibilityListener {
	/**
	 * Passed by reference to the adapter, so it is only cleared and refilled, never replaced;
	 * entries holds the DeviceInfo at the same index as each row.
	 */
	final private List<AudioSource> items = new ArrayList<>();
	final private List<DeviceInfo> entries = new ArrayList<>();
	private AudioController mediaManager;
	/**
	 * Set only by updateRootState; it stays false until an index of 0 or 1 arrives.
	 */
	private boolean isRoot;
	private AudioSourceAdapter adapter;
	private TabHolderActivity tabHolder;
	private TextView emptyText;
	private ProgressBar progressBar;

	public BrowseFragment() {

	}

	/**
	 * The listener is registered before refresh() and requestBuddies() so their callbacks reach this
	 * fragment.
	 */
	private void initMediaManager() {
		mediaManager = AppServiceLocator.getInstance().getNotificationController();

		// remove first so the listener is never registered twice
		mediaManager.removeListener(this);
		mediaManager.addListener(this);

		mediaManager.refresh();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a TabHolderActivity; any other context makes this cast throw a
		// ClassCastException.
		tabHolder = (TabHolderActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
		View view = inflater.inflate(R.layout.lay_browse_list, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.loading);
		adapter = new AudioSourceAdapter(getActivity(), items);
		emptyText = (TextView) view.findViewById(R.id.tv_error);
		adapter.setListener(this);
		RecyclerView list = (RecyclerView) view.findViewById(R.id.audio_recycler);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(adapter);
		initMediaManager();
		tabHolder.addObserver(this);
		tabHolder.addHvacListener(this);
		tabHolder.addPageListener(this);
		// Runs before requestBuddies so rows from an earlier view never mix with the new folder.
		clearItems();
		// Without arguments the title stays as laid out and nothing is requested here, so the list
		// stays empty until a batch arrives.
		if (getArguments() != null) {
			TextView textView = (TextView) view.findViewById(R.id.tv_titile);
			final String TITLE_KEY = "TITLE";
			String title = getArguments().getString(TITLE_KEY, "");
			final String TREE_KEY = "TREE_KEY";
			String key = getArguments().getString(TREE_KEY, "");
			// For the ROOT key the title is kept as given; for any other key each word of the
			// title is capitalized.
			if (!key.equals("ROOT")) {
				title = WordCapitalizer.capitalizeWords(title, " ");
			}
			textView.setText(title);
			// When the fragment is opened from onSelect, the key is the tapped entry's getVersion
			// value.
			mediaManager.requestBuddies(key);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Undoes every registration made in onCreateView, so a destroyed fragment stops receiving
		// callbacks.
		mediaManager.removeListener(this);
		tabHolder.removeObserver(this);
		tabHolder.removePageListener(this);
		tabHolder.removeHvacListener(this);
		super.onDestroy();
	}

	/**
	 * Only 0 and 1 change isRoot; any other value leaves it as it was, so 2 arriving after a 0
	 * still counts as root in onIndexChanged.
	 */
	private void updateRootState(int list_index) {
		if (list_index == 0) {
			isRoot = true;
		} else if (list_index == 1) {
			isRoot = false;
		}
	}

	/**
	 * Replaces rather than appends. Both lists are emptied first, then each DeviceInfo becomes a
	 * row with hasArtwork true, count numbered from 1, browsable from isConnected, subtitle from
	 * getIdentifier and selected from isEnabled. An empty batch shows the no_data_found text
	 * instead.
	 */
	private void showItems(List<DeviceInfo> batch) {
		progressBar.setVisibility(View.GONE);
		if (items.size() > 0) {
			items.clear();
		}
		if (entries.size() > 0) {
			entries.clear();
		}
		entries.addAll(batch);
		int count = 0;
		for (DeviceInfo info : batch) {
			count++;
			AudioSource source = new AudioSource();
			source.setCount(count);
			source.setHasArtwork(true);
			source.setTitle(info.getName());
			source.setBrowsable(info.isConnected());
			source.setSubtitle(info.getIdentifier());
			source.setSelected(info.isEnabled());
			items.add(source);
		}
		if (items.size() <= 0) {
			if (emptyText != null) {
				emptyText.setVisibility(View.VISIBLE);
				if (getActivity() != null && getActivity().getResources().getString(R.string.no_data_found) != null) {
					emptyText.setText(getActivity().getResources().getString(R.string.no_data_found));
				}
			}
		} else {
			if (emptyText != null) {
				emptyText.setVisibility(View.GONE);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void selectPosition(int position) {
		// Negative positions are ignored; otherwise the adapter's highlighted row moves and every
		// row is redrawn.
		if (adapter != null && position >= 0) {
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();
		}
	}

	private void clearItems() {
		if (items.size() > 0) {
			items.clear();
		}
		if (entries.size() > 0) {
			entries.clear();
		}
		// The adapter must already exist; onCreateView builds it before calling this.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFilterChanged(VehicleState state) {

	}

	@Override
	public void onSettingsChanged(SensorData state) {
		// A label of "No Device", in any case, closes this browse screen, but only while the
		// fragment is added.
		if (state.getLabel() != null && isAdded() && state.getLabel().equalsIgnoreCase("No Device")) {
			tabHolder.hideSubFragment();
		}
	}

	@Override
	public void onListChanged(List<UserProfile> entries) {

	}

	@Override
	public void onMapChanged(Map<Integer, StatusRecord> entries) {

	}

	@Override
	public void onStateChangedByFlag(boolean value, int index) {

	}

	@Override
	public void onActiveChanged(boolean value) {
		// Losing the active state returns to the music player; becoming active changes nothing.
		if (!value) {
			tabHolder.showMusicPlayer();
		}
	}

	@Override
	public void onSessionStarted() {
		tabHolder.showMusicPlayer();
	}

	@Override
	public void onSessionStopped() {

	}

	@Override
	public void onIndexChanged(int value) {
		updateRootState(value);
		if (isRoot) {
			tabHolder.showMusicPlayer();
		}
	}

	@Override
	public void onBatchChanged(List<DeviceInfo> batch) {
		showItems(batch);
	}

	@Override
	public void onItemChanged(StatusRecord item) {
	}

	@Override
	public void onNamedFlagChanged(String name, boolean value) {

	}

	@Override
	public void onNamedMapChanged(Map<String, NamePair> entries) {

	}

	@Override
	public void onTimeChanged(long time) {

	}

	@Override
	public void onCountChanged(int count) {
		// The count is taken as the row to highlight, e.g. 2 marks the third row.
		selectPosition(count);
	}

	@Override
	public void onStateChangedByIndex(int index, boolean value) {
	}

	@Override
	public void onDone() {

	}

	@Override
	public void onSelect(int position) {
		// Relies on entries matching items index for index, which showItems keeps. A connected
		// entry opens a child BrowseFragment keyed by its getVersion value; any other entry closes
		// the browser and sends that value through sendTextCommand.
		DeviceInfo item = entries.get(position);
		if (item.isConnected()) {
			Bundle args = new Bundle();
			args.putString("TITLE", item.getName());
			args.putString("TREE_KEY", item.getVersion());
			tabHolder.showRoutedFragment(true, "audio", R.id.sub_frag_container, new BrowseFragment(), "Browse", args);
		} else {
			tabHolder.hideSubFragment();
			mediaManager.sendTextCommand(item.getVersion());
		}
	}

	@Override
	public void onBatchAdded(List<DeviceInfo> batch) {
		// Handled the same way as onBatchChanged, so an added batch replaces the current rows.
		showItems(batch);
	}

	@Override
	public void onConnectionTimedOut() {
		// Timeout, reconnecting, link loss and device deletion all return to the music player.
		tabHolder.showMusicPlayer();
	}

	@Override
	public void onReconnecting() {
		tabHolder.showMusicPlayer();
	}

	@Override
	public void onLinkLost() {
		tabHolder.showMusicPlayer();
	}

	@Override
	public void onDeviceDeleted() {
		tabHolder.showMusicPlayer();
	}


	@Override
	public void onVisibleChanged2(boolean active) {

	}

	@Override
	public void refresh() {

	}

}
