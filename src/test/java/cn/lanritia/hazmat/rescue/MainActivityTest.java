/*
 * Tests MainActivity under Robolectric. setUp gives the device a WebView package and builds the
 * activity, and each test then drives the activity and reads what its bridge WebView recorded. The
 * tests cover the first page load, a left-edge gesture exclusion set once the window gains focus,
 * and back presses that ask the page through JavaScript and act on its reply.
 */
package cn.lanritia.hazmat.rescue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.webkit.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

// Stand-ins for the device: a WebView package and a do-nothing ServiceWorkerController.
// Robolectric's WebView runs no JavaScript: the tests answer for the page.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {
  @Implements(ServiceWorkerController.class)
  public static class ShadowServiceWorkerController {
    @Implementation
    protected static ServiceWorkerController getInstance() {
      // Returns null settings and ignores any client it is given.
      return new ServiceWorkerController() {
        @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
        @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
      };
    }
  }

  MainActivity activity;
  WebView webView;

  @Before
  public void setUp() {
    PackageInfo info = new PackageInfo();
    info.packageName = "com.google.android.webview";
    info.versionName = "120";
    // Set before the activity is built, so the package is already in place during its setup.
    ShadowWebView.setCurrentWebViewPackage(info);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.getBridge().getWebView();
  }

  @Test
  public void start() {
    assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  @Config(qualifiers = "xxhdpi")
  public void gestureEdge() {
    activity.onWindowFocusChanged(true);
    // Runs any work queued on the main looper, so the effects of the focus change are applied
    // before the rects are read.
    shadowOf(Looper.getMainLooper()).idle();
    int height = activity.getResources().getDisplayMetrics().heightPixels;
    // Expects one rect from the left edge, 90 pixels wide at xxhdpi, covering the full display
    // height.
    assertEquals(List.of(new Rect(0, 0, 90, height)),
      webView.getSystemGestureExclusionRects());
  }

  @Test
  public void back() {
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("goBack()"));
    ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
    // Replies arrive JSON-encoded. A quoted value other than home, or a null reply, must leave the
    // task in place.
    callback.onReceiveValue("\"detail\"");
    callback.onReceiveValue(null);
    assertFalse(shadowOf(activity).isTaskMovedToBack());
    // Once the page replies home, the task moves to the back.
    callback.onReceiveValue("\"home\"");
    assertTrue(shadowOf(activity).isTaskMovedToBack());
  }
}
