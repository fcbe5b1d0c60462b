/*
 * Shows invited friends with name and avatar. The name view's tag carries the friend's member_id,
 * so a click handler can tell which friend was chosen. Images load through the FinalBitmap passed
 * in by the caller.
 */
package com.hm.baoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.baoma.R;
import com.hm.baoma.model.InvitedFriendModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/** 邀请的好友列表；名字的 tag 是好友的 member_id（点击后查看其收益） */
public class InvitedFriendsAdapter extends BaseAdapter {

	private final Context mContext;
	private final FinalBitmap fb;
	private final List<InvitedFriendModel> list;

	public InvitedFriendsAdapter(Context mContext, FinalBitmap fb, List<InvitedFriendModel> list) {
		this.mContext = mContext;
		this.fb = fb;
		this.list = list;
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
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.invited_friend_item, parent, false);
		}
		InvitedFriendModel model = list.get(position);
		TextView name = (TextView) view.findViewById(R.id.invited_friend_name);
		name.setText(model.getMember_name());
		// The tag is on the name view, not on the row, so a handler reading it must be given that
		// view.
		name.setTag(model.getMember_id());
		// FinalBitmap loads the avatar from the friend's image address into the recycled image
		// view.
		fb.display((ImageView) view.findViewById(R.id.invited_friend_img), model.getMember_img());
		return view;
	}
}
