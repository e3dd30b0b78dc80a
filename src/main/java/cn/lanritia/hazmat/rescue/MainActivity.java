/*
 * Hosts the Capacitor web app and ties two Android system behaviours to it: the back action goes
 * through the page's own navigation, and a strip along the left screen edge is withheld from
 * system back gestures.
 */
package cn.lanritia.hazmat.rescue;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

import java.util.Collections;

public class MainActivity extends BridgeActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 系统返回键：详情页打开时返回上一页，否则将 APP 退到后台
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        getBridge().getWebView().evaluateJavascript(
          "(function(){" +
          "  var d = document.getElementById('page-detail');" +
          "  if (d && d.classList.contains('active')) { goBack(); return 'detail'; }" +
          "  return 'home';" +
          "})()",
          value -> {
            // The script result arrives JSON-encoded (for example "home" with its quotes), so
            // contains is used rather than equals. A 'detail' result needs nothing more here,
            // because goBack already ran in the page.
            if (value != null && value.contains("home")) {
              moveTaskToBack(true);
            }
          }
        );
      }
    });
  }

  // Android 10+ 系统手势区域：排除屏幕左边缘 30dp
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      View webView = getBridge().getWebView();
      float density = getResources().getDisplayMetrics().density;
      // At density 2.75 this gives 30 * 2.75 = 82.5, truncated to 82 px.
      int excludeWidth = (int) (30 * density);
      int screenHeight = getResources().getDisplayMetrics().heightPixels;
      webView.post(() -> {
        webView.setSystemGestureExclusionRects(
          Collections.singletonList(new Rect(0, 0, excludeWidth, screenHeight))
        );
      });
    }
  }
}
