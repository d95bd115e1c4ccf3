/*
 * Holds only string constants: relative endpoint paths for the app's server requests, with no
 * methods and no shared state. The paths are grouped by prefix: /folm/ for travel, expense
 * reimbursement, loans, bills, images and payment confirmation; /ioa/ for approvals and notices;
 * /inve/ for filter menus, client benefit and commission summaries; and /wms/mobpt/ for
 * performance statistics. No path includes a host, so each must be joined to a base address before
 * a request is sent. One path has no leading slash and already carries a query string, so code
 * that joins paths or appends parameters has to handle both shapes.
 */
package com.velroto.moa.business;

/**
 * wms网络访问类
 */

public class HttpClientBusiness {
    //占位符
    public static final String nnnnnnn = "mmmmm";

    //出差报销 接口地址定义
    //保存申请信息
    public static final String MOA_OUT_FOL_SaveApplyInfo = "/folm/saveApplyInfo.do";
    //保存出差信息
    public static final String MOA_OUT_FOL_SaveTripInfo = "/folm/saveTripInfo.do";
    //获取单据类型列表
    public static final String MOA_OUT_FOL_GetFlowList = "/folm/getFlowList.do";
    //获取部门列表信息
    public static final String MOA_OUT_FOL_GetDeptListInfo = "/folm/getDeptListInfo.do";
    //获取人员列表信息
    public static final String MOA_OUT_FOL_GetPersonnelList = "/folm/getPersonnelList.do";
    //初始化出差信息
    public static final String MOA_OUT_FOL_InitTripInfo = "/folm/initTripInfo.do";
    //获取单据列表
    public static final String MOA_OUT_FOL_GetBillList = "/folm/getBillList.do";
    //作废单据
    public static final String MOA_OUT_FOL_SaveBillVoid = "/folm/saveBillVoid.do";
    //撤销单据
    public static final String MOA_OUT_FOL_SaveBillRevoke = "/folm/saveBillRevoke.do";

    //初始化费用报销信息
    public static final String MOA_OUT_FOL_InitReimburseInfo = "/folm/initReimburseInfo.do";
    //保存费用报销信息
    public static final String MOA_OUT_FOL_SaveReimburseInfo = "/folm/saveReimburseInfo.do";
    //获取系统数据信息列表
    public static final String MOA_OUT_FOL_GetSysDataInfoList = "/folm/getSysDataInfoList.do";

    //初始化费用借款信息
    public static final String MOA_OUT_FOL_InitLoanInfo = "/folm/initLoanInfo.do";

    //保存费用借款信息
    public static final String MOA_OUT_FOL_SaveLoanInfo = "/folm/saveLoanInfo.do";
    //获取相关借款列表
    public static final String MOA_OUT_FOL_GetLoanRelatedList = "/folm/getLoanRelatedList.do";
    //获取相关单据列表
    public static final String MOA_OUT_FOL_GetRelatedBillList = "/folm/getRelatedBillList.do";
    //获取单据影像信息
    public static final String MOA_OUT_FOL_GetImgInfo = "/folm/getImgInfo.do";
    //保存单据文件信息
    public static final String MOA_OUT_FOL_SaveFileInfo = "/folm/saveFileInfo.do";
    //获取对公付款确认列表数据
    public static final String MOA_OUT_FOL_GetPayConfirmList = "/folm/getPayConfirmList.do";
    //保存对公付款确认信息
    public static final String MOA_OUT_FOL_SavePayConfirm = "/folm/savePayConfirm.do";
    //获取申请列表数据
    public static final String MOA_OUT_FOL_GetApplyList = "/folm/getApplyList.do";

    //申请审批 接口地址定义
    /**
     * 获取 申请审批列表
     */
    public static final String MOA_OUT_GetExamineIndexList = "ioa/getApproveIndexList.do?v=1.16.0";
    /**
     * 获取 新闻通知列表
     */
    public static final String MOA_OUT_GetNoticeList = "/ioa/getNoticeList.do";


    /**
     * 获取 动态队列信息
     */
    public static final String MOA_OUT_GetDynamicqueueInfo = "/inve/phoneGetClerkData.do";

    /**
     * 获取 筛选分类（年月）
     */
    public static final String MOA_OUT_GetYearMonthList = "/inve/phoneGetDateInfos.do";

    /**
     * 获取 部门列表
     */
    public static final String MOA_OUT_GetDepartmentList = "/inve/phoneGetSpecialDeptInfos.do";

