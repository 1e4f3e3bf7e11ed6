/*
 * Shows an info web page whose URL comes from server settings. onCreateView builds a map from page
 * title to settings key, then loads at once if settings are already held, or else asks a headless
 * network fragment through m_communication; the answer arrives in onActivityResult under
 * TYPE_GET_SETTINGS. The WebViewClient keeps only links listed in the settings inside the view and
 * opens all others externally. Load errors set mErrorDetected so the failed page stays hidden, and
 * the snackbar's retry repeats the settings request rather than reloading the page.
 */
package com.oblalin.ulf.info.websites;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.Utils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.Map;

public class InfoItemWebFragment extends Fragment {

    public static String TAG = "InfoItemWebFragment";
    /**
     * Filled by initHashMap; maps a shown title to its key in the settings link map.
     */
    private Map<String, String> mUrlKeyMap;
    private Communication m_communication;
    private View mRootView;
    private TouchyWebView mWebView;
    private ProgressWheel mProgress;
    private String m_title;
    /**
     * Set by onReceivedError and cleared in onPageFinished, so it covers only the load that
     * failed.
     */
    private boolean mErrorDetected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies how to create the settings network fragment and how to find an existing one in
        // the activity's fragment manager by its tag.
        m_communication = new Communication(this) {
            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new InfoItemWebNetworkFragment();
            }

            @Override
            public String getNetworkFragmentTag() {
                return InfoItemWebNetworkFragment.TAG;
            }

            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String fragmentTag) {
                return (InfoItemWebNetworkFragment)InfoItemWebFragment.this.getActivity().getSupportFragmentManager()
                        .findFragmentByTag(fragmentTag);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initHashMap();
        mRootView = inflater.inflate(R.layout.fragment_infowebview, container, false);
        mProgress = (ProgressWheel)mRootView.findViewById(R.id.progressbar);
        mWebView = (TouchyWebView)mRootView.findViewById(R.id.info_web_view);

        WebSettings ws = mWebView.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL stays in the WebView only if it exactly equals one of the settings link
                // values; any other, such as a link clicked inside a page, goes to an ACTION_VIEW
                // intent, and returning true stops the WebView from loading it itself.
                boolean confidential = ApplicationState.getSettings().getLinkForInfoPage().containsValue(url);
                if(!confidential){
                    Intent i = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A load that reported an error keeps the web view hidden; the flag is then reset
                // so the next finished load is shown.
                if(!mErrorDetected) {
                    makeWebViewVisible(true);
                }
                mErrorDetected = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mProgress.setVisibility(View.GONE);
                mWebView.setVisibility(View.INVISIBLE);
                mErrorDetected = true;
                Utils.showSnackbar(getString(R.string.network_error), getString(R.string.retry_action_error),
                        InfoItemWebFragment.this.getActivity(), onSnackbarActionClicked());
            }
        });

        m_title = getArguments().getString(getString(R.string.info_webview_title));
        // The progress wheel shows until a page finishes or an error hides it.
        makeWebViewVisible(false);
        if(ApplicationState.areSettingsLoaded()) {
            showWebView();
        } else {
            sendSettingsRequest();
        }

        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == InfoItemWebNetworkFragment.TYPE_GET_SETTINGS) {
            // Only SETTINGS_LOADED leads to a page load. RESULT_OK and unknown codes offer a retry
            // with different messages, and an unauthorized token only shows a toast.
            if(resultCode == InfoItemWebNetworkFragment.SETTINGS_LOADED) {
                showWebView();
            } else if(resultCode == Activity.RESULT_OK) {
                mProgress.setVisibility(View.GONE);
                mWebView.setVisibility(View.INVISIBLE);
                Utils.showSnackbar(getString(R.string.network_error), getString(R.string.retry_action_error),
                        InfoItemWebFragment.this.getActivity(), onSnackbarActionClicked());
            } else if(resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
                Utils.showToastConfigurationIsNotUpdated(getActivity());
            } else {
                mProgress.setVisibility(View.GONE);
                mWebView.setVisibility(View.INVISIBLE);
                Utils.showSnackbar(getString(R.string.unknown_message_error), getString(R.string.retry_action_error),
                        InfoItemWebFragment.this.getActivity(), onSnackbarActionClicked());
            }
        } else {
            // Results from any other request just reveal the web view.
            makeWebViewVisible(true);
        }
    }

    /**
     * Retry asks for the settings again, so a success flows back through onActivityResult into
     * showWebView.
     */
    public ActionClickListener onSnackbarActionClicked() {
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                sendSettingsRequest();
            }
        };
    }

    private void showWebView() {
        Map<String, String> urlMap = ApplicationState.getSettings()
                .getLinkForInfoPage();
        String url;
        // The about-app title uses a fixed URL from resources; every other title goes title, then
        // key, then URL, e.g. the AGB title maps to info_urlkey_agb, whose value in the link map
        // is loaded.
        if(!m_title.equals(getString(R.string.info_about_this_app))) {
            String key = mUrlKeyMap.get(m_title);
            url = urlMap.get(key);
        } else {
            url = getString(R.string.info_app_info_url);
        }

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // When no URL is found nothing is loaded and the progress wheel stays visible.
        if (url != null){
            mWebView.loadUrl(url);
        }
    }

    /**
     * Exactly one of the web view and the progress wheel is visible after each call.
     */
    private void makeWebViewVisible(boolean visible) {
        if(visible) {
            mWebView.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
        } else {
            mWebView.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    private void sendSettingsRequest() {
        makeWebViewVisible(false);
        m_communication.sendRequestWithCode(InfoItemWebNetworkFragment.TYPE_GET_SETTINGS, null);
    }

    /**
     * Keys are localized display strings, so lookups match only titles built from these same
     * resources.
     */
    private void initHashMap(){
        mUrlKeyMap = new HashMap<String, String>();
        mUrlKeyMap.put(getString(R.string.info_the_ulf_project), getString(R.string.info_urlkey_project_info));
        mUrlKeyMap.put(getString(R.string.info_how_does_it_work), getString(R.string.info_urlkey_howTo));
        mUrlKeyMap.put(getString(R.string.info_what_to_do_if), getString(R.string.info_urlkey_faq));
        mUrlKeyMap.put(getString(R.string.info_supporter), getString(R.string.info_urlkey_partner));
        mUrlKeyMap.put(getString(R.string.info_donation), getString(R.string.info_urlkey_donation));
        mUrlKeyMap.put(getString(R.string.info_agb), getString(R.string.info_urlkey_agb));
    }
}
