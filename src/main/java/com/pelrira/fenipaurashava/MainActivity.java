/*
 * Hosts the portal site in a WebView and wires that view to the rest of the app. onCreate installs
 * the splash screen, edge-to-edge bars, pull-to-refresh, WebView settings, the page bridge and
 * clients, and back handling. It then restores the saved page or loads an allowed deep link or the
 * start page, and finally starts an update check at most once per 12 hours. The touch fields are
 * written by dispatchTouchEvent and read by the refresh gesture and the bridge. Static helpers
 * check URLs against the single allowed host, convert digits to Bengali, and compare version
 * strings.
 */
package com.pelrira.fenipaurashava;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import app.web.DownloadStarter;
import app.web.FileChooserResultHandler;
import app.web.JavaScriptBridge;
import app.web.MainWebChromeClient;
import app.web.MainWebViewClient;
import app.web.UpdateChecker;
import app.web.WindowInsetsApplier;

import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * WebView shell for the portal site.
 */
public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAGS = 0;

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public LinearProgressIndicator progressIndicator;
    /**
     * Pending file-chooser callback from the page; onDestroy answers it with null if it is still
     * set.
     */
    public ValueCallback<Uri[]> fileCallback;

    public View statusScreen;
    /**
     * Set true when a saved WebView state is restored in onCreate.
     */
    public boolean firstLoadDone = false;

    public Uri pendingUri;
    public Typeface appTypeface;
    public ActivityResultLauncher<Intent> activityLauncher;
    public int gestureState = 1;
    public long lastEventMillis = 0;
    public boolean loadFailed = false;
    public boolean touching;
    public long touchDownTime;
    /**
     * Volatile so a write from a thread other than the UI thread is seen by the refresh callback;
     * reset to 0 on every new touch.
     */
    public volatile int touchGuardState = 0;
    public long createdAtMillis;

    /**
     * Tracks each new gesture before normal dispatch: ACTION_DOWN resets both gesture states and
     * records the down time, and other actions pass straight through.
     */
    @Override
    public final boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchGuardState = 0;
                gestureState = 0;
                touchDownTime = ev.getEventTime();

                // touching is true only while ACTION_DOWN is being dispatched synchronously to the
                // views; the finally block clears it even if dispatch throws.
                touching = true;

                try {
                    return super.dispatchTouchEvent(ev);
                } finally {
                    touching = false;
                }

            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedState);
        // Uptime base, the same clock as MotionEvent.getEventTime, so creation and touch times can
        // be compared.
        createdAtMillis = SystemClock.uptimeMillis();
        // Keep the splash screen up while the first page is still loading, for at most 2.5 s.
        splashScreen.setKeepOnScreenCondition(new FileChooserResultHandler(this));

        // Light status bar icons on a transparent bar; brand-coloured navigation bar.
        int brandDark = ContextCompat.getColor(this, R.color.brand_dark);
        EdgeToEdge.enable(this, SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.light(brandDark, brandDark));

        setContentView(R.layout.activity_main);

        appTypeface = ResourcesCompat.getFont(this, R.font.solaimanlipi);

        webView = findViewById(R.id.webview);
        swipeRefresh = findViewById(R.id.swipe);
        progressIndicator = findViewById(R.id.progress);
        statusScreen = findViewById(R.id.status_screen);

        View root = findViewById(R.id.root);
        View statusBarBg = findViewById(R.id.status_bar_bg);
        View navBarBg = findViewById(R.id.nav_bar_bg);
        View content = findViewById(R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(root, new WindowInsetsApplier(statusBarBg, navBarBg, content));

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.brand));
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.WHITE);
        // Only start a refresh when the page itself is scrolled to the top and the page's touch
        // guard allowed this touch (JavaScriptBridge.touchStarted).
        swipeRefresh.setOnChildScrollUpCallback((parent, child) -> webView.getScrollY() > 0 || touchGuardState == 2);
        // Both the swipe gesture and the retry button go through retryLoad, so they share its
        // blank-page handling.
        swipeRefresh.setOnRefreshListener(() -> retryLoad());

        findViewById(R.id.retry).setOnClickListener(v -> retryLoad());

        ((TextView) findViewById(R.id.status_host)).setText("portal.example");

        // Hands the picked files, or the camera photo, back to the page's pending file chooser.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(false);
        // Keeps the default WebView user agent and appends the app marker, so the page sees a
        // normal browser plus the app token.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " FPIDMSApp/1.0.1 (Android)");

        WebView.setWebContentsDebuggingEnabled(false);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Cookies from the site itself are kept, but third-party cookies are refused for this
        // WebView.
        cm.setAcceptThirdPartyCookies(webView, false);

        webView.addJavascriptInterface(new JavaScriptBridge(this), "FPApp");
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new MainWebChromeClient(this));
        webView.setDownloadListener(new DownloadStarter(this));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back walks the WebView history first and only closes the activity once there is
                // no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // restoreState returns null when the bundle holds no usable WebView state; in that case
        // the start page is loaded instead.
        if (savedState != null && webView.restoreState(savedState) != null) {
            firstLoadDone = true;
        } else {
            // Open an allowed link from the launching intent, otherwise the start page.
            Intent launch = getIntent();
            Uri startUri = (launch != null) ? launch.getData() : null;
            webView.loadUrl((startUri != null && isAllowedUrl(startUri))? startUri.toString() : "https://portal.example/?source=app");
        }

        SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
        final long now = System.currentTimeMillis();
        // 12 hours is 43,200,000 ms. A missing key reads as 0, so the first run always checks. If
        // the clock has moved back, the difference is negative and the check is skipped.
        if (now - prefs.getLong("last_update_check", 0) < (12L * 60 * 60 * 1000)) return;

        // Bound to the main looper, so anything the checker posts through it runs on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new UpdateChecker(this, prefs, now, handler));
        // The worker thread ends once the check has run.
        executor.shutdown();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle state) {
        super.onSaveInstanceState(state);
        // Pairs with restoreState in onCreate, so the page history survives activity recreation.
        webView.saveState(state);
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public final void onPause() {
        // Flush pending cookie writes.
        webView.onPause();
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        if (fileCallback != null) {
            // Passing null tells the page's file input that the pick was cancelled, so it is not
            // left waiting after the activity is gone.
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Handle a deep link delivered while the activity is already open.
        Uri uri = intent.getData();
        if (uri != null && isAllowedUrl(uri)) {
            // Hides the error screen first so it does not cover the newly loaded page.
            statusScreen.setVisibility(View.GONE);
            webView.loadUrl(uri.toString());
        }
    }

    public final void openExternalUri(Uri uri) {
        // intent:// links are parsed and limited to browsable targets; other links open with ACTION_VIEW.
        try {
            Intent intent;
            if ("intent".equalsIgnoreCase(uri.getScheme())) {
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing component and selector means the parsed intent
                // resolves only by action and data among activities that accept browsable links,
                // never to a component named in the link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            startActivity(intent);
        } catch (ActivityNotFoundException noHandler) {
            showSnackbar(getString(R.string.no_app_for_link));
        } catch (URISyntaxException ignored) {
            showSnackbar(getString(R.string.no_app_for_link));
        }
    }

    public final void retryLoad() {
        // Reload a real page; a data: or blank page is replaced by the start page.
        statusScreen.setVisibility(View.GONE);
        final String current = webView.getUrl();
        // getUrl is null before any page has loaded; that case and blank or data: pages get the
        // site root instead of a reload that would bring back the same empty content.
        if (current == null || current.startsWith("data:") || current.equals("about:blank")) {
            webView.loadUrl("https://portal.example/");
        } else {
            webView.reload();
        }
    }

    public final void showSnackbar(String message) {
        View anchor = findViewById(R.id.content);
        final Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
        // Anchoring to the navigation bar background keeps the snackbar above the coloured bar
        // drawn under the system navigation.
        snackbar.setAnchorView(R.id.nav_bar_bg);

        // Apply font to the snackbar text
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        if (tv != null && appTypeface != null) tv.setTypeface(appTypeface);

        snackbar.show();
    }

    /** Replaces ASCII digits with Bengali digits. */
    public static String toBengaliDigits(String en) {
        final String bn = "\u09e6\u09e7\u09e8\u09e9\u09ea\u09eb\u09ec\u09ed\u09ee\u09ef";
        StringBuilder sb = new StringBuilder();
        char[] arr = en.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            // Each ASCII digit indexes the ten-character table by its offset from '0'; for example
            // "Page 12" becomes "Page ১২", and all other characters are copied unchanged.
            if (arr[i] >= '0' && arr[i] <= '9') sb.append(bn.charAt(arr[i] - '0'));
            else sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * Allow only the site's own host over http(s).
     */
    public static boolean isAllowedUrl(Uri uri) {
        String scheme = (uri.getScheme() == null)? "": uri.getScheme().toLowerCase();
        return (scheme.equals("https") || scheme.equals("http")) && "portal.example".equalsIgnoreCase(uri.getHost());
    }

    /** True if the given version is newer than this build's 1.0.1. */
    public static boolean isVersionNewer(String remote) {
        String[] rv = parseVersionParts(remote), lv = parseVersionParts("1.0.1");
        for (int i = 0; i < Math.max(rv.length, lv.length); i++) {
            int r = 0, l = 0;
            // A part too large for an int makes parseInt throw NumberFormatException, which
            // propagates to the caller.
            if (i < rv.length && !rv[i].isEmpty()) r = Integer.parseInt(rv[i]);
            if (i < lv.length && !lv[i].isEmpty()) l = Integer.parseInt(lv[i]);
            if (r != l) return r > l;
        }
        return false;
    }

    /** Keeps digits (as ASCII) and dots, then splits on the dots. */
    public static String[] parseVersionParts(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Character.digit also accepts digits from other scripts and forDigit turns them into
            // ASCII, so "v১.২" becomes "1.2".
            int digit = Character.digit(c, 10);
            if (digit >= 0) sb.append(Character.forDigit(digit, 10));
            else if (c == '.') sb.append(c);
        }
        // split drops trailing empty strings but keeps inner ones: "1..2" gives ["1", "", "2"] and
        // an input with no digits gives [""], and isVersionNewer counts those empty parts as 0.
        return sb.toString().split("\\.");
    }
}
