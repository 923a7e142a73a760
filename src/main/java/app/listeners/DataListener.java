package app.listeners;

import data.model.DeviceInfo;
import data.model.NamePair;
import data.model.SensorData;
import data.model.StatusRecord;
import data.model.UserProfile;
import data.model.VehicleState;

import java.util.List;
import java.util.Map;

/**
 * Callback set for data changes. Each method carries the new value of one item; onSessionStarted,
 * onSessionStopped and onDone carry no data.
 */
public interface DataListener {

    void onCountChanged(int count);

    void onTimeChanged(long time);

    void onItemChanged(StatusRecord value);

    void onFilterChanged(VehicleState state);

    void onSettingsChanged(SensorData sensorData);

    void onNamedFlagChanged(String key, boolean value);

    void onListChanged(List<UserProfile> userProfileList);

    void onMapChanged(Map<Integer, StatusRecord> dataMapRecord);

    void onSessionStarted();

    void onIndexChanged(int index);

    void onBatchChanged(List<DeviceInfo> batchResponse);

    void onNamedMapChanged(Map<String, NamePair> dataMapNamePair);

    void onSessionStopped();

    void onBatchAdded(List<DeviceInfo> batchResponse);

    void onDone();
}
