/*
 * Holds one approval record as five strings: approver, department, result, time and advice. The
 * constructor sets all five at once, and each can be replaced later through its setter. No value
 * is parsed, checked or converted, so times and results stay in whatever text form the caller
 * supplied.
 */
package com.velroto.moa.wms.loan.bean;

/**
 * 审批详情信息：审批人姓名
 * 审批岗位
 * 审批结果
 * 审批时间
 * 审批意见
 */
public class LoanBillDetailsBean {

	private String approvers;
	private String personnel_deptName;
	private String approveResult;
	private String approveTime;
	private String approveAdvice;
	
	/**
	 * Arguments are stored as given in field order; nulls are accepted and returned unchanged by
	 * the getters.
	 */
	public LoanBillDetailsBean(String approvers, String personnel_deptName,
			String approveResult, String approveTime, String approveAdvice) {
		this.approvers = approvers;
		this.personnel_deptName = personnel_deptName;
		this.approveResult = approveResult;
		this.approveTime = approveTime;
		this.approveAdvice = approveAdvice;
	}
	public String getApprovers() {
		return approvers;
	}
	public void setApprovers(String approvers) {
		this.approvers = approvers;
	}
	public String getPersonnel_deptName() {
		return personnel_deptName;
	}
	public void setPersonnel_deptName(String personnel_deptName) {
		this.personnel_deptName = personnel_deptName;
	}
	public String getApproveResult() {
		return approveResult;
	}
	public void setApproveResult(String approveResult) {
		this.approveResult = approveResult;
	}
	public String getApproveTime() {
		return approveTime;
	}
	public void setApproveTime(String approveTime) {
		this.approveTime = approveTime;
	}
	public String getApproveAdvice() {
		return approveAdvice;
	}
	public void setApproveAdvice(String approveAdvice) {
		this.approveAdvice = approveAdvice;
	}
	
	
}
