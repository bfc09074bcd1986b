/*
 * Shows a URL in a full-screen dialog holding a toolbar and a WebView. The constructor inflates
 * the layout, sizes the window, restricts the WebView settings and loads the page. The toolbar's
 * navigation button walks back through web history and, once there is none, dismisses the dialog
 * and tells the optional listener.
 */
package com.briroto.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class WebDialog extends Dialog
{
    private WebView _webView;
    private IWebDialogEventListener _eventListener;

    public WebDialog(final Context context, String url, IWebDialogEventListener webListener)
    {
        super(context, androidx.appcompat.R.style.Theme_AppCompat_Dialog);

        _eventListener = webListener;

        // Must come before the findViewById calls, which otherwise return null.
        setContentView(R.layout.dialog_web);

        final Toolbar toolbar = findViewById(R.id.web_dialog_toolbar);
        _webView = findViewById(R.id.web_dialog_view);

        // Throws if the dialog has no window, which the unguarded getWindow calls below rely on;
        // resize mode shrinks the window for the soft keyboard.
        Objects.requireNonNull(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes keeps everything but the size, which is then forced to
        // fill the parent.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        _webView.getSettings().setAllowContentAccess(false);
        _webView.getSettings().setAllowFileAccess(false);
        _webView.getSettings().setAllowFileAccessFromFileURLs(false);
        _webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        _webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        _webView.getSettings().setSupportMultipleWindows(false);
        _webView.getSettings().setSupportZoom(false);
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        _webView.setVerticalScrollbarOverlay(true);
        _webView.setVerticalScrollBarEnabled(true);
        _webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning false from both overloads keeps every navigation inside this WebView; the
            // String overload serves older platform versions.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }
        });

        // With a null URL nothing is loaded and the page stays blank.
        if (url != null)
        {
                _webView.loadUrl(url);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_webView.canGoBack())
                {
                    _webView.goBack();
                }
                else
                {
                    dismiss();

                    if (_eventListener != null)
                    {
                        _eventListener.onClosed();
                    }
                }
            }
        });
    }

    /**
     * Defers to Dialog's default, so system back neither steps through web history nor calls
     * onClosed; only the toolbar path does.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
