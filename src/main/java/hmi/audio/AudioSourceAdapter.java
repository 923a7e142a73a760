/*
 * Renders AudioSource rows for two lists. Source-list rows have hasArtwork false and show an icon
 * with a large title; browse rows have hasArtwork true and show either a next arrow or a numbered
 * entry with a subtitle. onCreateViewHolder sets up the image loader and options that bindSource
 * uses, so binding depends on creation having run. Styling also reads the record selected in
 * NaviStateHolder, the static SourceListFragment.sourceName and the position given to
 * setSelectedPosition. Row taps go to the ItemSelectListener, which must be set before the first
 * tap.
 */
package hmi.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.HondaRemoteApplication;

import app.analytics.AudioEvents;

import com.acura.cv.cabincontrol.R;

import java.util.List;
import java.util.Locale;

import utils.WordCapitalizer;

public class AudioSourceAdapter extends RecyclerView.Adapter<AudioSourceAdapter.SourceViewHolder> {
	private Context context;
	/**
	 * Alpha levels: dimmed for the icons of unselected sources and, under the social playlist
	 * service, for unselected browse rows; hidden for the titles of sources that are not current
	 * and for browse subtitles.
	 */
	private float dimmedAlpha = 0.3f;
	private float fullAlpha = 1.0f;
	private float hiddenAlpha = 0.2f;
	/**
	 * Sizes in scaled pixels, as TextView.setTextSize(float) takes them: normal for browse titles,
	 * selected for browse subtitles, large for source titles.
	 */
	private float normalTextSize = 16.0f;
	private float selectedTextSize = 17.0f;
	private float largeTextSize = 20.0f;
	private List<AudioSource> sources;
	private ItemSelectListener listener;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	/**
	 * Row index that gets the social playlist colour; it stays 0 until setSelectedPosition is
	 * called.
	 */
	private transient int selectedPosition;
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

	public class SourceViewHolder extends RecyclerView.ViewHolder {
		private ImageView sourceIcon;
		private TextView titleText;
		private ImageView statusIcon;
		ImageView nextIcon;
		private TextView subText;
		private RelativeLayout rowLayout;
		private TextView counterText;

		public SourceViewHolder(View itemView) {
			super(itemView);
			sourceIcon = (ImageView) itemView.findViewById(R.id.ivsource);
			titleText = (TextView) itemView.findViewById(R.id.tvsource);
			statusIcon = (ImageView) itemView.findViewById(R.id.ivstatus);
			nextIcon = (ImageView) itemView.findViewById(R.id.img_next);
			subText = (TextView) itemView.findViewById(R.id.sub_text);
			counterText = (TextView) itemView.findViewById(R.id.tvCounter);
			rowLayout = (RelativeLayout) itemView.findViewById(R.id.lay_row_item);
		}

	}

	public AudioSourceAdapter(Context context, List<AudioSource> sources) {
		this.context = context;
		this.sources = sources;
	}

	private void applyTextStyle(float alpha, float size, TextView textView) {
		textView.setAlpha(alpha);
		textView.setTextSize(size);
	}

	@Override
	public int getItemCount() {
		return sources.size();
	}

