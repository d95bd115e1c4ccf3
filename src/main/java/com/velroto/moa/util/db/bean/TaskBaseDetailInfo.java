/*
 * Holds one cached row of task_base_detail_info. task_id is an int matching the integer column and
 * is 0 when unset. The two JSON payloads are kept as raw strings with no parsing here.
 */
package com.velroto.moa.util.db.bean;

import com.velroto.moa.util.db.TableName;

/**
 * <b>功能：</b>任务详情缓存 <br>
 */
@TableName(name = "task_base_detail_info")
public class TaskBaseDetailInfo {

	// 任务ID
	private int task_id;
	// 任务基本信息（json）
	private String task_base_info;
	// 任务描述（json）
	private String task_describe;

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public String getTask_base_info() {
		return task_base_info;
	}

	public void setTask_base_info(String task_base_info) {
		this.task_base_info = task_base_info;
	}

	public String getTask_describe() {
		return task_describe;
	}

	public void setTask_describe(String task_describe) {
		this.task_describe = task_describe;
	}
}
