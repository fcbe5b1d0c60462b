/*
 * Shows each delivery address as a row of contact name, phone, and region joined with street,
 * reusing row views through a Holder stored as the view's tag. Tapping a row opens the edit screen
 * with that address passed as an intent extra. The adapter keeps the caller's list itself, so the
 * caller's changes appear after a refresh.
 */
package com.hm.baoma.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.baoma.AddressEditActivity;
import com.hm.baoma.R;
import com.hm.baoma.model.AddressModel;

import java.util.List;

/** 收货地址列表；点一个地址打开它的编辑界面（保存后编辑界面广播刷新本列表） */
public class AddressListAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * The caller's own list, not a copy; addNewItem changes it in place.
	 */
	private final List<AddressModel> list;

	/** 对话框、设备号、会员号和偏好编辑器这个列表用不到 */
	public AddressListAdapter(Context mContext, List<AddressModel> list, ProgressDialog progress_Dialog,
			String imei, String member_id, SharedPreferences.Editor shared_editor) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the new row to appear.
	 */
	public void addNewItem(AddressModel model) {
		list.add(model);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// On first use the three TextViews are found and cached in a Holder; recycled views get
		// them from the tag and skip the lookups.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.address_item, null);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.address_item_name);
			holder.phone = (TextView) view.findViewById(R.id.address_item_phone);
			holder.address = (TextView) view.findViewById(R.id.address_item_address);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final AddressModel model = list.get(position);
		holder.name.setText(model.getContact_name());
		holder.phone.setText(model.getContact_phone());
		// The four parts are joined with no separator, and a null part would appear as the text
		// "null".
		holder.address.setText(model.getProvince_name() + model.getCity_name() + model.getDistrict_name()
				+ model.getDetailed_address());
		// Set on every bind so the listener captures this row's model, not the one the recycled
		// view showed last.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddressEditActivity.class);
				// Sent whole under the key "AddressModel"; putExtra accepts it only as a
				// Serializable or Parcelable object.
				intent.putExtra("AddressModel", model);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	public static class Holder {
		TextView name;
		TextView phone;
		TextView address;
	}
}
