/*
 * Binds a list of navigation category items to RecyclerView rows. Each row shows the item's title,
 * an optional next arrow and an icon fetched over the network. The showAction flag fixed at
 * construction decides whether the arrow is shown and whether a row tap reports onItemSelected or
 * onItemRemoved to the listener. createItemView sets up the image loader and display options that
 * bindItem uses, so a row must be created before it is bound, which is the order RecyclerView
 * follows.
 */
package hmi.navigation;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;

import java.util.List;

import utils.ServerUtils;

/**
 * which this will display generate dynamic layout for each item in list.
 */
public class NearbyAdapter extends RecyclerView.Adapter {

    private List<NaviCategoryItem> items;
    /**
     * Matches runs of non-letters; removing them from a title gives the icon file name. For
     * example, "Gas Station 24" becomes "GasStation".
     */
    private final String nonLetterRegex = "[^a-zA-Z]+";
    private boolean showAction;
    private ItemActionListener listener;
    /**
     * Both image fields are set in createItemView rather than the constructor, so they stay null
     * until the first row is created.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     *  Constructs the nearby address details containing list of
     *         items, which display the address details
     * @param items  List of items based on action we can show list of items
     * @param listener  callback for clicks on an item
     * @param showAction  based on show action we can decide whether to display
     *             Next icon
     */
    public NearbyAdapter(final List<NaviCategoryItem> items, final ItemActionListener listener,
                         final boolean showAction) {
        this.items = items;
        this.listener = listener;
        this.showAction = showAction;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                         final int viewType) {
        return createItemView(parent, viewType);
    }


    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        // Every holder comes from onCreateViewHolder, so the cast to NearbyHolder holds.
        bindItem((NearbyHolder) holder, position);
    }

    @SuppressLint("RecyclerView")
    public void bindItem(final NearbyHolder holder, final int position) {
        final NaviCategoryItem naviCategoryItem = items.get(position);
        holder.etaText.setText(naviCategoryItem.getTitle());
        // With showAction the next arrow is shown; without it the arrow is removed from the layout
        // with GONE.
        if (showAction) {
            holder.nextIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nextIcon.setVisibility(View.GONE);
            holder.etaText.setText(naviCategoryItem.getTitle());
        }
        // position is captured when the row is bound and reported to the listener unchanged.
        // showAction picks the call: selection when true, removal when false.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (showAction) {
                    listener.onItemSelected(position);
                } else {
                    listener.onItemRemoved(position);
                }
            }
        });

        // The icon URL is the server base URL, then a fixed port and path, then the title's
        // letters and ".PNG". The placeholder image shows while loading, for an empty URI and on
        // failure.
        final String getIconOfTitle = naviCategoryItem.getTitle().replaceAll(nonLetterRegex, "");
       String iconString =  ServerUtils.getBaseUrl();
        imageLoader.displayImage(iconString + ":8082/mnt/utilsfs/kconnect/navigationapps/" + getIconOfTitle + ".PNG",
                holder.sourceIcon, imageOptions);

    }

    public NearbyHolder createItemView(final ViewGroup root, final int viewType) {
        final View row = LayoutInflater.from(root.getContext())
                .inflate(R.layout.lay_navi_nearby_adapter, root, false);
        // Runs on every row creation. It initialises the shared image loader with the default
        // configuration and rebuilds options that cache images in memory and scale them exactly to
        // the target view.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        final com.nostra13.universalimageloader.core.ImageLoaderConfiguration conf = com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(
                HondaRemoteApplication.getAppContext());
        imageLoader.init(conf);
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder_empty)
                .showImageForEmptyUri(R.drawable.placeholder_empty)
                .showImageOnFail(R.drawable.placeholder_empty)
                .cacheInMemory(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
        return new NearbyHolder(row);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, which is held by reference.
        return items.size();
    }

    /**
     * Holds the four row views, looked up once per inflated row, so binding does not search the
     * row again.
     */
    public class NearbyHolder extends RecyclerView.ViewHolder {
        RelativeLayout rowLayout;
        ImageView nextIcon;
        TextView etaText;
        ImageView sourceIcon;
        public NearbyHolder(final View view) {
            super(view);
            rowLayout = (RelativeLayout) view.findViewById(R.id.lay_rl);
            nextIcon = (ImageView) view.findViewById(R.id.img_next);
            etaText = (TextView) view.findViewById(R.id.tv_eta_view);
            sourceIcon = (ImageView) view.findViewById(R.id.navi_source);
        }
    }
}
