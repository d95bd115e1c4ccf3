/*
 * Groups the folm request paths: lists and lookups, init and save paths for the loan,
 * reimbursement and trip forms, and the void, revoke and pay-confirm actions. Each value is a
 * compile-time String constant, so callers hold an inlined copy and must be rebuilt after a
 * change.
 */
package com.velroto.moa.util.http.HttpInterface;

public class FOLInterface {
	public static final String nnnn = "nnnn";
	// 单据列表
	public static final String MOA_OUT_FOL_GetApplyList = "/folm/getApplyList.do";
	/**
	 * //我的审批
	 */
	public static final String MOA_OUT_FOL_GetBillList = "/folm/getBillList.do";
	// 获取部门列表信息
	public static final String MOA_OUT_FOL_GetDeptListInfo = "/folm/getDeptListInfo.do";
	/**
	 * //审批流程
	 */
	public static final String MOA_OUT_FOL_GetFlowList = "/folm/getFlowList.do";
	/*
	 * 查看图片信息(拍摄证据)
	 */
	public static final String MOA_OUT_FOL_GetImgInfo = "/folm/getImgInfo.do";
	/**
	 * Unlike most entries here, this path has no leading slash, as with getRelatedBillList below,
	 * and the string is used exactly as written.
	 */
	public static final String MOA_OUT_FOL_GetLoanRelatedList = "folm/getLoanRelatedList.do";
	/*
	 * 补金人员信息
	 */
	public static final String MOA_OUT_FOL_GetPayConfirmList = "/folm/getPayConfirmList.do";
	/*
	 * 获取人员信息
	 */
	public static final String MOA_OUT_FOL_GetPersonnelList = "/folm/getPersonnelList.do";
	/**
	 * 查询所得相关借款/差旅
	 */
	public static final String MOA_OUT_FOL_GetRelatedBillList = "folm/getRelatedBillList.do";
	/**
	 * //移动单据表单相关数据
	 */
	public static final String MOA_OUT_FOL_GetSysDataInfoList = "/folm/getSysDataInfoList.do";
	/**
	 * //初始化借款单(获取借款人信息接口)
	 */
	public static final String MOA_OUT_FOL_InitLoanInfo = "/folm/initLoanInfo.do";
	
	/**
	 * Paired by path with saveReimburseInfo further down, just as initLoanInfo and initTripInfo
	 * pair with their save entries.
	 */
	public static final String MOA_OUT_FOL_InitReimburseInfo = "/folm/initReimburseInfo.do";
	/**
	 * //初始化出差单(获取人员信息接口)
	 */
	public static final String MOA_OUT_FOL_InitTripInfo = "/folm/initTripInfo.do";
	
	
	//保存冲销信息
	public static final String MOA_OUT_FOL_SaveApplyInfo = "/folm/saveApplyInfo.do";
	
	//单据作废
	public static final String MOA_OUT_FOL_SaveBillVoid = "/folm/saveBillVoid.do";
	//单据撤销
	public static final String MOA_OUT_FOL_SaveBillRevoke  = "/folm/saveBillRevoke.do";
    //保存文件信息(保存审计拍摄或者上传的图片,然后进行显示)
	public static final String MOA_OUT_FOL_SaveFileInfo = "/folm/saveFileInfo.do";
	
	/**
	 * The save counterpart of initLoanInfo; saveBillVoid and saveBillRevoke above are separate
	 * paths.
	 */
	public static final String MOA_OUT_FOL_SaveLoanInfo = "/folm/saveLoanInfo.do";
	/**
	 * //确认补金
	 */
	public static final String MOA_OUT_FOL_SavePayConfirm = "/folm/savePayConfirm.do";
	/**
	 * //报销单
	 */
	public static final String MOA_OUT_FOL_SaveReimburseInfo = "/folm/saveReimburseInfo.do";
	/**
	 * //出差单
	 */
	public static final String MOA_OUT_FOL_SaveTripInfo = "/folm/saveTripInfo.do";
	
	

}