	@Override
	public SourceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return inflateViewHolder(viewGroup, i);
	}

	@SuppressLint("RecyclerView")
	@Override
	public void onBindViewHolder(SourceViewHolder viewHolder, int i) {
		bindSource(viewHolder, i);
	}

	@SuppressLint("RecyclerView")
	public void bindSource(final SourceViewHolder holder, final int position) {
		final AudioSource source = sources.get(position);
		// Service name of the record selected in NaviStateHolder, or null when nothing is
		// selected; it is compared below against the social playlist service name.
		String label = NaviStateHolder.getInstance().getSelected() != null
				? NaviStateHolder.getInstance().getSelected().getServiceName() : null;
		// Colours change only for selected sources. The row at getSelectedPosition gets the social
		// playlist colour while that service is selected; every other selected row gets white.
		if (source.isSelected()) {
			if (getSelectedPosition() == position && "com.honda.socialplaylist.SocialPlayListService".equals(label)) {
				holder.titleText.setTextColor(context.getResources().getColor(R.color.selected_social_playlist_song));
				holder.counterText.setTextColor(context.getResources().getColor(R.color.selected_social_playlist_song));
			} else {
				holder.titleText.setTextColor(context.getResources().getColor(R.color.white_color));
				holder.counterText.setTextColor(context.getResources().getColor(R.color.white_color));
			}
		}
		// Unselected sources start with a dimmed icon; a source row whose title matches the
		// current source raises it to full alpha below.
		holder.sourceIcon.setAlpha(source.isSelected() ? fullAlpha : dimmedAlpha);
		// Views are recycled, so the counter and subtitle start hidden. Only non-browsable browse
		// rows show them again.
		holder.counterText.setVisibility(View.GONE);
		holder.subText.setVisibility(View.GONE);
		// hasArtwork false marks a source row: its icon is shown and loaded from the image URL,
		// and its title is drawn at full alpha with the status icon only when it equals
		// SourceListFragment.sourceName.
		if (!source.hasArtwork()) {

			holder.nextIcon.setVisibility(View.GONE);
			holder.sourceIcon.setVisibility(View.VISIBLE);
			float titleAlpha = hiddenAlpha;
			if (source.getTitle().equals(SourceListFragment.sourceName)) {
				titleAlpha = fullAlpha;
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.sourceIcon.setAlpha(fullAlpha);
			} else {
				holder.statusIcon.setVisibility(View.INVISIBLE);
			}
			applyTextStyle(titleAlpha, largeTextSize, holder.titleText);
			imageLoader.displayImage(source.getImageUrl(), holder.sourceIcon, displayOptions);
			holder.titleText.setText(source.getTitle());
		} else {
			// Browse rows hide the source icon. A browsable row shows its capitalized title and a
			// next arrow; any other row shows its count as two digits (7 as 07, 12 as 12) and its
			// subtitle.
			holder.sourceIcon.setVisibility(View.GONE);
			if (source.isBrowsable()) {
				String title = WordCapitalizer.capitalizeWords(source.getTitle(), " ");
				holder.titleText.setText(title);
				holder.nextIcon.setVisibility(View.VISIBLE);
			} else {
				String sub = source.getSubtitle();
				holder.counterText.setVisibility(View.VISIBLE);
				int count = source.getCount();
				holder.counterText.setText(String.format(Locale.getDefault(), "%02d", count));
				holder.subText.setVisibility(View.VISIBLE);
				// A subtitle is written only when it is not null and not the text "null" or "0" in
				// any case; under the social playlist service the shared_by string and a space go
				// in front of it.
				if (sub != null && !sub.equalsIgnoreCase("null") && !sub.equalsIgnoreCase("0")) {
					if (context != null
							&& NaviStateHolder.getInstance().getSelected() != null
							&& NaviStateHolder.getInstance().getSelected().getServiceName().equals("com.honda.socialplaylist.SocialPlayListService")) {
						sub = context.getResources().getString(R.string.shared_by) + " " + sub;
					}
					holder.subText.setText(sub);
				}
				holder.nextIcon.setVisibility(View.GONE);
				applyTextStyle(hiddenAlpha, selectedTextSize, holder.subText);
				holder.titleText.setText(source.getTitle());

			}
			// Under the social playlist service, unselected browse rows are dimmed in title,
			// subtitle and counter; otherwise the title and counter are set back to full alpha,
			// which a recycled row may need.
			if (NaviStateHolder.getInstance().getSelected() != null && NaviStateHolder.getInstance().getSelected().getServiceName().equals("com.honda.socialplaylist.SocialPlayListService")
					&& !source.isSelected()) {
				applyTextStyle(dimmedAlpha, normalTextSize, holder.titleText);
				applyTextStyle(dimmedAlpha, normalTextSize, holder.subText);
				holder.counterText.setAlpha(dimmedAlpha);
			} else {
				applyTextStyle(fullAlpha, normalTextSize, holder.titleText);
				holder.counterText.setAlpha(fullAlpha);
			}
			holder.statusIcon.setVisibility(View.GONE);
		}


		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping an unselected browse row while the social playlist service is selected
				// shows the device_disconnected_notify toast instead of selecting; any other tap
				// passes the position this row was bound with to the listener.
				if (source.hasArtwork() && NaviStateHolder.getInstance().getSelected() != null && NaviStateHolder.getInstance().getSelected().getServiceName().equals("com.honda.socialplaylist.SocialPlayListService")
						&& !source.isSelected()) {
					Toast.makeText(context, context.getResources().getString(R.string.device_disconnected_notify), Toast.LENGTH_SHORT).show();
					((AudioEvents) null).trackDeviceDisconnected();
				} else {
					listener.onSelect(position);
				}
			}
		});
	}

	public void setListener(ItemSelectListener listener) {
		this.listener = listener;
	}

	public SourceViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_source_list, viewGroup, false);
		// Runs for every new holder and sets the loader and options that bindSource reads.
		// placeholder_empty is shown while loading, for an empty URI and on failure, and images
		// are cached in memory.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(HondaRemoteApplication.getAppContext()));
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_empty)
				.showImageForEmptyUri(R.drawable.placeholder_empty)
				.showImageOnFail(R.drawable.placeholder_empty)
				.cacheInMemory(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.build();
		return new SourceViewHolder(itemView);
	}

	/**
	 * @param selectedPosition the selectedPosition to set
	 */
	public void setSelectedPosition(int selectedPosition) {
		// Takes effect only at the next bind; BrowseFragment.selectPosition follows this call with
		// notifyDataSetChanged.
		this.selectedPosition = selectedPosition;
	}

	/**
	 * @return the selectedPosition
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}
}
