/*
 * Shows a greeting chosen from the current hour of the device clock, in a text view that fades in
 * over three seconds. getGreeting reads string resources through the activity, so it is only
 * called from onCreateView while the fragment is attached.
 */
package device.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import java.util.Calendar;

public class GreetingFragment extends Fragment {

    View rootView;

    private String getGreeting(){
        String msg = "";
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23: hours 0 to 11 give morning, 12 to 15 afternoon and 16 to
        // 23 evening, so 14:30 reads as afternoon and the empty default is not reached in that
        // range.
        int hour = c.get(Calendar.HOUR_OF_DAY);

        if(hour >= 00 && hour < 12) {
            msg = getActivity().getResources().getString(R.string.Good_Morning);
        } else if(hour >= 12 && hour < 16) {
            msg = getActivity().getResources().getString(R.string.Good_Afternoon);
        } else if(hour >= 16 && hour < 24) {
            msg = getActivity().getResources().getString(R.string.Good_Evening);
        }
        return msg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_good_afternoon, container, false);
        TextView greetingText = (TextView) rootView.findViewById(R.id.welcome_text);
        greetingText.setText(getGreeting());
        AlphaAnimation fadeIn = new AlphaAnimation( 0.0f,1.5f);
        fadeIn.setDuration(3000);
        greetingText.startAnimation(fadeIn);
        return rootView;
    }
}
