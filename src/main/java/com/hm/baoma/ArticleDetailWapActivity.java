/*
 * Shows a page in a WebView, taking its address from the "url" extra of the launching intent.
 * BaseActivity's onCreate drives it: the layout is set, findViewById sets up the title bar and
 * starts loading, and setListener makes the back button close the screen.
 */
package com.hm.baoma;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;

/**
 * @Description 首页公告详情：在 WebView 中打开公告的 wap 页面（"url"）
 */
public class ArticleDetailWapActivity extends BaseActivity {

	ImageButton title_left_btn;
	TextView title_textview, title_right_btn;
	WebView wap_web;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_article_detail_wap);
	}

	@Override
	public void findViewById() {
		// Replaces the empty Bundle from BaseActivity with the intent extras; "url" must be among
		// them.
		bundle = this.getIntent().getExtras();
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("公告详情");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		wap_web = (WebView) findViewById(R.id.wap_web);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		wap_web.setWebViewClient(new WebViewClient());
		wap_web.loadUrl(bundle.getString("url"));
	}

	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		// This screen builds no request.
		return null;
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		Intent intent = new Intent(mContext, cla);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
