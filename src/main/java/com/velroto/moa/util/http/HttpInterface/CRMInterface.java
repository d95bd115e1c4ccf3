/*
 * Holds the crm/ request paths for dictionary data, the customer list, customer details and
 * updates, and notice lookups, all as String constants that Java inlines into every calling class.
 */
package com.velroto.moa.util.http.HttpInterface;

public class CRMInterface {
	public static final String nnnn = "nnnn";
	/**
	 * Another class, IOAInterface, has a constant with this same name but a different path
	 * (getDictDatas here, getDictData there), so always qualify it with the class name.
	 */
	public static final String MOA_OUT_GetDataDictionary = "crm/getDictDatas.do";
	public static final String MOA_OUT_GetCustomerList = "crm/getCustomerList.do";
	public static final String MOA_OUT_GetCustomerInfo ="crm/getCustomerInfo.do";
	/*
	 * 面签预约
	 */
	public static final String MOA_OUT_UpdateCustomerInfo = "crm/dealCustomerInfo.do";
	
	
	public static final String CRM_OUT_GetSysNoticeInfoList = "crm/getSysNoticeInfoList.do";
	public static final String CRM_OUT_GetTransferNoticeInfo = "crm/getTransferNoticeInfo.do";
	public static final String CRM_OUT_GetProtectionTimeNoticeInfo = "crm/getProtectionTimeNoticeInfo.do";
	public static final String CRM_OUT_ExaminationNotice = "crm/examinationNotice.do";
}
