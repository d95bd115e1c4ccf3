/*
 * Collects server-relative request paths as public static final String constants on one class that
 * has no methods and no mutable state. Each constant other than nnnn starts with "/" and ends in
 * ".do". The paths fall under a few prefixes: "/wfc/inve/", "/wfc/credit/", "/wfc/change/",
 * "/wfc/product/", "/inve/", "/mwf/" and "/wms/mobpt/". The name is not a reliable guide to the
 * path: MOA_OUT_WFC_GetDynamicqueueInfo and MOA_OUT_WFC_SubmitProtocolPrintApply point under
 * "/inve/", while two names without WFC, the individual commission item and bill paths, point
 * under "/wfc/inve/". Every field is a compile-time String constant, so Java copies its value into
 * each class that reads it, and an edited path takes effect only in callers that are compiled
 * again.
 */
package com.velroto.moa.util.http.HttpInterface;

/**
 * Only static constants are declared, so callers read each one as WFCInterface.NAME. Nothing is
 * set at run time, and the implicit public constructor yields an object with no state of its own.
 */
public class WFCInterface {
	
	/**
	 * Unlike every other field, its value neither starts with "/" nor ends in ".do". It is simply
	 * the text nnnn, identical to the field's name.
	 */
	public static final String nnnn="nnnn";
	
