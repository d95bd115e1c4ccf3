/*
 * Carries one pending-approval item as plain string fields, including a process code and separate
 * task and work-order ids. Fields are set and read only through their accessors, with no
 * validation or conversion. Equality rests on order_id alone, so order_relation_id and every other
 * field play no part in it.
 */
package com.velroto.moa.ioa.vo;

public class WaitApprovalInfoVo {
	

	private String ret_code;     //返回状态码   
	private String ret_msg;	     //返回描述 
	
	private String sys_name;	   //来源系统  
	private String apply_type_id;  //流程代码  
	private String apply_type_name;	//流程名称
   	private String original_apply_personnel_name;//原申请人姓名
   	private String original_apply_personnel_no;  //原申请人工号
	private String content;		//标题
	private String create_timestamp;  //申请处理时间
	/**
	 * order_relation_id and order_id are kept apart, and only order_id takes part in equals below.
	 */
	private String order_relation_id; //任务ID
	private String order_id; //工单ID
	
	
	/**
	 * All fields start as null until their setters run.
	 */
	public WaitApprovalInfoVo(){
		super();
	}


	public String getRet_code() {
		return ret_code;
	}


	public void setRet_code(String ret_code) {
		this.ret_code = ret_code;
	}


	public String getRet_msg() {
		return ret_msg;
	}


	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}


	public String getSys_name() {
		return sys_name;
	}


	public void setSys_name(String sys_name) {
		this.sys_name = sys_name;
	}


	public String getApply_type_id() {
		return apply_type_id;
	}


	public void setApply_type_id(String apply_type_id) {
		this.apply_type_id = apply_type_id;
	}


	public String getApply_type_name() {
		return apply_type_name;
	}


	public void setApply_type_name(String apply_type_name) {
		this.apply_type_name = apply_type_name;
	}


	public String getOriginal_apply_personnel_name() {
		return original_apply_personnel_name;
	}


	public void setOriginal_apply_personnel_name(
			String original_apply_personnel_name) {
		this.original_apply_personnel_name = original_apply_personnel_name;
	}


	public String getOriginal_apply_personnel_no() {
		return original_apply_personnel_no;
	}


	public void setOriginal_apply_personnel_no(
			String original_apply_personnel_no) {
		this.original_apply_personnel_no = original_apply_personnel_no;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getCreate_timestamp() {
		return create_timestamp;
	}


	public void setCreate_timestamp(String create_timestamp) {
		this.create_timestamp = create_timestamp;
	}


	public String getOrder_relation_id() {
		return order_relation_id;
	}


	/**
	 * Changing this id never affects equality, since equals ignores it.
	 */
	public void setOrder_relation_id(String order_relation_id) {
		this.order_relation_id = order_relation_id;
	}



	public String getOrder_id() {
		return order_id;
	}


	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}


	/**
	 * Items sharing an order_id are equal even when the task id differs. For example, items with
	 * order_id A1 and order_relation_id T1 and T2 compare equal, while A1 against A2 does not.
	 */
	public boolean equals(Object obj){
		WaitApprovalInfoVo vo = (WaitApprovalInfoVo)obj;
		if(this.order_id.equals(vo.getOrder_id())){
			return true;
		}else {
			return false;
		}
	}
	
	

}
