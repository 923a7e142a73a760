/*
 * Shows the dashboard tiles and reports taps to the host as page numbers. The feature set picks
 * the layout and decides whether a navi tile is wired; it is saved under "features", so a
 * re-created fragment gets it back in onCreate. Each tap is forwarded only while the connection
 * monitor reports enabled.
 */
package device.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.acura.cv.cabincontrol.R;

import app.remote.AppServiceLocator;
import app.audio.BullymodeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DashboardFragment extends Fragment {

    private View rootView;
    private DashboardListener listener;
    private BullymodeManager presenter;

    private Set<Integer> supportedFeatures;

    /**
     * Used when the framework re-creates the fragment; supportedFeatures stays null until onCreate
     * reads it from the saved state.
     */
    public DashboardFragment() {

    }

    public DashboardFragment(Set<Integer> features) {
        super();
        this.supportedFeatures = features;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A set passed to the constructor wins; only a null set is filled from the bundle.
        if (supportedFeatures == null && savedInstanceState != null)
            supportedFeatures = new HashSet<>(savedInstanceState.getIntegerArrayList("features"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The set is copied into an ArrayList because Bundle stores integer lists, not sets.
        outState.putIntegerArrayList("features", new ArrayList<>(supportedFeatures));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DashboardListener; otherwise this cast throws
        // ClassCastException.
        this.listener = (DashboardListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppServiceLocator locator = AppServiceLocator.getInstance();
        presenter = locator.getConnectionMonitor();

        // Feature 64 selects lay_dashboard, which gets a navi tile below; without it,
        // lay_nonavi_dashboard is used.
        int layout = supportedFeatures.contains(64)?R.layout.lay_dashboard:R.layout.lay_nonavi_dashboard;
        rootView = inflater.inflate(layout, container, false);

        RelativeLayout laySp = (RelativeLayout) rootView.findViewById(R.id.lay_sp);
        laySp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps while the monitor is disabled are ignored. lay_sp reports page 0, rl_hvac
                // 2, lay_audio 1 and rl_navi 3.
                if (presenter.isEnabled()) {
                    listener.onValueChanged(0);
                }
            }
        });

        RelativeLayout layHvac = (RelativeLayout) rootView.findViewById(R.id.rl_hvac);
        layHvac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.isEnabled()) {
                    listener.onValueChanged(2);
                }
            }
        });

        RelativeLayout layAudio = (RelativeLayout) rootView.findViewById(R.id.lay_audio);
        layAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (presenter.isEnabled()) {
                    listener.onValueChanged(1);
                }
            }
        });

        if(supportedFeatures.contains(64)) {
            RelativeLayout laynavi = (RelativeLayout) rootView.findViewById(R.id.rl_navi);
            laynavi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (presenter.isEnabled()) {
                        listener.onValueChanged(3);
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Implemented by the host activity, which receives the page number of the tapped tile.
     */
    public interface DashboardListener {
        public void onValueChanged(int page);
    }
}
