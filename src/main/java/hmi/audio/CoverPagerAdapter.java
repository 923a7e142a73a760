/*
 * Builds the pages of a ViewPager cover carousel from a list of CoverInfo. The constructor sets up
 * the image loader and display options. instantiateItem inflates a page, applies the background
 * mode and loads the cover image, and shows a source icon instead when loading fails. Each page's
 * key object is its own View, which destroyItem removes from the container.
 */
package hmi.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;

import data.model.VehicleState;

import java.util.List;

public class CoverPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * 0 keeps the layout's background, 1 sets the shadow drawable and 2 clears it; any other value
	 * acts like 0.
	 */
	private int backgroundMode;
	/**
	 * Its getFuel value is used as the image URI of the source icon when a cover fails to load.
	 */
	private VehicleState source;
	private List<CoverInfo> covers;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	protected com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

	public CoverPagerAdapter(Context context, List<CoverInfo> covers, int backgroundMode, VehicleState source) {
		this.context = context;
		this.source = source;
		this.covers = covers;
		this.backgroundMode = backgroundMode;
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(HondaRemoteApplication.getAppContext()));
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.placeholder_empty)
				.showImageOnFail(R.drawable.placeholder_empty)
				.showImageOnFail(R.drawable.placeholder_empty)
				.cacheInMemory(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.build();
	}

	@Override
	public int getItemPosition(Object item) {
		int position = covers.indexOf(item);
		// POSITION_NONE, for objects not found in covers, tells ViewPager to destroy that page and
		// create it again on notifyDataSetChanged.
		return position == -1 ? POSITION_NONE : position;
	}

	@Override
	public int getCount() {
		return covers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_cover, null);

		try {

			final LinearLayout llCarousel = (LinearLayout) view.findViewById(R.id.llCarousel);
			final ImageView ivCover = view.findViewById(R.id.ivCover);
			final ImageView ivSource = view.findViewById(R.id.ivSourceIcon);
			llCarousel.setTag(Integer.valueOf(position));


			switch (backgroundMode) {
				case 0:
					break;
				case 1:
					llCarousel.setBackgroundResource(R.drawable.shadow);
					break;
				case 2:
					llCarousel.setBackgroundResource(0);
					break;
			}



			// With zero or one cover the carousel is hidden; a cover is loaded only when the list
			// holds two or more.
			if (!covers.isEmpty() && covers.size() > 1) {
				llCarousel.setVisibility(View.VISIBLE);
				imageLoader.displayImage(covers.get(position).getImageUrl(), ivCover, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						// On failure the source icon is made visible and loaded from the
						// VehicleState's getFuel value.
						ivSource.setVisibility(View.VISIBLE);
						imageLoader.displayImage(source.getFuel(), ivSource);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {

							// Images at least 125 pixels in both height and width are stretched to
							// fill the view; smaller ones, e.g. 100 wide by 300 high, are fitted
							// and centered.
							if (loadedImage.getHeight() >= 125 && loadedImage.getWidth() >= 125) {
								ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
							} else {
								ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} else {
				llCarousel.setVisibility(View.GONE);
			}
			container.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;

	}

	@Override

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
