package com.pelrira.fenipaurashava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.web.DownloadStarter;
import app.web.JavaScriptBridge;
import app.web.MainWebChromeClient;
import app.web.MainWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchLoadsStartPageWithBridgeAndClients() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.webView;
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://portal.example/?source=app", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" FPIDMSApp/1.0.1 (Android)"));
        assertTrue(shadow.getJavascriptInterface("FPApp") instanceof JavaScriptBridge);
        assertTrue(shadow.getWebViewClient() instanceof MainWebViewClient);
        assertTrue(shadow.getWebChromeClient() instanceof MainWebChromeClient);
        assertTrue(shadow.getDownloadListener() instanceof DownloadStarter);
    }
}
