package com.velroto.moa.util.push.bean;

import android.app.Notification;
import android.content.Context;

/**
 * 推送单据与通知栏通知的对应关系
 */
public class TaskNotificationRelation {

	// 单据/任务ID
	private String task_id;
	// 合并的消息条数
	private int number;
	// 标题
	private String title;
	// 通知
	private Notification nf;
	// 通知ID
	private int nfID;
	private Context ctxt;

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Notification getNf() {
		return nf;
	}

	public void setNf(Notification nf) {
		this.nf = nf;
	}

	public int getNfID() {
		return nfID;
	}

	public void setNfID(int nfID) {
		this.nfID = nfID;
	}

	public Context getCtxt() {
		return ctxt;
	}

	public void setCtxt(Context ctxt) {
		this.ctxt = ctxt;
	}
}
