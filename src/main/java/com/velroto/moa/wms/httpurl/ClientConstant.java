/*
 * Holds the request paths of the remote operations this client calls, as plain string constants
 * and nothing else. Each value is a relative path that begins with a slash and ends in ".do", with
 * no scheme, host or query string, so the server address and the request arguments must be
 * supplied separately by whatever sends the request. Most paths sit under a "/wfc/" prefix and are
 * split into inve, credit and change groups, and the operation name forms the last segment.
 */
package com.velroto.moa.wms.httpurl;

/**
 * Has only public static final String fields and no methods or state. Each value is a compile-time
 * constant, so the compiler copies the literal into every class that reads it; after changing a
 * path, those classes must be rebuilt as well, or they keep sending the old one. The field names
 * share a MOA_OUT prefix, most are followed by WFC and then an operation label, and they are
 * referred to by name.
 */
public class ClientConstant {
	/**
	 * 监护人信息保存
	 */
	public static final String MOA_OUT_WFC_saveCustomerUrgentContactMoa = "/wfc/inve/saveCustomerUrgentContactMoa.do";
	/**
	 * 监护人信息查询
	 */
	public static final String MOA_OUT_WFC_getCustomerUrgentContactMoa = "/wfc/inve/getCustomerUrgentContactMoa.do";
	/**
	 * 个人工资卡号查询
	 */
	public static final String MOA_OUT_WFC_GetIncomeCardList = "/wfc/inve/getCustomerCardListMoa.do";
	/**
	 * 收入卡银行信息删除
	 */
	public static final String MOA_OUT_WFC_DoIncomeCardDelect = "/wfc/inve/delCustomerCardByIdMoa.do";
	/**
	 * 卡号所属银行名称获取
	 */
	public static final String MOA_OUT_WFC_GetBankName = "/wfc/inve/getBankNameByIdCardAndCardNoMoa.do";
	/**
	 * 收入卡用户保存修改
	 */
	public static final String MOA_OUT_WFC_DoUpdataCard = "/wfc/inve/editCustomerCardInfoMoa.do";
	/**
	 * 收入卡用户新增
	 */
	public static final String MOA_OUT_WFC_DoIncomeCardSave = "/wfc/inve/saveCustomerCardInfoMoa.do";

	/**
	 * 签约监控列表
	 */
	public static final String MOA_OUT_WFC_GetSignatureMonitoring = "/wfc/inve/getSigningOnTheDayMoa.do";
	/**
	 * 合同到期时间段列表
	 */
	public static final String MOA_OUT_WFC_GetTimePeriodList = "/wfc/inve/getProtocolDueDateMoa.do";
	/**
	 * 工资单列表
	 */
	public static final String MOA_OUT_WFC_GetWageBillList = "/wfc/inve/getSalaryBillListMoa.do";
	/**
	 * 合同到期信息列表
	 */
	public static final String MOA_OUT_WFC_GetCustomerContractExpiresList = "/wfc/inve/getProtocolDuelistMoa.do";
	/**
	 * 客户到期信息列表
	 */
	public static final String MOA_OUT_WFC_GetCustomerExpirationList = "/wfc/inve/getCostomerDuelistMoa.do";
	/**
	 * 合同提前还款列表
	 */
	public static final String MOA_OUT_WFC_GetContractInformationList = "/wfc/credit/expireCreditProtocolListMoa.do";
	/**
	 * 合同提前还款客户
	 */
	public static final String MOA_OUT_WFC_GetDebtExpirationCustomer = "/wfc/credit/expireCreditCustomerListMoa.do";
	/**
	 * 合同提前还款申请
	 */
	public static final String MOA_OUT_WFC_DoDebtmaturityApplication = "/wfc/credit/changeCreditMoa.do";
	/**
	 * 业务代表查询接口
	 */
	public static final String MOA_OUT_WFC_GetPersonnelListMoa = "/wfc/inve/getPersonnelListMoa.do";
	/**
	 * 根据业务代表、是否组长获取对应客户额度信息
	 */
	public final static String MOA_OUT_WFC_GetInitSalemanLimitMoa = "/wfc/inve/getInitSalemanLimitMoa.do";
	/**
	 * 保存业务代表客户额度信息
	 */
	public final static String MOA_OUT_WFC_GommitSalemanLimitMoa = "/wfc/inve/commitSalemanLimitMoa.do";
	/**
	 * 根据业务代表、是否组长获取对应正式客户额度信息
	 */
	public final static String MOA_OUT_WFC_GetSalemanLimitListMoa = "/wfc/inve/getSalemanLimitListMoa.do";
	/**
	 * 根据客户编码和业务代表编码查询业务代表客户正式额度详情
	 */
	public final static String MOA_OUT_WFC_GetSalemanLimitDetatilMoa = "/wfc/inve/getSalemanLimitDetatilMoa.do";
	/**
	 * 提交客户正式额度调整 登录账户则业务代表审批
	 */
	public final static String MOA_OUT_WFC_CommitSalemanLimitApproveMoa = "/wfc/inve/commitSalemanLimitApproveMoa.do";
	/**
	 * 撤销客户变更申请单
	 */
	public final static String MOA_OUT_WFC_DoChangeApplicationrRepeal = "/wfc/change/cancelMoa.do";
	/**
	 * 提交客户变更申请审批
	 */
	public final static String MOA_OUT_WFC_DoChangeApplicationAudit = "/wfc/change/approveMoa.do";
	/**
	 * 获取客户变更申请列表
	 */
	public final static String MOA_OUT_WFC_GetChangeApplicationList = "/wfc/change/listMoa.do";
	/**
	 * 获取客户变更申请详情
	 */
	public final static String MOA_OUT_WFC_GetChangeApplicationDetails = "/wfc/change/detailMoa.do";
	/**
	 * 赎回申请单列表
	 */
	public final static String MOA_OUT_WFC_GetRedemptionApplicationList = "/wfc/inve/getRedeemApplyListMoa.do";
	/**
	 * 图片显示
	 */
	public final static String MOA_OUT_WFC_GetDoAttachmentUpload = "/wfc/inve/viewPictureMOA.do";
	/**
	 * 根据银行卡图片路径匹配卡内信息
	 */
	public final static String MOA_OUT_WFC_GetBankcardPicInfo = "/wfc/inve/getIncomeCardByCardPathMoa.do";
	/**
	 * 根据数据字典名称查询对应的值列表信息
	 */
	public final static String MOA_OUT_WFC_GetDataDictionary = "/wfc/inve/getDictionaryDataMoa.do";
	/**
	 * 绩效工资打分页面
	 * */
	public final static String MOA_OUT_WFC_GetMeritpayDetails = "/wfc/inve/getPerformanceSalaryDetailInfo.do";
	/**
	 * 绩效工资打分提交
	 * */
	public final static String MOA_OUT_WFC_DoMeritpayDetails = "/wfc/inve/submitPerformanceSalary.do";

	// 本月契约金额达成率查询
	public final static String MOA_OUT_GetIndividualCommission4Bill = "/wfc/inve/getPersonnelCommMonMoa.do";
	// 查询本月指标达成率接口(契约金额+客户数)
	public final static String MOA_OUT_GetIndividualCommission4CommissionItem = "/wfc/inve/getPersonnelCommItemMonMoa.do";
	// 保存协议打印申请单
	public final static String MOA_OUT_WFC_SubmitProtocolPrintApply = "/inve/submitProtocolPrintApply.do";
}
