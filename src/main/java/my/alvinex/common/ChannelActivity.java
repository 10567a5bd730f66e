/*
 * Shows one web page, whose address comes from the launching intent's "url" extra, in a WebView
 * with a close button that ends the activity. onCreate inflates the layout, looks up both views,
 * then configures and loads the page and wires the button; that order matters because both helpers
 * use the fields that findViews sets.
 */
package my.alvinex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.example.commonlib.R;

public class ChannelActivity extends Activity {

    private WebView webView;
    private ImageView closeButton;

    @SuppressLint("SetJavaScriptEnabled")
    private void loadChannelPage() {
        // FirstActivityBase starts this activity with one of its fixed policy addresses in this
        // extra.
        String url = getIntent().getStringExtra("url");
        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);// 水平滚动条
        webView.setVerticalScrollBarEnabled(false); // 垂直滚动
        // Transparent, so the layout behind the WebView shows through until the page
        // draws.
        webView.setBackgroundColor(Color.TRANSPARENT);// 背景
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);// 有滚动条时边缘是否有阴影
        // 配置
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowContentAccess(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setSaveFormData(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 覆盖Url的加载类
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each clicked link itself instead of
                // handing it to another app.
                return false;
            }
        });
        // 加载网页
        webView.loadUrl(url);
    }

    private void bindCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void findViews() {
        webView = (WebView) findViewById(R.id.web_channel);
        closeButton = (ImageView) findViewById(R.id.web_close);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, since both view lookups search this layout.
        setContentView(R.layout.fx_layout_web);
        findViews();
        loadChannelPage();
        bindCloseButton();
    }
}
