/*
 * Shows the result of a VIP upgrade: the consumption_integral and vip_end_time extras sent by
 * UpgradeVIPActivity. The right title button closes the screen.
 */
package com.hm.baoma;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;

public class UpgradeVIPSuccessActivity extends BaseActivity {
	private ImageButton leftBtn;
	private TextView rightBtn ;
	private TextView title ;
	private TextView consumption_integral ;
	private TextView expiration_time ;
	@Override
	public void setContentView() {
		setContentView(R.layout.upgrade_vip_success);
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.upgrade_vip_success));
		// Hidden so the right title button is the only way out on screen.
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn.setText("完成");
		consumption_integral = (TextView) findViewById(R.id.consumption_integral);
		expiration_time = (TextView) findViewById(R.id.expiration_time);
		
		// getExtras is used without a null check, so the activity must be started with both
		// extras.
		consumption_integral.setText(getIntent().getExtras().getString("consumption_integral"));
		expiration_time.setText(getIntent().getExtras().getString("vip_end_time"));
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
	}

	@Override
	public void setListener() {
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		// Returns null because this screen sends no request.
		return null;
	}
}
