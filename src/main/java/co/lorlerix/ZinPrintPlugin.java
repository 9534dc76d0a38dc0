/*
 * Prints caller-supplied HTML by loading it into an off-screen WebView with JavaScript disabled.
 * Once the page has finished loading, the view's print adapter is handed to the system
 * PrintManager. The call resolves as soon as the job is handed off, not when printing completes.
 */
package co.lorlerix;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "ZinPrint")
public class ZinPrintPlugin extends Plugin {
    /**
     * Kept in a field so the WebView stays referenced while the page loads and while the print
     * adapter uses it; each call replaces it.
     */
    private WebView printWebView;

    @PluginMethod
    public void printHtml(PluginCall call) {
        String html = call.getString("html", "");
        String title = call.getString("title", "Acme Studio Receipt");

        if (html == null || html.trim().isEmpty()) {
            call.reject("EMPTY_HTML");
            return;
        }

        // The WebView must be created and driven on the UI thread.
        getActivity().runOnUiThread(() -> {
            try {
                printWebView = new WebView(getContext());
                printWebView.getSettings().setJavaScriptEnabled(false);
                printWebView.setWebViewClient(new WebViewClient() {
                    // onPageFinished can fire more than once for one load, so this flag keeps each
                    // WebView from starting two print jobs or settling the call twice.
                    private boolean hasPrinted = false;

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (hasPrinted) {
                            return;
                        }
                        hasPrinted = true;

                        try {
                            PrintManager printManager = (PrintManager) getContext().getSystemService(Context.PRINT_SERVICE);
                            if (printManager == null) {
                                call.reject("PRINT_SERVICE_UNAVAILABLE");
                                return;
                            }

                            PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(title);
                            PrintAttributes attributes = new PrintAttributes.Builder()
                                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                                    .build();

                            printManager.print(title, printAdapter, attributes);
                            JSObject result = new JSObject();
                            result.put("status", true);
                            call.resolve(result);
                        } catch (Exception error) {
                            call.reject("PRINT_FAILED", error);
                        }
                    }
                });
                // The https base URL gives relative references in the HTML something to resolve
                // against. Loading starts here, and printing continues in onPageFinished.
                printWebView.loadDataWithBaseURL("https://localhost/", html, "text/html", "UTF-8", null);
            } catch (Exception error) {
                call.reject("PRINT_FAILED", error);
            }
        });
    }
}
