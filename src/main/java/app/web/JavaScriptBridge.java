package app.web;

import android.webkit.JavascriptInterface;

import com.pelrira.fenipaurashava.MainActivity;

/**
 * Native bridge called from the web page's JavaScript. Methods annotated with
 * {@link JavascriptInterface} run on a background WebView thread, so {@link #print} hops to the
 * main thread.
 */
public final class JavaScriptBridge {

    public final MainActivity activity;

    public JavaScriptBridge(MainActivity activity) {
        this.activity = activity;
    }

    /** Hands the given value to the UI thread for printing. */
    @JavascriptInterface
    public void print(String url) {
        activity.runOnUiThread(new PagePrinter(this, url));
    }

    /** Records whether the current touch may start a pull-to-refresh (1) or not (2). */
    @JavascriptInterface
    public void touchStarted(boolean atScrollTop) {
        activity.touchGuardState = atScrollTop ? 1 : 2;
    }

    /**
     * Fixed version string handed to the page; it matches the one in the UpdateChecker user agent,
     * so change both together.
     */
    @JavascriptInterface
    public String version() {
        return "1.0.1";
    }
}
