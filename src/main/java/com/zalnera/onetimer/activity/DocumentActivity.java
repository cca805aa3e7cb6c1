/*
 * Shows one of three documents in a WebView, chosen by the integer "type" extra: 1 the user
 * agreement, 2 the child-protection policy, 3 the privacy policy. A missing extra means 1; any
 * other value leaves the title unset and loads no page.
 */
package com.zalnera.onetimer.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;

public class DocumentActivity extends BaseActivity implements android.view.View.OnClickListener{

    private Button backButton;
    private TextView titleView;
    private Button hiddenButton;
    private WebView webView;
    private int documentType;
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.frag_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.document_activity);
        documentType = this.getIntent().getIntExtra("type",1);
        backButton = (Button) findViewById(R.id.frag_back_btn);
        hiddenButton = (Button) findViewById(R.id.frag_hidden_btn);
        titleView = (TextView) findViewById(R.id.frag_title_view);
        webView = (WebView) findViewById(R.id.doc_web_view);
        WebSettings ws = webView.getSettings();
        // Text in the loaded page is drawn at half its normal size.
        ws.setTextZoom(50);
        backButton.setOnClickListener(this);
        if(documentType == 1){
            titleView.setText(R.string.agreement);
            webView.loadUrl(Api.getUrlOfAgreement());
        }else if(documentType == 2){
            titleView.setText(R.string.privacy_policy_protect);
            webView.loadUrl(Api.getUrlOfChildProtect());
        }else if(documentType == 3){
            titleView.setText(R.string.privacy_policy);
            webView.loadUrl(Api.getUrlOfPrivacy());
        }
        // The header's right-hand button has no role on this screen, so it is removed from the
        // layout.
        hiddenButton.setVisibility(View.GONE);

    }
}
