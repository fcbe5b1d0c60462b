/*
 * Binds the member's claimed tasks to rows of the my-task layout. Each row shows the title, both
 * prices and the status, plus an image loaded through FinalBitmap when the task has one. The
 * status view carries member_task_id as its tag, so click handlers read the claim id rather than
 * task_id.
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
import com.hm.baoma.model.TaskModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/** 我领取的任务列表；状态 tv_2 的 tag 是 member_task_id（点击时读取） */
public class TaskRunningListAdapter extends BaseAdapter {

	private final Context mContext;
	private final FinalBitmap fb;
	private final List<TaskModel> list;

	public TaskRunningListAdapter(Context mContext, FinalBitmap fb, List<TaskModel> list) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.my_task_item, null);
		}
		TaskModel task = list.get(position);
		((TextView) view.findViewById(R.id.tv_1)).setText(task.getTask_title());
		((TextView) view.findViewById(R.id.tv_task_price)).setText("VIP " + task.getTask_vip_price()
				+ " / 普通 " + task.getTask_normal_price() + " 积分/票");
		TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
		tv_2.setText(task.getStatus());
		// Set on every bind, so a recycled row always reports the claim id of the task it
		// currently shows.
		tv_2.setTag(task.getMember_task_id());
		ImageView iv = (ImageView) view.findViewById(R.id.iv_task);
		// The launcher icon replaces any picture left from a recycled row before the optional load
		// starts.
		iv.setImageResource(R.drawable.ic_launcher);
		// Only a non-null, non-empty image address is handed to the loader.
		if (task.getTask_img() != null && task.getTask_img().length() > 0) {
			fb.display(iv, task.getTask_img());
		}
		return view;
	}
}
