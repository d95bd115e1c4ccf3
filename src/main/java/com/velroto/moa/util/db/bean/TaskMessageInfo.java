/*
 * Holds one message row, mapped by the TableName annotation to task_message_info: its key, owning
 * task, two type codes, creator, text, two time strings and a read flag. Each field has a getter
 * and setter that store and return the value as given, with no parsing or checks.
 */
package com.velroto.moa.util.db.bean;

import com.velroto.moa.util.db.TableName;

/**
 * <b>功能：</b>消息信息 <br>
 */

@TableName(name = "task_message_info")
public class TaskMessageInfo {

	// 主键id
	private int task_message_id;

	// 任务ID
	private int task_id;
	// 消息通知类型
	private int message_type;
	// 消息类型 1:普通消息 2:静默消息
	private int message_info_type;
	// 创建时间
	private String create_datetime;

	// 创建人ID
	private int create_id;

	// 创建人姓名
	private String create_user_name;

	// 信息内容
	private String message_info;
	// 信息时间
	private String message_date;
	// 是否已读 1已读 0未读
	private String is_read;

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public int getMessage_info_type() {
		return message_info_type;
	}

	public void setMessage_info_type(int message_info_type) {
		this.message_info_type = message_info_type;
	}

	/**
	 * Times are kept as strings, so any ordering or comparison on them is text-based unless the
	 * caller parses them first.
	 */
	public String getCreate_datetime() {
		return create_datetime;
	}

	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}

	public String getMessage_info() {
		return message_info;
	}

	public void setMessage_info(String message_info) {
		this.message_info = message_info;
	}

	public String getMessage_date() {
		return message_date;
	}

	public void setMessage_date(String message_date) {
		this.message_date = message_date;
	}

	public int getTask_message_id() {
		return task_message_id;
	}

	public void setTask_message_id(int task_message_id) {
		this.task_message_id = task_message_id;
	}

	public int getCreate_id() {
		return create_id;
	}

	public void setCreate_id(int create_id) {
		this.create_id = create_id;
	}

	public String getCreate_user_name() {
		return create_user_name;
	}

	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}

	/**
	 * The read flag is a String, not an int, so it must be compared with equals against text such
	 * as "1", and a flag that was never set is null rather than 0.
	 */
	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

}
