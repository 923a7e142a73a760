package hmi.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import velvevik.PhoneNumber;

import java.util.List;

/**
 * Adapter which is used to display list of phone numbers
 */

public class PhoneNumberAdapter extends RecyclerView.Adapter {

    /**
     * The list is held by reference and must not be null. Changes to it show only after the
     * adapter is notified.
     */
    private List<PhoneNumber> numbers;

    public PhoneNumberAdapter(final List<PhoneNumber> nums) {
        this.numbers = nums;
    }

    /**
     * To get the count of number list
     * @return - number of phone numbers
     */
    @Override
    public int getItemCount() {
        return numbers.size();
    }

    /**
     * To create the ViewHolder for each item in phone number list
     * @param parent : ViewGroup in which the view is going to be added
     * @param viewType : view type of the new view
     * @return - the holder for the items to display
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createItemView(parent, viewType);

    }

    /**
     * To bind the data with the create view holder
     * @param holder : created ViewHolder
     * @param position : position of the list item
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because every holder comes from createItemView.
        bindItem(((PhoneNumberHolder) holder), position);
    }

    /**
     * To bind data with new created view holder
     * @param holder : created view holder
     * @param position : position of the item in the phone number list
     */
    public void bindItem(final PhoneNumberHolder holder, final int position) {
        PhoneNumber numberValue = numbers.get(position);
        // Numbers are kept to a single line.
        holder.numberText.setMaxLines(1);
        // INVISIBLE rather than GONE keeps the arrow's space in the shared row layout.
        holder.nextIcon.setVisibility(View.INVISIBLE);
        holder.numberText.setText(numberValue.getMobileNumber());
    }

    /**
     * To create item view to display the phone number
     * @param itemView : ViewGroup in which the view is going to be added
     * @param viewType : view type of the new view
     * @return - view holder of the item view which displays the phone number
     */

    public PhoneNumberHolder createItemView(final ViewGroup itemView, final int viewType) {
        View row = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.lay_navi_browse_iteam, itemView, false);
        return new PhoneNumberHolder(row);
    }

    /**
     * Only numberText and nextIcon are used when binding.
     */
    public class PhoneNumberHolder extends RecyclerView.ViewHolder {
        TextView numberText;
        RelativeLayout rowLayout;
        ImageView nextIcon;
        TextView etaText;

        public PhoneNumberHolder(final View view) {

            super(view);
            numberText = (TextView) view.findViewById(R.id.tv_navi_browse_item);
            rowLayout = (RelativeLayout) view.findViewById(R.id.lay_item);
            nextIcon = (ImageView) view.findViewById(R.id.img_next);
            etaText = (TextView) view.findViewById(R.id.tv_eta);

        }

    }
}
