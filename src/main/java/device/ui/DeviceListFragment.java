/*
 * Shows the device names reported by the host AuthenticationActivity in a vertical list and asks
 * the activity to connect to a tapped device. Once its view exists, the fragment registers itself
 * with the activity through setListener. Each onResult merges new names into the same list the
 * adapter reads, and taps come back through onItemClick as positions into that list. onDestroy
 * calls clearListener on the activity and detaches the adapter's listener.
 */
package device.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.acura.cv.cabincontrol.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceListFragment extends Fragment
        implements DeviceListAdapter.ItemClickListener,
        AuthenticationActivity.ResultListener
{

    private DeviceListAdapter adapter;
    private List<String> devices;
    private RelativeLayout listLayout;
    private boolean firstLoad = true;
    private AuthenticationActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.lay_device_list, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AuthenticationActivity; any other host makes this cast throw.
        activity = (AuthenticationActivity)context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setListener(this);

        RecyclerView lvDevices = view.findViewById(R.id.rv_device_list);
        listLayout = view.findViewById(R.id.lay_list_view);

        devices = new ArrayList<>();
        // The adapter shares this list, so onResult only needs to append to it and notify.
        adapter = new DeviceListAdapter(devices, this);

        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
        lvDevices.setLayoutManager(layoutManager);
        lvDevices.setItemAnimator(new DefaultItemAnimator());
        lvDevices.setAdapter(adapter);

    }

    @Override
    public void onResult(Set<String> devices) {

        // The list layout is made visible once, on the first non-empty result; later results never
        // hide it.
        if(devices.size() > 0 && firstLoad) {
            firstLoad = false;
            listLayout.setVisibility(View.VISIBLE);
        }

        // Names already shown are skipped, so duplicates never reach the list; for example, a
        // shown list of [A] and a result of {A, B} leaves [A, B].
        for(String s: devices) {
            if(!this.devices.contains(s)) {
                this.devices.add(s);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        activity.clearListener();
        adapter.detachListener();
        super.onDestroy();
    }

    @Override
    public void onItemClick(int p) {
        activity.sendConnectP2p(devices.get(p));
    }
}
