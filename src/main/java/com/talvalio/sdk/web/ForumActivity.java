/*
 * Shows a web page in a WebView. The page address is built from extras in the starting Intent: a
 * base url, a visitor id, a visitor name and an optional JSON extra.
 */
package com.talvalio.sdk.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talvalio.sdk.R;

public class ForumActivity extends Activity {

    private WebView webView;
    private String url;
    private String uid;
    private String roleName;
    private String jsonExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talvalio_forum);
        webView = (WebView) this.findViewById(R.id.forum_view);
        url = this.getIntent().getStringExtra("url");
        uid = this.getIntent().getStringExtra("uid");
        roleName = this.getIntent().getStringExtra("role_name");
        jsonExtra = this.getIntent().getStringExtra("jsonStr");
        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Color 0 is fully transparent, so whatever lies behind the view shows through until the
        // page paints.
        webView.setBackgroundColor(0);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The base url must already carry a query string, because the parameters are joined with &
        // only. Each value is percent-encoded. jsonStr is first Base64-encoded without line breaks
        // and then encoded again, so {"a":1} becomes eyJhIjoxfQ== and then eyJhIjoxfQ%3D%3D. A
        // missing jsonStr sends an empty extra.
        webView.loadUrl(url+"&visitor_id="+Uri.encode(uid)+"&visitor_name="+Uri.encode(roleName)+"&extra="+Uri.encode(jsonExtra == null ? "" : Base64.encodeToString(jsonExtra.getBytes(),Base64.NO_WRAP)));
    }
}
