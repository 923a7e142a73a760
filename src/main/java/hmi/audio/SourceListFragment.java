/*
 * Lists the available audio sources from NaviStateHolder and highlights the current one.
 * onCreateView builds one AudioSource row per record, including its icon URL, and stores the
 * selected record's name in the static sourceName, which AudioSourceAdapter compares with row
 * titles. onItemChanged and onStateChangedByFlag refresh that name and redraw the list. Tapping a
 * row sends its title through the activity's sendHvacCommand, and connection-loss callbacks return
 * to the music player.
 */
package hmi.audio;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.acura.cv.cabincontrol.R;

import app.listeners.DataListener;

import data.model.DeviceInfo;
import data.model.NamePair;
import data.model.SensorData;
import data.model.StatusRecord;
import data.model.UserProfile;
import data.model.VehicleState;

import device.ui.BaseLoadingFragment;
import device.ui.TabHolderActivity;

import utils.ServerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceListFragment extends BaseLoadingFragment implements DataListener, ItemSelectListener {
	private final List<AudioSource> items = new ArrayList<>();
	/**
	 * Read by AudioSourceAdapter to mark the current source; it is shared by every instance and
	 * keeps its old value when a null record arrives.
	 */
	public static String sourceName;
	private AudioSourceAdapter adapter;

	@Override
	public void onCountChanged(int count) {

	}

	@Override
	public void onStateChangedByIndex(int index, boolean isOpen) {
		// Returns to the music player only when index 33 turns closed and the activity maps
		// feature 33.
		if (index == 33 && !isOpen && activity.isFeatureMapped(33)) {
			activity.showMusicPlayer();
		}
	}

	@Override
	public void onTimeChanged(long time) {

	}

	@Override
	public void onItemChanged(StatusRecord record) {
		if (record == null) {
			return;
		}
		sourceName = record.getName();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onFilterChanged(VehicleState state) {

	}


	@Override
	public void onSettingsChanged(SensorData state) {

	}


	@Override
	public void onListChanged(List<UserProfile> entries) {

	}

	@Override
	public void onMapChanged(Map<Integer, StatusRecord> entries) {

	}

	@Override
	public void onStateChangedByFlag(boolean value, int index) {
		// On index 7 the current selection is read again from NaviStateHolder and the list is
		// redrawn.
		if (index == 7) {
				onItemChanged(NaviStateHolder.getInstance().getSelected());
		}

	}

	@Override
	public void onSessionStarted() {

	}

	@Override
	public void onSessionStopped() {

	}

	@Override
	public void onIndexChanged(int value) {

	}

	@Override
	public void onBatchChanged(List<DeviceInfo> batch) {

	}


	@Override
	public void onNamedFlagChanged(String name, boolean value) {

	}

	@Override
	public void onNamedMapChanged(Map<String, NamePair> entries) {

	}


	@Override
	public void onBatchAdded(List<DeviceInfo> batch) {

	}

	@Override
	public void onDone() {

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
		View view = inflater.inflate(R.layout.fragment_source, container, false);

		adapter = new AudioSourceAdapter(getActivity(), items);

		adapter.setListener(this);
		RecyclerView
				list = (RecyclerView) view.findViewById(R.id.audio_recycler);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(adapter);

		// Records are read with get(i) for i from 0 to size-1, so the keys must be exactly those
		// indexes; icon URLs are built the same way as in AudioAppsAdapter.
		HashMap<Integer, StatusRecord> entries = NaviStateHolder.getInstance().getItemsById();
		items.clear();
		for (int i = 0; i < entries.size(); i++) {
			AudioSource source = new AudioSource();
			// hasArtwork false selects the source-row style in AudioSourceAdapter.
			source.setHasArtwork(false);
			source.setTitle(entries.get(i).getName());
			source.setImageUrl(ServerUtils.getBaseUrl()+":8082/mnt/utilsfs/kconnect/audioapps/"+entries.get(i).getServiceName()+".PNG");

			items.add(source);
		}

		if(NaviStateHolder.getInstance().getSelected()!=null) {
			sourceName = NaviStateHolder.getInstance().getSelected().getName();
		}

		adapter.notifyDataSetChanged();

		return view;
	}

	@Override
	public void onSelect(int position) {

		// Rows are indexed the same way as items, and the row's title is the value sent to the
		// activity.
		AudioSource source=	items.get(position);
		((TabHolderActivity)getActivity()).sendHvacCommand(source.getTitle());

	}
}