	/**
	 * 工作流新界面接口
	 */
	// 删除收据
	public static final String MOA_OUT_WFC_DoIncomeCardDelect = "/wfc/inve/delCustomerCardByIdMoa.do";
	// 顾客收据上传
	public static final String MOA_OUT_WFC_DoIncomeCardSave = "/wfc/inve/saveCustomerCardInfoMoa.do";
	// 工作流的修卡接口
	public static final String MOA_OUT_WFC_DoUpdataCard = "/wfc/inve/editCustomerCardInfoMoa.do";
	// 获取客户顾客收据列表
	public static final String MOA_OUT_WFC_GetIncomeCardList = "/wfc/inve/getCustomerCardListMoa.do";// 获取单个顾客的收据列表工作流
	// 获取收据上的内容
	public static final String MOA_OUT_WFC_GetBankcardPicInfo = "/wfc/inve/getIncomeCardByCardPathMoa.do";
	// 根据身份证号和卡号获取银行名称
	public static final String MOA_OUT_WFC_GetBankName = "/wfc/inve/getBankNameByIdCardAndCardNoMoa.do";
	// 收据卡号不同的卡号
	public static final String MOA_OUT_WFC_GetCustomerCardBankNumMo = "/wfc/inve/getCustomerCardBankNumMoa.do";
	// 查看附件图片
	public static final String MOA_OUT_WFC_GetDoAttachmentUpload = "/wfc/inve/viewPictureMOA.do";
	// 债券到期列表
	public static final String MOA_OUT_WFC_GetDebtExpirationCustomer = "/wfc/credit/expireCreditCustomerListMoa.do";
	// 获取人员列表
	public static final String MOA_OUT_WFC_GetPersonnelListMoa = "/wfc/inve/getPersonnelListMoa.do";
	// 获取数据字典。
	public static final String MOA_OUT_WFC_GetDataDictionary = "/wfc/inve/getDictionaryDataMoa.do";
	// 首页动态队列
	public static final String MOA_OUT_WFC_GetDynamicqueueInfo = "/inve/phoneGetClerkData.do";
	// 业绩工资单列表
	public static final String MOA_OUT_WFC_GetWageBillList = "/wfc/inve/getSalaryBillListMoa.do";
	// 客户到期列表获取时间段
	public static final String MOA_OUT_WFC_GetTimePeriodList = "/wfc/inve/getProtocolDueDateMoa.do";
	// 客户到期列表获取时间段标签（根据时间段获取后台的标签名称）
	public static final String MOA_OUT_WFC_GetCustomerExpirationList = "/wfc/inve/getCostomerDuelistMoa.do";
	// 客户到期合同列表
	public static final String MOA_OUT_WFC_GetCustomerContractExpiresList = "/wfc/inve/getProtocolDuelistMoa.do";
	// 获取债务信息列表
	public static final String MOA_OUT_WFC_GetChangeApplicationList = "/wfc/change/listMoa.do";
	// 客户债务详情
	public static final String MOA_OUT_WFC_GetChangeApplicationDetails = "/wfc/change/detailMoa.do";
	// 债务审核提交
	public static final String MOA_OUT_WFC_DoChangeApplicationAudit = "/wfc/change/approveMoa.do";
	// 债务撤销接口
	public static final String MOA_OUT_WFC_DoChangeApplicationrRepeal = "/wfc/change/cancelMoa.do";
	// 获取赎回申请单列表
	public static final String MOA_OUT_WFC_GetRedemptionApplicationList = "/wfc/inve/getRedeemApplyListMoa.do";
	// 债务到期申请提交
	public static final String MOA_OUT_WFC_DoDebtmaturityApplication = "/wfc/credit/changeCreditMoa.do";
	// 债务到期单列表接口
	public static final String MOA_OUT_WFC_GetContractInformationList = "/wfc/credit/expireCreditProtocolListMoa.do";
	// 获取绩效提交&撤回明细
	public static final String MOA_OUT_WFC_GetMeritpayDetails = "/wfc/inve/getPerformanceSalaryDetailInfo.do";
	// 提交绩效
	public static final String MOA_OUT_WFC_DoMeritpayDetails = "/wfc/inve/submitPerformanceSalary.do";
	// 顾问绩效积分明细
	public static final String MOA_OUT_WFC_GetSatisfactionScoreMoa = "/wfc/inve/getSatisfactionScoreMoa.do";
	// 产品分类列表
	public static final String MOA_OUT_WFC_GetCategoryListMoa = "/wfc/product/getCategoryListMoa.do";
	// 每日签到情况接口
	public static final String MOA_OUT_WFC_GetSignatureMonitoring = "/wfc/inve/getSigningOnTheDayMoa.do";
	// 客户满意度列表
	public static final String MOA_OUT_WFC_GetCustomerSatisfactionDeptManagerMoa = "/wfc/inve/getCustomerSatisfactionDeptManagerMoa.do";
	// 主管界面列表
	public static final String MOA_OUT_WFC_GetCustomerSatisfactionViceManagerMoa = "/wfc/inve/getCustomerSatisfactionViceManagerMoa.do";
	// 客户问卷列表
	public static final String MOA_OUT_WFC_GetCustomerQuestionnaireListMoa = "/wfc/inve/getCustomerQuestionnaireListMoa.do";
	// 客户问卷历史列表
	public static final String MOA_OUT_WFC_GetCustomerQuestionnaireHistoryListMoa = "/wfc/inve/getCustomerQuestionnaireHistoryListMoa.do";
	// 配售信息列表
	public static final String MOA_OUT_WFC_GetTransaOrderRecordInfoMoa = "/wfc/inve/getTransaOrderRecordInfoMoa.do";
	// 配售信息
	public static final String MOA_OUT_WFC_GetTransaOrderConfigInfoMoa="/wfc/inve/getTransaOrderConfigInfoMoa.do";
	// 配售信息列表
	public static final String MOA_OUT_WFC_GetTransaOrderConfigListMoa="/wfc/inve/getTransaOrderConfigListMoa.do";
	// 转让申请列表
	public static final String MOA_OUT_WFC_GetTurnAssetTransaApplyList="/wfc/inve/getTurnAssetTransaApplyListMoa.do";
	// 主管审核转让申请
	public static final String MOA_OUT_WFC_ApproveTurnAssetTransaMoa="/wfc/inve/approveTurnAssetTransaMoa.do";
	// 配售购买转让转卡记录单编辑页面请求数据
	public static final String MOA_OUT_WFC_GetTurnAssetInfoByIdMoa = "/wfc/inve/getTurnAssetInfoByIdMoa.do";
	// 配售订单详情
	public static final String MOA_OUT_WFC_GetTransaOrderHistoryRecordInfoMoa = "/wfc/inve/getTransaOrderHistoryRecordInfoMoa.do";
	/**
	 * Path for submitting the allotment order. It is the write counterpart of the read paths above
	 * that fetch order record, config and history information under the same "/wfc/inve/" prefix.
	 */
	public static final String MOA_OUT_WFC_SubmitTransaOrderInfoMoa="/wfc/inve/submitTransaOrderInfoMoa.do";
	//客户赎回详情接口
	public static final String MOA_OUT_WFC_transaRedeemDetailMoa="/wfc/inve/transaRedeemDetailMoa.do";
	//客户赎回合计
	public static final String MOA_OUT_WFC_transaRedeemStatMoa="/wfc/inve/transaRedeemStatMoa.do";
	//点名器
	public static final String MOA_OUT_WFC_posStatMoa="/wfc/inve/posStatMoa.do";
	//顾问点击客户信息下的紧急信息查询
	public static final String MOA_OUT_WFC_getCustomerUrgentContactMoa="/wfc/inve/getCustomerUrgentContactMoa.do";
	//保存客户紧急联系人
	public static final String MOA_OUT_WFC_saveCustomerUrgentContactMoa="/wfc/inve/saveCustomerUrgentContactMoa.do";
	//查询当前时间接口
	public static final String MOA_OUT_WFC_getCurrentDateMoa="/wfc/inve/getCurrentDateMoa.do";

	
	
