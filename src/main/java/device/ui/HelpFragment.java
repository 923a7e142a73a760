/*
 * Shows a help page in a WebView, chosen by the device language and placed under a custom action
 * bar, and lets that page open the terms screen through a JavaScript bridge. onCreateView builds
 * the page, the fallback for load errors and the bridge. onDestroyView undoes its screen changes
 * according to the host type and then notifies the optional HelpCallback set through setCallback.
 */
package device.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.analytics.ConnectionEvents;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;

import java.util.Locale;

public class HelpFragment extends Fragment {

    private Activity hostActivity;
    /**
     * Lets the owner learn when this fragment's view is torn down.
     */
    public interface HelpCallback {
        public void dismiss(); }
    private HelpCallback callback;

    public void setCallback(HelpCallback callback) {
        this.callback = callback; }

    @Nullable
    @Override public View onCreateView(LayoutInflater
                                               inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_help, null);
        // The language code picks the asset name, so a French locale, with code fr, loads
        // Help_fr.html.
        String currentLanguage = java.util.Locale.getDefault().getLanguage();
        final WebView webViewHelp = (WebView) view.findViewById(R.id.webViewHelp);
        webViewHelp.getSettings().setDatabaseEnabled(false);
        webViewHelp.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }
            public void onReceivedError(WebView _view, WebResourceRequest request, WebResourceError error) {
                Logger.logWarn("HelpFragment","Failed to load url " +_view.getUrl() );
                // Any page other than this one falls back to the English help asset when it fails
                // to load, which covers languages that have no matching Help file.
                if (_view.getUrl().equals("file:///TERMSANDCONDITION")) {
                    Log.d("HelpFragment", "Error");
                } else {
                    webViewHelp.loadUrl("file:///android_asset/Help_en.html");
                }
            }
        });
        webViewHelp.loadUrl("file:///android_asset/Help_"+currentLanguage+".html");
        // An empty listener makes the root clickable, so taps on the help screen are consumed and
        // do not reach views underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        LinearLayout barLayout  = (LinearLayout) view.findViewById(R.id.llActionbar);
        ActionBarController actionBarController = new ActionBarController(barLayout, hostActivity);
        actionBarController.hideNextButton();
        actionBarController.setTextColor(android.R.color.black);
        actionBarController.setTitle(getString(R.string.help));
        actionBarController.setBackground(R.color.white_color);
        actionBarController.setBackIcon(R.drawable.ic_action_back_light);
        ActionBarController.setStatusBarColor(hostActivity, R.color.bg_audio_actionbar);
        // called through a null reference
        ((ConnectionEvents) null).trackHelpRequested();
        webViewHelp.getSettings().setJavaScriptEnabled(true);
        // Exposed to page scripts as termsAndCondition; performClick ignores its argument and
        // stacks a TermsFragment over the help container on the back stack, so Back returns to the
        // help page.
        webViewHelp.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void performClick(String str) {
                TermsFragment tnCFragment = new TermsFragment();
                tnCFragment.configure(false,null);
                android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(R.id.flSpaceForHelpFragment, tnCFragment);
                ft.addToBackStack("TermsAndConditionFragment");
                ft.commit();
            }
        }, "termsAndCondition");
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An AuthenticationActivity host only gets its theme status bar color back; any other host
        // has the help container hidden instead.
        if(hostActivity instanceof AuthenticationActivity) {
            ActionBarController.setStatusBarColor(hostActivity, R.color.bg_app_theme);
        } else {
            View rootView = hostActivity.findViewById(R.id.flSpaceForHelpFragment);
            if(rootView != null) {                    rootView.setVisibility(View.GONE);
            }
        }
        // The callback runs after the screen is restored, so the owner sees the final state.
        if(callback != null ) {
            callback.dismiss();
        }
    }
}
