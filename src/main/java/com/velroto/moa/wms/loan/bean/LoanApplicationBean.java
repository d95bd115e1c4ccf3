/*
 * Plain holder for one row of the loan document list, read by LoanApplicationListAdapter.
 */
package com.velroto.moa.wms.loan.bean;

import java.util.ArrayList;

/**
 * 贷款申请补件的一行：资料名称、序号、资料字典ID、已选图片路径
 */
public class LoanApplicationBean {

	private String name;// 资料名称（value_meaning）
	private int num;// 序号，从1开始，也是选图的请求值
	private int itemID;// wms_sys_dict_data_id
	private ArrayList<String> list;// 已选图片路径

	public LoanApplicationBean(String name, int num, int itemID, ArrayList<String> list) {
		this.name = name;
		this.num = num;
		this.itemID = itemID;
		this.list = list;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public int getItemID() {
		return itemID;
	}

	/**
	 * Returns the stored list itself, not a copy, and may return null.
	 */
	public ArrayList<String> getList() {
		return list;
	}

	/**
	 * Replaces the whole list; the adapter's count changes once the list is refreshed.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}
}
