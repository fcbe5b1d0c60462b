/*
 * Shows a read-only profile screen filled from the member values stored in mSharedPreferences.
 * findViewById loads the six text fields once, using an empty string for any missing key, and only
 * the back button reacts to input. getJSONObject returns null, so this screen builds no request,
 * and Jump_intent does nothing.
 */
package com.hm.baoma;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;

/**
 * 个人资料
 */
public class PersonnelFileActivity extends BaseActivity {
	private ImageButton leftBtn;
	private TextView rightBtn,title,tv_alipay,tv_qq,tv_realname,tv_name,tv_city,tv_phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_personnel_file);
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) this.findViewById(R.id.title_left_btn);
		rightBtn = (TextView) this.findViewById(R.id.title_right_btn);
		title = (TextView) this.findViewById(R.id.title_textview);
		title.setText("个人资料");
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_qq = (TextView)findViewById(R.id.tv_qq);
		tv_city = (TextView)findViewById(R.id.tv_city);
		tv_realname = (TextView)findViewById(R.id.tv_realname);
		tv_alipay = (TextView)findViewById(R.id.tv_alipay);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		
		// The fields show whatever was last saved under these keys. A value changed elsewhere
		// appears only when this activity's findViewById runs again.
		tv_name.setText(mSharedPreferences.getString("member_name", ""));
		tv_qq.setText(mSharedPreferences.getString("member_qq", ""));
		tv_city.setText(mSharedPreferences.getString("member_city", ""));
		tv_realname.setText(mSharedPreferences.getString("member_real_name", ""));
		tv_alipay.setText(mSharedPreferences.getString("member_alipay", ""));
		tv_phone.setText(mSharedPreferences.getString("member_phone", ""));
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonnelFileActivity.this.onBackPressed();
				
			}
		});
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {

	}

	@Override
	public String getJSONObject() throws JSONException {
		return null;
	}
}
