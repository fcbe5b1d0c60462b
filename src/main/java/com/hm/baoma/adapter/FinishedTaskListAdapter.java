/*
 * Finished-task list that keeps all of TaskRunningListAdapter's behavior, passing the image loader
 * and the list straight through.
 */
package com.hm.baoma.adapter;

import android.content.Context;

import com.hm.baoma.model.TaskModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/** 我已完成的任务列表，行与进行中的相同 */
public class FinishedTaskListAdapter extends TaskRunningListAdapter {

	public FinishedTaskListAdapter(Context mContext, FinalBitmap fb, List<TaskModel> list) {
		super(mContext, fb, list);
	}
}
