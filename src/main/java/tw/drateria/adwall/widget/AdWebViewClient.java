/*
 * Drives an ad WebView for a MissionWidget, deciding on each navigation whether to jump to a
 * market page, hand the URL to an outside browser, queue an APK download, or let the WebView load
 * it. The callbacks share the owner's flags pageIdle, userNavigated and redirected. onPageStarted
 * clears pageIdle and onPageFinished sets it. shouldOverrideUrlLoading marks userNavigated when a
 * new load arrives before the previous page settled. Once set by a hand-off, redirected stops
 * later redirects and hand-offs. A page that finishes with no redirect and no navigation leads to
 * a dialog offering to open it in an in-app web view.
 */
package tw.drateria.adwall.widget;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Pattern;

import tw.drateria.adwall.util.AppUtil;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.Logger;

/**
 * WebViewClient that intercepts market redirects, browser launches, and APK downloads.
 */
class AdWebViewClient extends WebViewClient {
    final MissionWidget owner;

    AdWebViewClient(MissionWidget widget) {
        this.owner = widget;
    }

    /**
     * Shared by onPageStarted and shouldOverrideUrlLoading. It stops the load and sets redirected
     * so no later callback redirects again. It then shows a dialog whose confirm button opens
     * marketUrl rather than the page url.
     */
    private void handleMarketRedirect(WebView view, String url, String marketUrl) {
        owner.actionButton.hide();
        owner.updateInfo();
        owner.updateButton();
        Logger.log(" marketRedirectSucc : " + url);
        view.stopLoading();
        owner.redirected = true;
        owner.dialog = DialogUtil.show(owner.getActivity(), owner.dialog, owner.title, owner.message,
                new MarketRedirectClickListener(this, marketUrl));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (owner.getActivity().isFinishing()) {
            return;
        }
        // pageIdle is set only when no navigation happened during this load; otherwise this finish
        // is one step in a chain of loads.
        if (!owner.userNavigated) {
            owner.pageIdle = true;
        }
        // Reached when the page loaded and stayed without any redirect or navigation, so the user
        // is offered the in-app web view. Otherwise userNavigated is cleared so the next finish is
        // judged afresh.
        if (owner.pageIdle && !owner.userNavigated && !owner.redirected) {
            owner.actionButton.hide();
            Logger.log("marketRedirectFail : " + url);
            WebOpenClickListener listener = new WebOpenClickListener(this, url);
            owner.dialog = DialogUtil.show(owner.getActivity(), owner.dialog, owner.title, owner.message, listener);
        } else {
            owner.userNavigated = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (owner.getActivity().isFinishing()) {
            return;
        }
        // Cleared here and set again in onPageFinished, so shouldOverrideUrlLoading can tell that
        // a new URL arrived while a page was still loading.
        owner.pageIdle = false;
        Logger.debug("onPageStarted: " + url);
        // Market URLs are checked here as well as in shouldOverrideUrlLoading, so a load that
        // starts without passing through the override is still redirected.
        if (!owner.redirected) {
            String marketUrl = AppUtil.findMarketUrl(url);
            if (marketUrl != null) {
                handleMarketRedirect(view, url, marketUrl);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (owner.getActivity().isFinishing()) {
            return;
        }
        owner.actionButton.hide();
        owner.updateInfo();
        owner.updateButton();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the load when there is no owner or the host activity is
        // finishing.
        if (owner == null || owner.getActivity().isFinishing()) {
            return true;
        }
        Logger.log("shouldOverrideUrlLoading: " + url, true);
        // A new URL before the previous page finished counts as a navigation, which suppresses the
        // fallback dialog in onPageFinished.
        if (!owner.pageIdle) {
            owner.userNavigated = true;
        }
        owner.pageIdle = false;
        // After any hand-off, every further load is swallowed.
        if (owner.redirected) {
            return true;
        }

        String marketUrl = AppUtil.findMarketUrl(url);
        if (marketUrl != null) {
            handleMarketRedirect(view, url, marketUrl);
            return true;
        }

        // Tries the stock browser component first. If starting it throws, for example because that
        // component is absent, it falls back to any activity that handles ACTION_VIEW.
        if (url.indexOf("browser=1") >= 0) {
            Uri uri = Uri.parse(url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                owner.getActivity().startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                owner.getActivity().startActivity(intent);
            }
            owner.redirected = true;
            owner.actionButton.hide();
            return true;
        }

        if (Pattern.matches(".*(_apk=1|\\.apk|(\\.apk\\?.*))$", url)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle(owner.mission.title);
            // Files go under the public external directory at <package
            // name>/download/<missionId>_<timestamp>.apk, so repeated downloads for one mission
            // get distinct names.
            String destPath = owner.getContext().getPackageName() + File.separator + "download";
            request.setDestinationInExternalPublicDir(destPath,
                    owner.mission.missionId + "_" + AppUtil.getTimeStamp() + ".apk");
            request.setVisibleInDownloadsUi(true);
            ((DownloadManager) owner.getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            owner.redirected = true;
            owner.actionButton.hide();
            Toast.makeText(owner.getContext(), "下載中...", Toast.LENGTH_SHORT).show();
            return true;
        }

        // False lets the WebView load every other URL itself.
        return false;
    }
}
