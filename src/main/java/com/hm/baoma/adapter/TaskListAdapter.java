/*
 * Binds TaskModel entries to rows of the home task list, reusing recycled rows. Each row shows the
 * title, the VIP and normal price per vote, the status and the votes left. An image is loaded
 * through FinalBitmap when the task has one. The title view carries task_id as its tag for click
 * handlers, and addNewItem grows the same list the adapter reads.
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

/** 首页任务列表；标题 tv_1 的 tag 是 task_id（点击时读取） */
public class TaskListAdapter extends BaseAdapter {

	private final Context mContext;
	private final FinalBitmap bitmapLoader;
	private final List<TaskModel> list;

	public TaskListAdapter(Context mContext, FinalBitmap bitmapLoader, List<TaskModel> list) {
		this.mContext = mContext;
		this.bitmapLoader = bitmapLoader;
		this.list = list;
	}

	/**
	 * Appends to the list the adapter reads without notifying the view, so the caller must call
	 * notifyDataSetChanged before the new row appears.
	 */
	public void addNewItem(TaskModel task) {
		list.add(task);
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
			view = LayoutInflater.from(mContext).inflate(R.layout.task_list_item, null);
		}
		TaskModel task = list.get(position);
		TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
		tv_1.setText(task.getTask_title());
		// The tag is reset on every bind, so a recycled row reports the id of the task it now
		// shows.
		tv_1.setTag(task.getTask_id());
		((TextView) view.findViewById(R.id.tv_task_price)).setText("VIP " + task.getTask_vip_price()
				+ " / 普通 " + task.getTask_normal_price() + " 积分/票");
		((TextView) view.findViewById(R.id.tv_task_left)).setText(task.getStatus() + "  剩余"
				+ task.getLeft_vote_num() + "票");
		ImageView iv = (ImageView) view.findViewById(R.id.iv_task);
		// The placeholder is set before any load, so a recycled row does not keep the previous
		// task's picture. This covers a task with no image and the time while a new image loads.
		iv.setImageResource(R.drawable.ic_launcher);
		// A null or empty image address skips the loader and leaves the placeholder in place.
		if (task.getTask_img() != null && task.getTask_img().length() > 0) {
			bitmapLoader.display(iv, task.getTask_img());
		}
		return view;
	}
}