	// 获取绩效的列表
	public static final String MOA_OUT_GetMeritpayInfo = "/inve/getPerformanceSalaryApproveInfo.do";
	//获取赎回申请单详情
	public static final String MOA_OUT_GetRedemptionInfo = "/inve/getRedeemApplyInfoByPk.do";;
	// 获取赎回申请单NUUBER
	public static final String MOA_OUT_GetRedemptionamount = "/inve/phoneGetPendingApprovalInfoCountMoa.do";
	// 客户债务到期列表
	public static final String MOA_OUT_GetDebtmaturityCustomer = "/mwf/getExpireCreditCustomerList.do";
	// 赎回申请单审核。
	public static final String MOA_OUT_RedemptionApproval = "/inve/updateWmsInveRedeemDetail.do";
	// 绩效审核提交
	public static final String MOA_OUT_MeritpayApproval = "/inve/approvePerformanceSalaryPre.do";
	// 赎回申请单列表
	public static final String MOA_OUT_RedemptionList = "/inve/phoneGetRedeemByQueryInfoMoa.do";
	/**
	 * Path named for status initialisation, although its value asks for a query type. It opens a
	 * run of four "/inve/phone..." paths. The same prefix is also used by the dynamic queue,
	 * pending-count, redemption list and year-month constants.
	 */
	public static final String MOA_OUT_GetStatusInit = "/inve/phoneQueryType.do";
	/**
	 * Special-menu request, the first of three "phoneGetSpecial...Infos" paths that differ only in
	 * the middle word: Menu, Dept and Team.
	 */
	public static final String MOA_OUT_GetSpecialMenu = "/inve/phoneGetSpecialMenuInfos.do";
	/**
	 * Department list, served by the "Dept" variant of the special-info paths. The constant name
	 * says Department while the path says Dept, so search by value when tracing a server endpoint.
	 */
	public static final String MOA_OUT_GetDepartmentList = "/inve/phoneGetSpecialDeptInfos.do";
	/**
	 * Team list from the "Team" variant, completing the menu, department and team trio above.
	 */
	public static final String MOA_OUT_GetTeamList = "/inve/phoneGetSpecialTeamInfos.do";

	/**
	 * Deputy general manager list. Its path shares the "/wms/mobpt/" prefix and "_v197" suffix
	 * with the staff commission and achievement statistics paths below. Each of these is a
	 * separate literal, so changing that suffix means editing every such constant by hand.
	 */
	public static final String MOA_OUT_GetDeputyGeneralManagerList = "/wms/mobpt/ach_vicegel_list_v197.do";

	// 员工绩效工资清单
	public static final String MOA_OUT_GetIndividualCommission4AccountManager = "/wms/mobpt/personnelcomm_dept_sta_v197.do";
	// 团队绩效工资清单
	public static final String MOA_OUT_GetManagementCommission4AccountManager = "/inve/getTeamCommMonBySaleman.do";
	// 团队绩效工资清单（按经理）
	public static final String MOA_OUT_GetManagementCommission4AccountManager4S = "/inve/getTeamCommMonByManager.do";
	// 员工绩效工资项目明细
	public static final String MOA_OUT_GetIndividualCommission4CommissionItem = "/wfc/inve/getPersonnelCommItemMonMoa.do";


	/**
	 * Staff commission bill under "/wfc/inve/". It pairs with the commission item path above,
	 * which differs only by "Item". Do not confuse it with MOA_OUT_GetIndividualCommissionBill
	 * just below: that name lacks the 4, and its path lies under "/wms/mobpt/".
	 */
	public static final String MOA_OUT_GetIndividualCommission4Bill = "/wfc/inve/getPersonnelCommMonMoa.do";
	// 员工绩效工资清单
	public static final String MOA_OUT_GetIndividualCommissionBill = "/wms/mobpt/ach_inve_sta_v197.do";