    /**
     * 获取 团队列表
     */
    public static final String MOA_OUT_GetTeamList = "/inve/phoneGetSpecialTeamInfos.do";

    /**
     * 获取 筛选分类（整合）
     */
    public static final String MOA_OUT_GetSpecialMenu = "/inve/phoneGetSpecialMenuInfos.do";

    /**
     * 获取 客户效益列表（单号汇总）
     */
    public static final String MOA_OUT_GetCustomerBenefits4Bill = "/inve/getCusIncomeWithTransaSummary.do";

    /**
     * 获取 客户效益列表（客户汇总）
     */
    public static final String MOA_OUT_GetCustomerBenefits4Account = "/inve/getCusIncomeWithCustomerSummary.do";

    /**
     * 获取 客户效益列表（业务员汇总）
     */
    public static final String MOA_OUT_GetCustomerBenefits4AccountManager = "/inve/getCusIncomeWithSalesmanSummary.do";

    /**
     * 获取 客户效益列表（按计提周期单号汇总）
     */
    public static final String MOA_OUT_GetManagementCommission4Bill = "/inve/getTeamCommMonByData.do";

    /**
     * 获取 客户效益列表（理赔周期项目汇总）
     */
    public static final String MOA_OUT_GetManagementCommission4CommissionItem = "/inve/getTeamCommMonByItem.do";

    /**
     * 获取 客户效益列表（理赔周期客户经理汇总）
     */
    public static final String MOA_OUT_GetManagementCommission4AccountManager = "/inve/getTeamCommMonBySaleman.do";
    /**
     * Unlike its neighbours, this constant has no description of its own. It reuses the name of
     * the account-manager commission constant above with the suffix 4S added, but it points to a
     * separate endpoint: the path ends in ByManager rather than BySaleman. Editing one of the two
     * paths therefore leaves the other unchanged. Callers choose which of the two a request uses,
     * so each reference should be checked before either constant is renamed or removed.
     */
    public static final String MOA_OUT_GetManagementCommission4AccountManager4S = "/inve/getTeamCommMonByManager.do";

    /**
     * 获取 客户效益列表（理赔周期部门经理汇总）
     */
    public static final String MOA_OUT_GetManagementCommission4DeptManager = "/inve/getTeamCommMonByDeptManager.do";

    /**
     * 获取 客户经理绩效（很老）
     */
    public static final String MOA_OUT_GetAchievementStatistics4AccountManager = "/wms/mobpt/ach_personnel_sta_v197.do";
    /**
     * 获取 客户经理绩效（新）
     */
    public static final String MOA_OUT_GetNewAchievementStatistics4AccountManager = "/wms/mobpt/ach_inve_personnel_sta_v197.do";

    /**
     * 获取 团队绩效（分团队）
     */
    public static final String MOA_OUT_GetAchievementStatistics4Team = "/wms/mobpt/ach_team_sta_v197.do";

    /**
     * 获取 部门经理绩效（分费用中心）
     */
    public static final String MOA_OUT_GetAchievementStatistics4Center = "/wms/mobpt/ach_center_sta_v197.do";

    /**
     * 获取 副总经理绩效（分部门）
     */
    public static final String MOA_OUT_GetAchievementStatistics4Department = "/wms/mobpt/ach_dept_sta_v197.do";

    /**
     * 获取 分副总经理理赔账单明细
     */
    public static final String MOA_OUT_GetDeputyGeneralManagerList = "/wms/mobpt/ach_vicegel_list_v197.do";

    /**
     * 获取 客户经理绩效账单（很老）
     */
    public static final String MOA_OUT_GetIndividualCommissionBill = "/wms/mobpt/ach_inve_sta_v197.do";
    /**
     * 获取 客户经理绩效账单（新）
     */
    public static final String MOA_OUT_GetIndividualCommissionBill1 = "/wms/mobpt/personnel_comm_inve_sta_v197.do";

    /**
     * 获取 客户经理绩效（项目汇总）
     */
    public static final String MOA_OUT_GetIndividualCommission4CommissionItem = "/wms/mobpt/personnelcomm_comm_item_sta_v197.do";

    /**
     * 获取 客户经理绩效（客户经理汇总）
     */
    public static final String MOA_OUT_GetIndividualCommission4AccountManager = "/wms/mobpt/personnelcomm_dept_sta_v197.do";
}
