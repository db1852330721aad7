/*
 * Shows a legal document: the EXTRA_TITLE text goes in the header, and a WebView loads the
 * EXTRA_HTML_FILE string as a URL with JavaScript enabled. The back button only calls
 * onBackPressed.
 */
package com.zenlenor.mostaza.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlenor.mostaza.R;

public class LegalActivity extends AppCompatActivity {

    public static final String EXTRA_HTML_FILE = "extra_html_file";
    public static final String EXTRA_TITLE = "extra_title";

    private TextView tvLegal;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);

        View backButton = findViewById(R.id.back_button);
        tvLegal = findViewById(R.id.tv_legal);
        webView = findViewById(R.id.webView);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String htmlFile = getIntent().getStringExtra(EXTRA_HTML_FILE);

        // If the title extra is absent, the header is set to null and shows no text.
        tvLegal.setText(title);

        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(htmlFile);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }



}