	// 团队绩效工资项目明细
	public static final String MOA_OUT_GetManagementCommission4CommissionItem = "/inve/getTeamCommMonByItem.do";

	// 团队绩效工资清单
	public static final String MOA_OUT_GetManagementCommission4Bill = "/inve/getTeamCommMonByData.do";
	// 团队绩效工资清单（总监）
	public static final String MOA_OUT_GetManagementCommission4DeptManager = "/inve/getTeamCommMonByDeptManager.do";

	/**
	 * Staff achievement statistics. Its path adds an "inve_" segment to the ach_personnel_sta_v197
	 * path used by MOA_OUT_GetAchievementStatistics4AccountManager below. The two names differ
	 * only by New, yet they reach different paths.
	 */
	public static final String MOA_OUT_GetNewAchievementStatistics4AccountManager = "/wms/mobpt/ach_inve_personnel_sta_v197.do";

	// 员工签单统计（分析）
	public static final String MOA_OUT_GetAchievementStatistics4AccountManager = "/wms/mobpt/ach_personnel_sta_v197.do";
	// 团队签单统计（分析）
	public static final String MOA_OUT_GetAchievementStatistics4Team = "/wms/mobpt/ach_team_sta_v197.do";
	// 部门签单统计（分析）
	public static final String MOA_OUT_GetAchievementStatistics4Department = "/wms/mobpt/ach_dept_sta_v197.do";
	// 副总签单统计（分析）
	public static final String MOA_OUT_GetAchievementStatistics4DeputyGeneralManager = "/wms/mobpt/ach_vice_sta_v197.do";
	// 中心签单统计（分析）
	public static final String MOA_OUT_GetAchievementStatistics4Center = "/wms/mobpt/ach_center_sta_v197.do";

	// 员工客户收益统计（分析）
	public static final String MOA_OUT_GetCustomerBenefits4Account = "/inve/getCusIncomeWithCustomerSummary.do";
	// 团队客户收益统计（分析）
	public static final String MOA_OUT_GetCustomerBenefits4AccountManager = "/inve/getCusIncomeWithSalesmanSummary.do";

	/**
	 * Customer earnings summary grouped by the Transa segment, completing a trio with the customer
	 * and salesman summaries above. All three share the "/inve/getCusIncomeWith...Summary.do"
	 * pattern, with only the middle word changing.
	 */
	public static final String MOA_OUT_GetCustomerBenefits4Bill = "/inve/getCusIncomeWithTransaSummary.do";

	/**
	 * Common search time range. It is one of only two constants under "/mwf/"; the other is the
	 * customer debt maturity list.
	 */
	public static final String MOA_OUT_GetTimeStatistics = "/mwf/getCommonSearchTimeRange.do";

	/**
	 * Year and month options, served from "phoneGetDateInfos" under "/inve/". From the
	 * new-workflow block to the end, the constants mix "/inve/" and "/wfc/inve/" prefixes. Copy
	 * the prefix from each value rather than inferring it from the neighbouring constants or the
	 * name.
	 */
	public static final String MOA_OUT_GetYearMonthList = "/inve/phoneGetDateInfos.do";

	/**
	 * 新工作流
	 */

	// 撤回申请
	public static final String MOA_OUT_RecallShiftApply = "/inve/recallShiftApplyMoa.do";

	// 审批轮岗申请
	public static final String MOA_OUT_ApprovalShiftApplyMoa = "/inve/approvalShiftApplyMoa.do";
	// 获取转岗申请列表
	public static final String MOA_OUT_GetShiftApplayInfoMoa = "/inve/getShiftApplayInfoMoa.do";

	// 上传文件到服务器文件夹
	public static final String MOA_OUT_UploadFileToFolder = "/inve/uploadFileToFolder.do";

	// -----产品销售
	// 获取数据抓取页面的产品分类
	public static final String MOA_OUT_GetPageTypeCreditPackageMoa = "/inve/getPageTypeCreditPackageMoa.do";

	// 获取应发布产品列表
	public static final String MOA_OUT_GetDeliverCreditPackageInfoListMoa = "/inve/getDeliverCreditPackageInfoListMoa.do";

