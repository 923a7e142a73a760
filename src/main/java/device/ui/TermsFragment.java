/*
 * Shows the terms and conditions from a bundled HTML asset, picked by device language, with a back
 * bar and an optional accept bar. The host calls configure before the view exists. onCreateView
 * then hides the accept bar unless isAcceptVisible is set, and both bars call the host's
 * onBackPressed. Accept then calls listener.onAccept, and onDestroy calls listener.onBack whenever
 * a listener is set. Only the flag is saved, so after a rebuild the host activity becomes the
 * listener.
 */
package device.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import java.util.Locale;

import utils.CommonUtils;

/**
 * configure must be called before the view is created. onCreateView reads isAcceptVisible, and the
 * accept click calls listener. Both are kept when the system rebuilds the fragment.
 */
public class TermsFragment extends Fragment {
    /**
     * Package-private and false by default, so the accept bar is hidden unless configure sets it.
     */
    boolean isAcceptVisible;
    private Activity hostActivity;
    private TextView backText, acceptText;
    private TextView titleText;
    private TermsListener listener;

    public TermsFragment() {

    }

    /**
     * Uses hostActivity and the three text views, so it only works after onCreateView has bound
     * them. Each call loads the font assets again.
     */
    public void applyFonts() {
        Typeface robotoRegular = Typeface.createFromAsset(hostActivity.getAssets(),
                "fonts/Roboto-Regular.ttf");
        backText.setTypeface(robotoRegular);
        acceptText.setTypeface(robotoRegular);
        Typeface robotoMedium = Typeface.createFromAsset(hostActivity.getAssets(),
                "fonts/Roboto-Medium.ttf");
        titleText.setTypeface(robotoMedium);
    }

    public void configure(boolean isAcceptVisible, TermsListener listener) {
        this.isAcceptVisible = isAcceptVisible;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system: the accept bar comes back, and with it the host as the listener.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isAcceptVisible")) {
            // The host must implement TermsListener, or this cast throws. Only a saved true
            // restores the state; a saved false leaves listener null.
            configure(true, (TermsListener) getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAcceptVisible", isAcceptVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        hostActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_terms_and_condition, null);
        // English is the fallback. Only "fr" and "es" select a localized file, so for example "de"
        // still loads TermsAndCondition_en.html.
        String fileName = "TermsAndCondition_en.html";
        String currentLangauge = Locale.getDefault().getLanguage();

        WebView htcWebView = (WebView) view.findViewById(R.id.webViewtermsAndCondition);
        htcWebView.getSettings().setDatabaseEnabled(false);
        htcWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps the WebView on the terms page. tel: links
                // open the dialer only on devices with telephony, and all other links do nothing.
                if (url != null) {
                    if (url.indexOf("tel:") > -1 && CommonUtils.hasTelephony(getActivity())) {
                        startActivity(new Intent(Intent.ACTION_DIAL,  Uri.parse(url)));
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });

        if (currentLangauge != null && (currentLangauge.equals("fr") || currentLangauge.equals("es"))) {
            fileName = "TermsAndCondition" + "_" + currentLangauge + ".html";
        }
        htcWebView.loadUrl("file:///android_asset/" + fileName);

        // An empty listener makes the root clickable, so taps stop here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disable background click

            }
        });

        backText = (TextView) view.findViewById(R.id.tvActionBack);
        acceptText = (TextView) view.findViewById(R.id.tvAccept);
        titleText = (TextView) view.findViewById(R.id.tvActionbarTitle);
        RelativeLayout bottomBar = (RelativeLayout) view.findViewById(R.id.rlBottomBar);

        RelativeLayout rlAccept = (RelativeLayout) view.findViewById(R.id.rlAccept);
        rlAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back press comes before onAccept. With a listener set, onDestroy also calls
                // onBack, so onBack can follow an accept.
                hostActivity.onBackPressed();
                listener.onAccept();
            }
        });

        RelativeLayout rlActionBack = (RelativeLayout) view.findViewById(R.id.rlActionBack);
        rlActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onBackPressed();

            }
        });

        ActionBarController.setStatusBarColor(hostActivity, R.color.bg_audio_actionbar);
        applyFonts();

        // Only the bottom accept bar is hidden; the back bar stays in either case.
        if (isAcceptVisible == false) {
            bottomBar.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every way out, accept included, and is skipped when no listener was ever set.
        if (listener != null) {
            listener.onBack();
        }
    }

    public interface TermsListener {
        void onAccept();

        void onBack();
    }
}
