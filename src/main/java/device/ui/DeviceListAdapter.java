/*
 * Binds a list of device name strings to rows of a RecyclerView and reports row taps by position.
 * The list is held by reference, not copied, so the owner can change it and then call a notify
 * method to refresh the view. onCreateViewHolder and onBindViewHolder hand off to the public
 * inflateViewHolder and bind. bind wires each row's click to the listener, and detachListener can
 * clear that listener so later taps do nothing.
 */
package device.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>
{
    /**
     * Must not be null, because getItemCount and bind read it directly.
     */
    private List<String> items;
    private ItemClickListener listener;

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public DeviceListAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position)
    {
        bind(holder, position);
    }

    public DeviceListAdapter(List<String> items, ItemClickListener listener)
    {
        this.items = items;
        this.listener = listener;
    }

    public void bind(DeviceViewHolder holder, int position)
    {
        // Captures the bound position for the click handler; when a row is rebound to another
        // position it gets a new handler holding the new value.
        final int p = position;
        String s = items.get(position);

        holder.deviceName.setText(s);

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(p);
                }
            }
        });
    }

    public DeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_row, parent, false);

        return new DeviceViewHolder(itemView);
    }

    public void detachListener() {
        if(listener != null)
            listener = null;
    }

    interface ItemClickListener {
        void onItemClick(int p);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder
    {
        public TextView deviceName;
        public RelativeLayout rowLayout;

        public DeviceViewHolder(View itemView)
        {
            super(itemView);
            deviceName = itemView.findViewById(R.id.device_name);
            rowLayout = itemView.findViewById(R.id.list_single_row);
        }
    }
}