	// 根据二维码获取信息
	public static final String MOA_OUT_GetCreditPackageInfoByIdMoa = "/inve/getCreditPackageInfoByIdMoa.do";

	// 数据抓取提交接口
	public static final String MOA_OUT_SaveCreditPackageInStoreMoa = "/inve/saveCreditPackageInStoreMoa.do";

	// 报错原因列表
	public static final String MOA_OUT_GetCreditPackageErrorReasonMoa = "/inve/getCreditPackageErrorReasonMoa.do";

	// 获取认领产品列表
	public static final String MOA_OUT_GetCreditPackageListByTypeMoa = "/inve/getCreditPackageListByTypeMoa.do";

	// 快递填写-填写一码信息
	public static final String MOA_OUT_GetCreditInfoAddDeliverByQrCodeMoa = "/inve/getCreditInfoAddDeliverByQrCodeMoa.do";

	// 直接获取产品的相关信息
	public static final String MOA_OUT_GetCreditInfoInStoreByQrCodeMoa = "/inve/getCreditInfoInStoreByQrCodeMoa.do";

	// 获取已发布产品或已回收的人员部门相关
	public static final String MOA_OUT_GetCreditDeliverInfoListMoa = "/inve/getCreditDeliverInfoListMoa.do";

	// 获取发布部门-人员列表数据
	public static final String MOA_OUT_GetCreditDeliverReceptDeptListMoa = "/inve/getCreditDeliverReceptDeptListMoa.do";

	// 发布区域列表人员获取
	public static final String MOA_OUT_GetCreditDeliverReceptRegionListMoa = "/inve/getCreditDeliverReceptRegionListMoa.do";

	// 保存产品数据同步到后台
	public static final String MOA_OUT_SaveCreditDeliverMoa = "/inve/saveCreditDeliverMoa.do";

	// 回收列表人-保存
	public static final String MOA_OUT_SaveCreditPackageSignMoa = "/inve/saveCreditPackageSignMoa.do";

	// 认领保存
	public static final String MOA_OUT_AddCreditPackageValidMoa = "/inve/addCreditPackageValidMoa.do";

	// 产品申请提交
	public static final String MOA_OUT_WFC_SubmitTurnAssteApplyMoa = "/wfc/inve/submitTurnAssteApplyMoa.do";
	// 配售购买转让转卡申请单主管审批（提交或驳回，）
	public static final String MOA_OUT_WFC_CommitSalemanLimitApproveMoa = "/wfc/inve/commitSalemanLimitApproveMoa.do";
	// 配售购买转让转卡记录单点击提交跳转编辑页面请求数据
	public static final String MOA_OUT_WFC_GetSalemanLimitDetatilMoa = "/wfc/inve/getSalemanLimitDetatilMoa.do";
	// 配售购买转让转卡记录单第一个模块保存
	public static final String MOA_OUT_WFC_SaveTurnAssetMoa = "/wfc/inve/saveTurnAssetMoa.do";
	// 配售购买转让转卡记录单撤销
	public static final String MOA_OUT_WFC_CancelLimitAppMoa = "/wfc/inve/cancelOwnLimitAppMoa.do";
	// 配售购买转让转卡申请单（新）
	public static final String MOA_OUT_WFC_GetSalemanLimitListMoa = "/wfc/inve/getSalemanLimitListMoa.do";
	// 配售购买转让转卡申请单（新）
	public static final String MOA_OUT_WFC_GommitSalemanLimitMoa = "/wfc/inve/commitSalemanLimitMoa.do";
	// 生成续投交易
	public static final String MOA_OUT_WFC_GenerateRenewalTransaMoa = "/wfc/inve/generateRenewalTransaMoa.do";
	// 配售购买转让转卡列表（新）
	public static final String MOA_OUT_WFC_GetOwnLimitListMoa = "/wfc/inve/getOwnLimitListMoa.do";
	// 配售购买转让转卡保存（新）
	public static final String MOA_OUT_WFC_SaveLimitAppMoa = "/wfc/inve/saveOwnLimitAppMoa.do";
	// 配售购买转让转卡记录单历史页面初始化下拉框内容（新）
	public static final String MOA_OUT_WFC_GetInitSalemanLimitMoa = "/wfc/inve/getInitSalemanLimitMoa.do";
	// 提交协议打印申请
	public static final String MOA_OUT_WFC_SubmitProtocolPrintApply = "/inve/submitProtocolPrintApply.do";
}
