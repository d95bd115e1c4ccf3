/*
 * Holds one row of the bank_name_table table, linked through the TableName annotation: a selected
 * bank name paired with its dropdown index, reached only through plain getters and setters.
 */
package com.velroto.moa.util.db.bean;

import com.velroto.moa.util.db.TableName;

@TableName(name = "bank_name_table")
public class BankNameBean {
	private int smiler;// 下拉框选择索引
	private String bank_name; // 已选银行卡名称

	public int getSmiler() {
		return smiler;
	}

	public void setSmiler(int smiler) {
		this.smiler = smiler;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

}
