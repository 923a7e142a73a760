/*
 * Shows a horizontal strip of audio-app tiles, one per StatusRecord in a map keyed by list
 * position. onCreateViewHolder inflates a tile, sizes it from the width given to the constructor
 * and sets up the image loader and display options. onBindViewHolder then loads the app's icon
 * from a URL built on ServerUtils.getBaseUrl and sets the app's name. Taps go to the
 * OnItemClickListener set through setListener, together with the tile's adapter position.
 */
package hmi.audio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;

import data.model.StatusRecord;

import java.util.HashMap;

import utils.ServerUtils;

public class AudioAppsAdapter extends RecyclerView.Adapter<AudioAppsAdapter.AppViewHolder> {
	/**
	 * Read with get(position), so the keys must run from 0 to size-1; a missing key makes bindItem
	 * throw a NullPointerException when it calls getServiceName on null.
	 */
	private HashMap<Integer, StatusRecord> items;

	private OnItemClickListener listener;
	/**
	 * Assigned in inflateViewHolder, so bindItem relies on a holder having been created first,
	 * which RecyclerView always does before it binds.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	protected com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	int itemWidth;
	private Context context;

	public AudioAppsAdapter(Context context, HashMap<Integer, StatusRecord> items, int width) {
		this.context = context;
		this.items = items;
		itemWidth=width;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return inflateViewHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(AppViewHolder viewHolder, int i) {
		bindItem(viewHolder, i);
	}

	public void bindItem(AppViewHolder holder, int position) {
		// The icon path comes from the record's service name, e.g. "X" gives host +
		// ":8082/mnt/utilsfs/kconnect/audioapps/X.PNG".
		String url= ServerUtils.getBaseUrl()+":8082/mnt/utilsfs/kconnect/audioapps/"+items.get(position).getServiceName()+".PNG";
		imageLoader.displayImage(url, holder.icon, displayOptions);
		holder.nameText.setText((items.get(position).getName()));
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public AppViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_source_horizontal, viewGroup, false);
		ViewGroup.LayoutParams layout= itemView.getLayoutParams();
		// Each tile gets the given width divided by 3.2, e.g. 1080 gives 337 pixels, so a little
		// over three tiles fit across that width.
		layout.width=(int) ((double)itemWidth/3.2);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(HondaRemoteApplication.getAppContext()));
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_empty)
				.showImageForEmptyUri(R.drawable.placeholder_empty)
				.showImageOnFail(R.drawable.placeholder_empty)
				.cacheInMemory(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.build();
		return new AppViewHolder(itemView);
	}

	class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView icon;
		TextView nameText;

		public AppViewHolder(View view) {
			super(view);
			icon = view.findViewById(R.id.icon);
			nameText = view.findViewById(R.id.name);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// With no listener set, taps do nothing; getAdapterPosition can be
			// RecyclerView.NO_POSITION (-1) while the item is being removed, and that value is
			// passed on unchanged.
			if (listener != null) {
				listener.onItemClick(v, getAdapterPosition());
			}
		}
	}

}
