// Stand-in for the WebView renderer, which Robolectric lacks: a page given to loadDataWithBaseURL is
// recorded as before and then reported finished to the WebViewClient on the main looper, as a loaded
// page would be.
package co.lorlerix.shadows;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RenderingWebViewShadow extends ShadowWebView {
    @RealObject
    private WebView realView;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // Reports finished with nothing laid out, unlike real WebView.
        new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(realView, baseUrl));
    }
}
