package app.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelrira.fenipaurashava.MainActivity;
import com.pelrira.fenipaurashava.R;

/**
 * Keeps navigation to allowed URLs in the web view, hands other URLs off, and switches between
 * the loading bar, the page and the error state.
 */
public final class MainWebViewClient extends WebViewClient {

    // Reports on each single-finger touch whether pull-to-refresh may start: not when a fixed
    // element or an inner scroll container that is scrolled or blocks overscroll is under the finger.
    private static final String TOUCH_GUARD_SCRIPT = "(function () {if (document.__fpTouchGuard || !window.FPApp || !window.FPApp.touchStarted) return;document.__fpTouchGuard = true;document.addEventListener('touchstart', function (e) {  if (e.touches.length !== 1) return;  var refresh = true;  for (var el = e.target; el && el.nodeType === 1 && el !== document.documentElement; el = el.parentNode) {    var s = getComputedStyle(el);    if (s.position === 'fixed' || (/^(auto|scroll|overlay)$/.test(s.overflowY)        && el.scrollHeight > el.clientHeight        && (el.scrollTop > 0 || /^(contain|none)$/.test(s.overscrollBehaviorY)))) {      refresh = false;      break;    }  }  window.FPApp.touchStarted(refresh);}, {capture: true, passive: true});})();";

    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // The form is never posted again; the current URL is reloaded with a plain GET instead,
        // and the refresh spinner is stopped.
        dontResend.sendToTarget();
        activity.swipeRefresh.setRefreshing(false);
        String url = view.getUrl();
        if (url != null) {
            view.loadUrl(url);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.swipeRefresh.setRefreshing(false);
        activity.progressIndicator.setVisibility(View.GONE);
        // loadFailed is set by onReceivedError, so a failed load that still finishes keeps its
        // error screen.
        if (!activity.loadFailed) {
            activity.statusScreen.setVisibility(View.GONE);
        }
        // Marks the first load as done, which ends the window checked by
        // FileChooserResultHandler.shouldKeepOnScreen.
        activity.firstLoadDone = true;
        // Writes cookies to persistent storage now rather than waiting for the periodic sync, so
        // the session survives the app being killed.
        CookieManager.getInstance().flush();
        // Injected again once the document is complete; the script's __fpTouchGuard flag stops a
        // second listener from being added.
        view.evaluateJavascript(TOUCH_GUARD_SCRIPT, null);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A new load clears the error flag, so its own finish can hide the status screen.
        activity.loadFailed = false;
        activity.progressIndicator.setVisibility(View.VISIBLE);
        // Also injected at start so touches are guarded as early as possible; the repeat at finish
        // covers a document that was not ready yet.
        view.evaluateJavascript(TOUCH_GUARD_SCRIPT, null);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed subresources such as images or scripts leave the page as it is.
        if (!request.isForMainFrame()) {
            return;
        }
        activity.loadFailed = true;
        int errorCode = error.getErrorCode();
        // Only lookup, connect and timeout failures count as offline; every other error shows the
        // generic message.
        boolean offline = errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_TIMEOUT;
        ((TextView) activity.findViewById(R.id.status_title))
                .setText(offline ? R.string.offline_title : R.string.error_title);
        ((TextView) activity.findViewById(R.id.status_message))
                .setText(offline ? R.string.offline_message : R.string.error_message);
        activity.findViewById(R.id.status_badge).setVisibility(offline ? View.VISIBLE : View.GONE);
        activity.statusScreen.setVisibility(View.VISIBLE);
        activity.progressIndicator.setVisibility(View.GONE);
        activity.swipeRefresh.setRefreshing(false);
        // An error also ends the first load.
        activity.firstLoadDone = true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // false lets the web view load the URL itself; other URLs are handed off and this load is
        // cancelled.
        if (MainActivity.isAllowedUrl(uri)) {
            return false;
        }
        activity.openExternalUri(uri);
        return true;
    }
}
