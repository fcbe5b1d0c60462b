/*
 * Fragment for the member's own page. It shows the name, real name and avatar saved in preferences
 * and wires each entry row to open its screen. The view is inflated once and reused across
 * onCreateView calls. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * reloads the member fields when either refresh action arrives.
 */
package com.hm.baoma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.baoma.info.Constants;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;

/**
 * 个人中心：显示登录时保存的会员信息，收到刷新广播时重新读取；各入口打开对应界面
 */
public class PersonalCenterActivity extends BaseFragment {

	private LinearLayout linear_layout;
	private ImageView iv_member_img;
	private TextView tv_member_name, tv_member_real_name;

	/**
	 * Each id here gets entryListener, and the listener's switch needs a matching case; an id
	 * without a case falls to default and opens nothing.
	 */
	private static final int[] ENTRIES = { R.id.entry_profile, R.id.entry_password, R.id.entry_wechat,
			R.id.entry_invitation, R.id.entry_rebate, R.id.entry_recharge, R.id.entry_vip,
			R.id.entry_customer_service, R.id.entry_mall, R.id.entry_my_integral, R.id.entry_integral_detail };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and its listeners are created only on the first call; later calls return the
		// same tree with the member fields as last set.
		if (linear_layout == null) {
			linear_layout = (LinearLayout) inflater.inflate(R.layout.personal_center, null);
			iv_member_img = (ImageView) linear_layout.findViewById(R.id.iv_member_img);
			tv_member_name = (TextView) linear_layout.findViewById(R.id.tv_member_name);
			tv_member_real_name = (TextView) linear_layout.findViewById(R.id.tv_member_real_name);
			for (int id : ENTRIES) {
				linear_layout.findViewById(id).setOnClickListener(entryListener);
			}
			showMember();
		}
		// A view can have only one parent, so the cached tree is detached from the container it
		// was last added to before it is returned.
		ViewGroup parent = (ViewGroup) linear_layout.getParent();
		if (parent != null) {
			parent.removeView(linear_layout);
		}
		return linear_layout;
	}

	/** 显示会员信息 */
	private void showMember() {
		// Missing keys show as empty text.
		tv_member_name.setText(mSharedPreferences.getString("member_name", ""));
		tv_member_real_name.setText(mSharedPreferences.getString("member_real_name", ""));
		// Loads the avatar through FinalBitmap from the saved image address, calling
		// FinalBitmap.create on each refresh.
		FinalBitmap.create(mContext).display(iv_member_img, mSharedPreferences.getString("member_img", ""));
	}

	private View.OnClickListener entryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; each of the eleven ids in ENTRIES has a case
			// here.
			switch (v.getId()) {
			case R.id.entry_customer_service:
				startActivity(new Intent(mContext, CustomerServiceActivity.class));
				break;
			case R.id.entry_profile:
				startActivity(new Intent(mContext, PersonnelFileActivity.class));
				break;
			case R.id.entry_password:
				startActivity(new Intent(mContext, Forget_PasswordActivity.class));
				break;
			case R.id.entry_wechat:
				startActivity(new Intent(mContext, MyWXNumActivity.class));
				break;
			case R.id.entry_invitation:
				startActivity(new Intent(mContext, InvitationActivity.class));
				break;
			case R.id.entry_rebate:
				startActivity(new Intent(mContext, RebateDetailsActivity.class));
				break;
			case R.id.entry_recharge:
				startActivity(new Intent(mContext, RechargeActivity.class));
				break;
			case R.id.entry_vip:
				startActivity(new Intent(mContext, UpgradeVIPActivity.class));
				break;
			case R.id.entry_mall:
				startActivity(new Intent(mContext, IntegralMallActivity.class));
				break;
			case R.id.entry_my_integral:
				startActivity(new Intent(mContext, MyIntegralActivity.class));
				break;
			case R.id.entry_integral_detail:
				startActivity(new Intent(mContext, IntegralDetailActivity.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FLUSH_PERSON_INFO_ACTION);
		filter.addAction(Constants.FLUSH_USER_MSG_ACTION);
		// Registered on mContext, so onDestroy unregisters on the same context; the pair keeps one
		// registration per fragment instance.
		mContext.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action causes the same re-read of the saved member fields.
			showMember();
		}
	};

	@Override
	public String getJSONObject() throws JSONException {
		// This page sends no request.
		return null;
	}
}
