/*
 * Lets page JavaScript call onPageLoaded through the JavascriptInterface annotation, and that call
 * just prints one line to standard output.
 */
package pl.torritor.queuecore.ui;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class CoreJavaScriptInterface {

    private WebView webView;

    public CoreJavaScriptInterface(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void onPageLoaded() {
        System.out.println("CoreJavaScriptInterface.onPageLoaded");
    }
}
