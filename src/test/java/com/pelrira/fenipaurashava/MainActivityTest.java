/*
 * Robolectric tests of MainActivity and its web clients. Each test starts from an activity already
 * set up on a main intent. It then drives the web view's shadow, the view and chrome clients, the
 * FPApp bridge and the lifecycle controller directly. It checks loaded URLs, view visibility,
 * started intents, snackbars and the answers given to the page's file requests. Helpers build
 * minimal WebResourceRequest, WebResourceError and FileChooserParams objects and answer the
 * chooser the activity starts.
 */
package com.pelrira.fenipaurashava;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.web.DownloadStarter;
import app.web.JavaScriptBridge;
import app.web.MainWebChromeClient;
import app.web.MainWebViewClient;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The URL a plain launch loads, and the fallback whenever a deep link is refused.
     */
    private static final String START = "https://portal.example/?source=app";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowWebView web;
    private WebViewClient client;
    private MainWebChromeClient chrome;
    /**
     * Every answer given to a page's file request is appended here, with null for a cancelled one,
     * so tests check both the count and the order.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private final ValueCallback<Uri[]> callback = answers::add;

    @Before
    public void launch() {
        launch(new Intent(Intent.ACTION_MAIN));
    }

    private void launch(Intent intent) {
        // setup runs create through visible. The fields are read again because each launch
        // replaces the activity, its web view and its clients.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        web = shadowOf(activity.webView);
        client = web.getWebViewClient();
        chrome = (MainWebChromeClient) web.getWebChromeClient();
    }

    private String snackbar() {
        // Idling first runs the posted snackbar show, so its text view exists when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(com.google.android.material.R.id.snackbar_text);
    }

    private boolean splashHeld() {
        // dispatchOnPreDraw returns true when a pre-draw listener cancels the draw, which is how
        // the splash is held.
        return activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // The proxy answers getUrl with the parsed URL and every other call with the mainFrame
        // flag, so it serves only getUrl and boolean getters such as isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    private static WebResourceError error(int code) {
        // An error carrying only the given code, which is what the client uses to choose offline
        // or generic texts.
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return "";
            }
        };
    }

    private static WebChromeClient.FileChooserParams params(int mode, String... acceptTypes) {
        // Only the mode and accept types vary; capture is off, and createIntent gives a plain
        // GET_CONTENT intent for any type.
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return mode;
            }

            @Override
            public String[] getAcceptTypes() {
                return acceptTypes;
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
            }
        };
    }

    /** Answers the chooser that the page's request started. */
    private Intent answerChooser(int resultCode, Intent data) {
        // The next activity started for a result is the chooser. Feeding the result back to the
        // activity acts as the user's answer, and the chooser is returned so its extras can be
        // checked.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
        return chooser.intent;
    }

    @Test
    public void launchLoadsStartPageWithBridgeAndClients() {
        // A plain launch loads START, ends the user agent with the app's suffix and version, and
        // registers the FPApp bridge, the view client and the download listener.
        assertEquals(START, web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" FPIDMSApp/1.0.1 (Android)"));
        assertTrue(web.getJavascriptInterface("FPApp") instanceof JavaScriptBridge);
        assertTrue(client instanceof MainWebViewClient);
        assertTrue(web.getDownloadListener() instanceof DownloadStarter);
    }

    @Test
    public void splashWaitsForFirstLoadAtMostTwoAndAHalfSeconds() {
        assertTrue(splashHeld());
        // The first page finishing releases the splash at once.
        client.onPageFinished(activity.webView, START);
        assertFalse(splashHeld());

        // A fresh activity whose page never finishes still releases the splash after 2500 ms of
        // main-looper time.
        launch();
        assertTrue(splashHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(splashHeld());
    }

    @Test
    public void insetsSizeBarsAndPadContent() {
        // With insets left 5, top 30, right 7 and bottom 40, the status bar background takes 30
        // and the nav bar background takes 40. The content is padded only at the sides, and its
        // top padding stays 0.
        Insets bars = Insets.of(5, 30, 7, 40);
        View root = activity.findViewById(R.id.root);
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), bars).build());
        assertEquals(30, activity.findViewById(R.id.status_bar_bg).getLayoutParams().height);
        assertEquals(40, activity.findViewById(R.id.nav_bar_bg).getLayoutParams().height);
        View content = activity.findViewById(R.id.content);
        assertEquals(5, content.getPaddingLeft());
        assertEquals(7, content.getPaddingRight());
        assertEquals(0, content.getPaddingTop());

        // With a keyboard inset of 300, the bottom bar's height becomes 300 instead of the nav
        // bar's 40.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), bars)
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build());
        assertEquals(300, activity.findViewById(R.id.nav_bar_bg).getLayoutParams().height);
    }

    @Test
    public void deepLinksOpenOnlyWhenAllowed() {
        // A VIEW link on the portal host loads as given; one on another host is refused and START
        // loads instead.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/notice/7")));
        assertEquals("https://portal.example/notice/7", web.getLastLoadedUrl());
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/notice/7")));
        assertEquals(START, web.getLastLoadedUrl());

        // With the status screen up, a link to another host leaves START as the last load. An http
        // portal link loads as given and hides the status screen.
        activity.statusScreen.setVisibility(View.VISIBLE);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/")));
        assertEquals(START, web.getLastLoadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/result")));
        assertEquals("http://portal.example/result", web.getLastLoadedUrl());
        assertEquals(View.GONE, activity.statusScreen.getVisibility());
    }

    @Test
    public void portalLinksStayAndOthersOpenOutside() throws Exception {
        // Returning false keeps a portal navigation in the web view, and no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://portal.example/a", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Other hosts return true, and the URL is handed to a VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://maps.example/x", true)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://maps.example/x"), view.getData());

        // An intent: URL is parsed and started as browsable, with its explicit component and
        // selector removed.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView,
                request("intent://scan/#Intent;scheme=zxing;component=com.scanner/.Main;end", true)));
        Intent parsed = shadowOf(activity).getNextStartedActivity();
        assertTrue(parsed.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(parsed.getComponent());
        assertNull(parsed.getSelector());

        // checkActivities(true) makes startActivity throw when nothing resolves, so the mailto
        // link ends in the no-app snackbar.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:office@portal.example", true)));
        assertEquals(activity.getString(R.string.no_app_for_link), snackbar());
    }

    @Test
    public void pageStatesDriveProgressAndStatusScreen() {
        // Page start shows the progress bar and injects the touch-guard script. A progress report
        // of 40 sets the bar to 40. Page finish hides the bar, stops the refresh spinner and hides
        // the status screen.
        client.onPageStarted(activity.webView, START, null);
        assertEquals(View.VISIBLE, activity.progressIndicator.getVisibility());
        assertTrue(web.getLastEvaluatedJavascript().contains("__fpTouchGuard"));
        chrome.onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressIndicator.getProgress());
        activity.swipeRefresh.setRefreshing(true);
        activity.statusScreen.setVisibility(View.VISIBLE);
        client.onPageFinished(activity.webView, START);
        assertEquals(View.GONE, activity.progressIndicator.getVisibility());
        assertFalse(activity.swipeRefresh.isRefreshing());
        assertEquals(View.GONE, activity.statusScreen.getVisibility());
    }

    @Test
    public void mainFrameErrorsShowOfflineOrGenericTexts() {
        // An error on a sub-resource rather than the main frame leaves the status screen hidden.
        client.onReceivedError(activity.webView, request(START + "&img", false), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.GONE, activity.statusScreen.getVisibility());

        // A host-lookup failure on the main frame shows the offline texts and the badge, and the
        // onPageFinished that follows must not hide them.
        client.onReceivedError(activity.webView, request(START, true), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.VISIBLE, activity.statusScreen.getVisibility());
        assertEquals(activity.getString(R.string.offline_title), text(R.id.status_title));
        assertEquals(activity.getString(R.string.offline_message), text(R.id.status_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_badge).getVisibility());
        client.onPageFinished(activity.webView, START);
        assertEquals(View.VISIBLE, activity.statusScreen.getVisibility());

        // Any other code, file-not-found here, switches to the generic texts and hides the badge.
        client.onReceivedError(activity.webView, request(START, true), error(WebViewClient.ERROR_FILE_NOT_FOUND));
        assertEquals(activity.getString(R.string.error_title), text(R.id.status_title));
        assertEquals(activity.getString(R.string.error_message), text(R.id.status_message));
        assertEquals(View.GONE, activity.findViewById(R.id.status_badge).getVisibility());
    }

    @Test
    public void retryReloadsOrLoadsStartPage() {
        // While a real page is shown, retry reloads it; once the page is about:blank, a pull loads
        // the portal root instead.
        web.pushEntryToHistory("https://portal.example/list");
        activity.findViewById(R.id.retry).performClick();
        assertEquals(1, web.getReloadInvocations());

        activity.webView.loadUrl("about:blank");
        // Reads SwipeRefreshLayout's private listener field so the pull handler can be called
        // without a gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.swipeRefresh, "mListener");
        pull.onRefresh();
        assertEquals("https://portal.example/", web.getLastLoadedUrl());
    }

    @Test
    public void pullStartsOnlyWhereTheTouchGuardAllows() {
        JavaScriptBridge bridge = (JavaScriptBridge) web.getJavascriptInterface("FPApp");
        // Before any report from the page, the web view counts as at its top, so a pull may start.
        // touchStarted(false) blocks pulls until the next ACTION_DOWN clears the block, and
        // touchStarted(true) allows them.
        assertFalse(activity.swipeRefresh.canChildScrollUp());
        bridge.touchStarted(false);
        assertTrue(activity.swipeRefresh.canChildScrollUp());
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(activity.swipeRefresh.canChildScrollUp());
        bridge.touchStarted(true);
        assertFalse(activity.swipeRefresh.canChildScrollUp());
        // The bridge reports the app version, 1.0.1, which the version tests below compare
        // against.
        assertEquals("1.0.1", bridge.version());
    }

    @Test
    public void formResubmissionIsNeverPostedAgain() {
        web.pushEntryToHistory("https://portal.example/form");
        List<Integer> handled = new ArrayList<>();
        // The handler records each message sent to it: 1 is the dontResend message and 2 is the
        // resend one.
        Handler handler = new Handler(Looper.getMainLooper(), message -> handled.add(message.what));
        activity.swipeRefresh.setRefreshing(true);
        client.onFormResubmission(activity.webView, Message.obtain(handler, 1), Message.obtain(handler, 2));
        shadowOf(Looper.getMainLooper()).idle();
        // Only dontResend was sent. The form URL was loaded again, and the refresh spinner was
        // stopped.
        assertEquals(List.of(1), handled);
        assertEquals("https://portal.example/form", web.getLastLoadedUrl());
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    @Test
    public void chosenFilesReachThePage() {
        Uri a = Uri.parse("content://docs/a"), b = Uri.parse("content://docs/b");
        // In multiple mode, the items of the result's ClipData reach the page in order; true means
        // the activity took the request.
        assertTrue(chrome.onShowFileChooser(activity.webView, callback,
                params(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "application/pdf")));
        Intent data = new Intent();
        data.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(a)));
        data.getClipData().addItem(new ClipData.Item(b));
        Intent chooser = answerChooser(Activity.RESULT_OK, data);
        // The chooser wraps the content intent under EXTRA_INTENT, and in this mode that intent
        // asks to allow multiple selection.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertArrayEquals(new Uri[]{a, b}, answers.get(0));

        // In single mode, the result's data URI arrives as a one-element array.
        chrome.onShowFileChooser(activity.webView, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN, ".pdf"));
        answerChooser(Activity.RESULT_OK, new Intent().setData(a));
        assertArrayEquals(new Uri[]{a}, answers.get(1));

        // A cancel answers null and clears the stored callback, so a later request starts fresh.
        chrome.onShowFileChooser(activity.webView, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN, ".pdf"));
        answerChooser(Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
        assertNull(activity.fileCallback);
    }

    @Test
    public void cameraPhotoReachesThePage() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // An image accept type makes the activity prepare a photo URI before the chooser starts.
        chrome.onShowFileChooser(activity.webView, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN, "image/*"));
        Uri photo = activity.pendingUri;
        // An OK result with no data counts as a camera shot: the prepared URI is answered and then
        // cleared. The camera intent is the first initial intent, and its EXTRA_OUTPUT is that
        // same URI.
        Intent chooser = answerChooser(Activity.RESULT_OK, null);
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(photo, camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        assertArrayEquals(new Uri[]{photo}, answers.get(0));
        assertNull(activity.pendingUri);
    }

    @Test
    public void earlierOrUnpickableFileRequestsAreCancelled() {
        // The second request answers the first with null. With no activity able to take the
        // chooser, the second request returns false and is answered null too, so nothing stays
        // pending.
        chrome.onShowFileChooser(activity.webView, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN, "text/csv"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(activity.webView, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN, "text/csv")));
        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
        assertNull(activity.fileCallback);
    }

    @Test
    public void downloadsGoToDownloadManager() {
        // The portal's stored cookie and the page's user agent must be sent as headers on the
        // download request.
        CookieManager.getInstance().setCookie("https://portal.example/", "sid=42");
        web.getDownloadListener().onDownloadStart("https://portal.example/files/7", "UA/1",
                "attachment; filename=\"report.pdf\"", "application/pdf", 100);
        // The title and file name come from the Content-Disposition filename, report.pdf, and the
        // file goes to the Download folder.
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        var request = shadowOf(shadowOf(manager).getRequest(0));
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "sid=42")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "UA/1")));
        assertEquals("application/pdf", request.getMimeType().toString());
        assertEquals("report.pdf", request.getTitle().toString());
        assertEquals(activity.getString(R.string.download_description), request.getDescription().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/report.pdf"));
        assertEquals(activity.getString(R.string.download_started, "report.pdf"), snackbar());

        // A blob: URL is not queued: the request count stays 1 and the unsupported snackbar shows.
        web.getDownloadListener().onDownloadStart("blob:https://portal.example/1", "UA/1", null, "text/csv", 1);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(activity.getString(R.string.download_unsupported), snackbar());
    }

    @Test
    public void backGoesBackInHistoryElseFinishes() {
        // Back goes back in history while the web view allows it, and finishes the activity once
        // it does not.
        web.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stateIsRestoredWithoutSplashWait() {
        web.pushEntryToHistory("https://portal.example/list");
        Bundle state = new Bundle();
        // The saved state is restored into a new activity, which marks the first load done so the
        // splash is not held.
        controller.saveInstanceState(state);
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        activity = controller.get();
        assertTrue(activity.firstLoadDone);
        assertFalse(splashHeld());
        // Restored history, and no fresh load of the start page over it.
        assertEquals("https://portal.example/list", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void lifecycleReachesWebViewAndDestroyAnswersPendingRequest() {
        // Resume and pause reach the web view. Destroying with a file request still open answers
        // it null exactly once, and then destroys the web view.
        assertTrue(web.wasOnResumeCalled());
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        chrome.onShowFileChooser(activity.webView, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN, "text/csv"));
        controller.stop().destroy();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void snackbarUsesAppFont() {
        // The snackbar's text view gets the very same typeface instance the activity holds.
        activity.showSnackbar("saved");
        assertEquals("saved", snackbar());
        assertSame(activity.appTypeface, ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getTypeface());
    }

    @Test
    public void onlyPortalHostOverHttpIsAllowed() {
        // Scheme and host compare without regard to case, and a port such as 8080 is accepted. A
        // subdomain, another scheme, or text with no scheme is refused.
        assertTrue(MainActivity.isAllowedUrl(Uri.parse("HTTP://Portal.Example:8080/x")));
        assertFalse(MainActivity.isAllowedUrl(Uri.parse("https://www.portal.example/")));
        assertFalse(MainActivity.isAllowedUrl(Uri.parse("ftp://portal.example/")));
        assertFalse(MainActivity.isAllowedUrl(Uri.parse("portal.example/x")));
    }

    @Test
    public void versionsCompareByNumberInAnyScript() {
        // Against the app's 1.0.1, "1.0.2", "1.1" and Bengali-digit "2.0" are newer; "1.0.1", "1"
        // and the empty string are not.
        assertTrue(MainActivity.isVersionNewer("1.0.2"));
        assertTrue(MainActivity.isVersionNewer("1.1"));
        assertTrue(MainActivity.isVersionNewer("\u09e8.\u09e6"));
        assertFalse(MainActivity.isVersionNewer("1.0.1"));
        assertFalse(MainActivity.isVersionNewer("1"));
        assertFalse(MainActivity.isVersionNewer(""));
        // As asserted, "v1.2-beta3" yields "1" and "23", so the digits within each dot-separated
        // part are joined across letters.
        assertArrayEquals(new String[]{"1", "23"}, MainActivity.parseVersionParts("v1.2-beta3"));
        // Only digits are mapped; the "v" and the dots pass through unchanged.
        assertEquals("v\u09e7.\u09e6.\u09ef", MainActivity.toBengaliDigits("v1.0.9"));
    }
}
