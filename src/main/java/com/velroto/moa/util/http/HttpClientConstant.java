/*
 * Gathers the server request paths as string constants, grouped by feature area under section
 * comments. Values are paths rather than full addresses, and they come in two forms: most are
 * relative, such as the ioa entries, while others begin with a slash, such as the wms and inve
 * entries. Several endpoints appear twice, once bare and once with a v query parameter, and some
 * different names hold identical values. Every field is a compile-time constant, so code compiled
 * against it inlines the string and must be rebuilt when a value changes.
 */
package com.velroto.moa.util.http;

/**
 * Declares only public static final String fields, so it holds no state and nothing has to be
 * created before a value is read.
 */
public class HttpClientConstant {
    /**
     * 关于我们
     */
    public static final String MOA_OUT_AboutMe = "getUser.do";
    /**
     * 登录主页面
     */
    public static final String MOA_OUT_LoginIn = "login.do";

    /**
     * moa退出登录
     */
    public static final String MOA_OUT_LogOut = "logout.do";
    /**
     * moa任务刷新id
     */
    public static final String MOA_OUT_MissionListComparisonCount = "ioa/taskListFirst.do";
    /**
     * Same path as MOA_OUT_MissionListComparisonCount, with v=1.1.7 already in the query string,
     * so any further parameters must be joined with & rather than a second ?. The same suffix also
     * appears on unsuffixed names such as MOA_OUT_MissionList, so the value, not the name, shows
     * which form a constant sends.
     */
    public static final String MOA_OUT_MissionListComparisonCount_v117 = "ioa/taskListFirst.do?v=1.1.7";
    /**
     * moa加载任务列表
     */
    public static final String MOA_OUT_MissionList = "ioa/taskListSearch.do?v=1.1.7";
    /**
     * moa判断任务是否显示
     */
    public static final String MOA_OUT_TaskOnly = "ioa/taskListIsOnly.do";
    /**
     * moa任务发布时初始化界面
     */
    public static final String MOA_OUT_InitTask = "ioa/initTask.do";
    /**
     * moa 获取行政区域
     */
    public static final String MOA_OUT_GetRegion = "ioa/findRegion.do";
    /**
     * moa 获取所有的部门
     */
    public static final String MOA_OUT_GetDeptAll = "ioa/findDeptAll.do";
    /**
     * moa 获取所有部门 用户
     */
    public static final String MOA_OUT_PersonnelInfoByGroupId = "ioa/getPersonnelInfoByGroup.do";

    /**
     * moa 创建组
     */
    public static final String MOA_OUT_CreateGroupInfo = "ioa/createGroupInfo.do";

    /**
     * moa 删除组
     */
    public static final String MOA_OUT_DeleteGroupInfo = "ioa/deleteGroupInfo.do";

    /**
     * moa 查询
     */
    public static final String MOA_OUT_selectGroupInfoList = "ioa/selectGroupInfoList.do";


    /**
     * moa获取介绍人
     */

    public static final String MOA_TASK_CHOOSE_PERSON = "ioa/getTaskUserList.do";
    /**
     * moa详情数据
     */
    public static final String MOA_OUT_MissionDetail = "ioa/getTaskInfo.do?v=1.1.7";
    /**
     * moa任务列表更新
     */
    public static final String MOA_OUT_MissionList_V115 = "ioa/taskListSearch.do";
    /**
     * moa筛选任务
     */
    public static final String MOA_OUT_MissionIndexList = "ioa/taskIndexListSearch.do";
    /**
     * 任务看板自动登录
     */
    public static final String MOA_AUTO_LOGIN = "autoLogin.do";
    /**
     * 任务发起
     */
    public static final String MOA_TASK_CREATE = "ioa/createTask.do";
    /**
     * 获取发送消息
     */
    public static final String MOA_TASK_SEND_MESSAGE = "ioa/sendMessage.do";
    /**
     * 获取到任务详情
     */
    public static final String MOA_GET_TASK_DETAIL_INFO = "ioa/getTaskInfo.do";
    /**
     * 获取到任务详情底部按钮
     */
    public static final String MOA_GET_TASK_BTN_INFO = "ioa/getTaskMessageInfo.do";
    /**
     * 进行指标完成时间的调整
     */
    public static final String MOA_DEAL_TASK_FINISH_TIME = "ioa/dealTaskFinishTime.do";
    /**
     * 反馈与指派
     */
    public static final String MOA_CHANGE_TASK_FEED_BACK = "ioa/changeTaskFeedback.do";
    /**
     * 指标小于 100 时，对任务的处理
     */
    public static final String MOA_DEAL_TASK = "ioa/dealTask.do";
    /**
     * 任务消息已读
     */
    public static final String MOA_TASK_MESSAGE_READ = "ioa/taskMessageRead.do";

    /**
     * Targets taskList.do, a different endpoint from the taskListSearch.do used by
     * MOA_OUT_MissionList and MOA_OUT_MissionList_V115, and it carries no v parameter.
     */
    public static final String MOA_GET_TASK_LIST = "ioa/taskList.do";

    // -------------------------------------- 远程接口访问地址---------------------------//
    // --------------------------我的任务--------------------//
    /**
     * 版本更新
     */
    public static final String MOA_GET_APP_VERSION = "ioa/getAppVersion.do";
    /**
     * 加载字典表
     */
    public static final String MOA_GET_DICT_DATA = "ioa/getDictData.do";
    /**
     * Holds the same path as MOA_GET_DICT_DATA, so both names reach one endpoint; changing only
     * one of them would split callers between two endpoints.
     */
    public static final String MOA_OUT_GetDataDictionary = "ioa/getDictData.do";
    /**
     * Dictionary lookup under the crm prefix, a separate endpoint from the ioa dictionary path
     * held by the two constants above.
     */
    public static final String CRM_GET_DICT_DATAS = "crm/getDictDatas.do";
    /**
     * 加密锁验证
     */
    public static final String MOA_OUT_PatternLock = "ioa/handWord.do";
    // ----------------考勤 out------------------//
    public static final String MOA_OUT_GetUnusualInfo = "ioa/findUnusualInfo.do";
    // -------------------通讯录-------------------//
    public static final String MOA_OUT_GetPersonnelList = "ioa/findPersonnelList.do";

    /**
     * Sits one segment deeper, under ioa/telList, like MOA_OUT_GetHostLines and the other telList
     * paths further down.
     */
    public static final String MOA_OUT_GetContactsAndHotLines = "ioa/telList/getContactsAndHotLines.do";
    /**
     * Plain first-level ioa path, unlike the telList entries on either side of it.
     */
    public static final String MOA_OUT_GetContractList = "ioa/findContractList.do";
    //查询客户基本信息
    public static final String MOA_OUT_GetCustomerInfo = "crm/getCustomerInfo.do?v=1.2.1";
    /**
     * Bare form of MOA_OUT_GetCustomerInfo: the same crm endpoint without the v=1.2.1 parameter,
     * so callers choose the form by the constant they use.
     */
    public static final String CRM_GET_CUSTOMER_INFO = "crm/getCustomerInfo.do";
    //更新客户基本信息
    public static final String MOA_OUT_UpdateCustomerInfo = "crm/dealCustomerInfo.do?v=1.2.1";
    /**
     * Bare form of MOA_OUT_UpdateCustomerInfo, again without the v=1.2.1 parameter.
     */
    public static final String CRM_DEAL_CUSTOMER_INFO = "crm/dealCustomerInfo.do";
    //查询客户列表信息
    public static final String MOA_OUT_GetCustomerList = "crm/getCustomerList.do?v=1.2.1";
    //转交客户查询
    public static final String CRM_OUT_GetTransferNoticeInfo = "crm/getTransferNoticeInfo.do";
    //转交考核查询
    public static final String CRM_OUT_ExaminationNotice = "crm/examinationNotice.do";
    //保护时间
    public static final String CRM_OUT_GetProtectionTimeNoticeInfo = "crm/getProtectionTimeNoticeInfo.do";
    //系统消息
    public static final String CRM_OUT_GetSysNoticeInfoList = "crm/getSysNoticeInfoList.do";
    /**
     * From here through MOA_OUT_GetShiftInfoByFillCheckTime, every path is relative under ioa and
     * carries no query string, so parameters start with ?.
     */
    public static final String MOA_OUT_GetPersonnelInfoByid = "ioa/findPersonnelInfoByid.do";
    public static final String MOA_OUT_Examined = "ioa/approveOrder.do";
    /**
     * A separate endpoint from MOA_OUT_Examined: approveLeaveOrder.do rather than approveOrder.do.
     */
    public static final String MOA_OUT_Examined_Leave = "ioa/approveLeaveOrder.do";
    public static final String MOA_OUT_RevokeOrder = "ioa/revokeOrder.do";
    public static final String MOA_OUT_GetPersonnelChangeInfo = "ioa/personnelChangeInfo.do";
    public static final String MOA_OUT_GetPersonnelStarInfo = "ioa/personnelStarInfo.do";
    public static final String MOA_OUT_GetPersonnelUnusual = "ioa/personnelUnusual.do";
    public static final String MOA_OUT_GetPersonnelManageCount = "ioa/personnelManageCount.do";
    public static final String MOA_OUT_GetMyOrderInfo = "ioa/getMyOrderInfo.do";
    public static final String MOA_OUT_GetShiftInfoByFillCheckTime = "ioa/getShiftInfoByFillCheckTime.do";
    //考勤select选择type
    public static final String MOA_OUT_GetAttendanceApplyMenu = "ioa/getAttendanceApplyMenu.do";
    /**
     * Different endpoint from MOA_OUT_GetAttendanceApplyMenu above: getApplyMenu.do rather than
     * getAttendanceApplyMenu.do.
     */
    public static final String MOA_OUT_GetApplyMenu = "ioa/getApplyMenu.do";

    // v1.1.4 审批列表
    public static final String MOA_OUT_GetExamineList = "ioa/getApproveList.do?v=1.1.4";
    // 查看审批单据信息
    public static final String MOA_OUT_GetExamineDetail = "ioa/getOrderInfo.do?v=1.1.7";
    /**
     * Versioned with v=1.1.7 like MOA_OUT_GetExamineDetail, but it points at getLeaveOrderInfo.do
     * instead of getOrderInfo.do.
     */
    public static final String MOA_OUT_GetExamineDetailLeave_v117 = "ioa/getLeaveOrderInfo.do?v=1.1.7";
    /**
     * Three constants share getOrderList.do: this bare one, one with v=1.1.4 and one with v=1.1.7,
     * so they differ only in the query string sent.
     */
    public static final String MOA_OUT_GetDocumentList = "ioa/getOrderList.do";
    public static final String MOA_OUT_GetDocumentList_Leave = "ioa/getOrderList.do?v=1.1.4"; //请假单据列表审批
    /**
     * Carries v=1.1.7, the same suffix as MOA_OUT_GetExamineDetail and
     * MOA_OUT_GetExamineDetailLeave_v117.
     */
    public static final String MOA_OUT_GetDocumentList_v117 = "ioa/getOrderList.do?v=1.1.7";

    /**
     * Starts a run of relative ioa paths; the telList entries in this run sit one segment deeper
     * than getCountTime.do.
     */
    public static final String MOA_OUT_GetCountTime = "ioa/getCountTime.do";
    public static final String MOA_OUT_GetHostLines = "ioa/telList/getHostLines.do";
    /**
     * Sits under ioa/telList with the neighbouring telList paths, and like them it has no query
     * string, so parameters are appended after ?.
     */
    public static final String MOA_OUT_UploadTopContacts = "ioa/telList/uploadTopContacts.do";
    public static final String MOA_OUT_GetContactDetail = "ioa/telList/getContactDetail.do";
    public static final String MOA_OUT_GetDeptsContact = "ioa/telList/getDeptsContact.do";
    //------------------其它人事单据--------------------//
    public static final String MOA_OUT_SaveAttendanceApplyInfo = "ioa/saveAttendanceApplyInfo.do";
    /**
     * Begins the ifcm group, whose paths start with a slash, unlike the ioa paths above. Plain
     * concatenation with a base address that ends in a slash would produce a doubled slash.
     */
    public static final String MOA_OUT_GetCRPMakingList = "/ifcm/getMortgageClaimPackageListInfo.do";
    //左按钮 进入该界面的数据初始化
    public static final String MOA_OUT_GetCRPMakingInitialValue = "/ifcm/initMortgageClaimPackageInfo.do";
    //右上角数据提示弹框中的发送单据按钮，即根据选择项提交记录
    public static final String MOA_OUT_SendCRPMakingInfo = "/ifcm/saveMortgageClaimPackageInfo.do";
    //CRP制单详情查询界面：单据内容
    public static final String MOA_OUT_GetCRPMakingDetails = "/ifcm/getMortgageClaimPackageInfo.do";
    //提交图像信息
    public static final String MOA_OUT_SendPictureInfo = "/ifcm/saveFileInfo.do";
    //查看图像信息
    public static final String MOA_OUT_ViewPictureInfo = "/ifcm/getImgInfo.do";
    //查看图像信息
    public static final String MOA_OUT_submitViewPhotoInfo = "wms/getImg.do?url=";

    //派遣日期查询接口
    public static final String MOA_OUT_PMS_GetDistDate = "/pms/getDistDate.do";
    //pms派工、获取项目经理、项目名称列表接口
    public static final String MOA_OUT_PMS_GetProjectManage = "/pms/getProjectManage.do";
    //pms派工、获取派工日期列表接口
    public static final String MOA_OUT_PMS_GetDaily = "/pms/getDaily.do";
    //pms派工、获取任务
    public static final String MOA_OUT_PMS_GetTask = "/pms/getTask.do";
    //pms派工、获取派工信息列表接口
    public static final String MOA_OUT_PMS_GetProjectinfo = "/pms/getProjectinfo.do";
    //pms派工、保存派工项目接口
    public static final String MOA_OUT_PMS_SaveDaily = "/pms/saveDaily.do";
    //pms派工、获取各任务所在部门，人员列表类型接口
    public static final String MOA_OUT_PMS_GetTaskdept = "pms/getTaskdept.do";
    //pms派工、获取产品列表接口
    public static final String MOA_OUT_PMS_GetProduct = "/pms/getProduct.do";
    //pms派工、获取所在项目下的所有部门，即项目的工作指导单位列表
    public static final String MOA_OUT_PMS_GetProjectdept = "pms/getProjectdept.do";

    /**
     * 制单 和 注销 赎证（簿记 下面的）
     */
    //制单查询当前客户主押品信息接口
    public static final String MOA_OUT_InqueryCustomerInfo = "/wms/searchHouseLoanList.do";
    //查询客户押品信息接口
    public static final String MOA_OUT_InqueryMortagageDocDetail = "/wms/searchHouseLoanInfo.do";
    //查询出库押品信息接口
    public static final String MOA_OUT_InqueryCheckoutInfo = "/wms/wmsHousingCertificatesList.do";
    //上传图片：第一次上传
    public static final String MOA_OUT_WMSUploadMortgagePhoto = "/wms/houseLoanUploadStepOne.do";
    //上传图片：第二次上传
    public static final String MOA_OUT_UploadMortgagePhoto = "/wms/houseLoanUploadStepTwo.do";
    //上传图像信息（私有云）
    public static final String MOA_OUT_UpLoadImage = "ioa/uploadImage.do";
    //根据文档名获取文档列表
    public static final String MOA_OUT_GetDataDictionaryTable = "/wms/getDataDict.do";
    //无审核按钮界面
    public static final String MOA_OUT_GetRedemptionInfo = "inve/getRedeemApplyInfoByPk.do";
    //赎证列表界面
    public static final String MOA_OUT_RedemptionList = "inve/phoneGetRedeemByQueryInfoMoa.do";
    //详细押品信息
    public static final String MOA_OUT_GetShiftApplayInfoMoa = "/inve/getShiftApplayInfoMoa.do";
    //审批押品移交申请
    public static final String MOA_OUT_ApprovalShiftApplyMoa = "/inve/approvalShiftApplyMoa.do";
    //撤回押品移交申请
    public static final String MOA_OUT_RecallShiftApply = "/inve/recallShiftApplyMoa.do";
    //赎证审核时修改详细审批明细
    public static final String MOA_OUT_RedemptionApproval = "inve/updateWmsInveRedeemDetail.do";
    //根据设备编号获取操作权限
    public static final String MOA_OUT_GetStatusInit = "inve/phoneQueryType.do";
    //绩效考核审批
    public static final String MOA_OUT_MeritpayApproval = "/inve/approvePerformanceSalaryPre.do";
    //绩效考核审批信息
    public static final String MOA_OUT_GetMeritpayInfo = "/inve/getPerformanceSalaryApproveInfo.do";

    //方案查询
    public static final String MOA_OUT_GetTimeStatistics = "/mwf/getCommonSearchTimeRange.do";
    //根据是否通过方案获取单据列表
    public static final String MOA_OUT_GetCreditPackageListByTypeMoa = "/inve/getCreditPackageListByTypeMoa.do";
    //查看客户信息列表
    public static final String MOA_OUT_GetDebtmaturityCustomer = "/mwf/getExpireCreditCustomerList.do";
    //获取入库授信单据信息
    public static final String MOA_OUT_GetCreditInfoInStoreByQrCodeMoa = "/inve/getCreditInfoInStoreByQrCodeMoa.do";
    //根据单据id返回当前户信息
    public static final String MOA_OUT_GetCreditPackageInfoByIdMoa = "/inve/getCreditPackageInfoByIdMoa.do";
    //根据页面类型查询当前户单据信息
    public static final String MOA_OUT_GetPageTypeCreditPackageMoa = "/inve/getPageTypeCreditPackageMoa.do";
    //授信单据检查错误原因
    public static final String MOA_OUT_GetCreditPackageErrorReasonMoa = "/inve/getCreditPackageErrorReasonMoa.do";
    //保存通过检查单据入库
    public static final String MOA_OUT_SaveCreditPackageInStoreMoa = "/inve/saveCreditPackageInStoreMoa.do";
    //保存签字信息
    public static final String MOA_OUT_SaveCreditPackageSignMoa = "/inve/saveCreditPackageSignMoa.do";


    /**
     * Relative path under moa with no leading slash, whereas MOA_OUT_MOA_GetMenu below writes the
     * same prefix as /moa.
     */
    public static final String MOA_OUT_UPLOAD_ATTACHMENT = "moa/uploadFile.do";

    /**
     * moa 考勤记录
     */
    public static final String MOA_ATTENTDANCE_LIST = "ioa/getMyAttendancelList.do";
    /**
     * moa 考勤首页 默认人数更新
     */
    public static final String MOA_OUT_UPDATED_EFAULT_PERSON = "ioa/updateDefPublishUser.do";

    /***************************************************/
    // 首页 新接口
    public static final String MOA_OUT_MOA_GetMenu = "/moa/getMenu.do";

    /**
     * Versioned twin of MOA_GET_TASK_BTN_INFO: both target getTaskMessageInfo.do, and this one has
     * v=1.1.7 appended.
     */
    public static final String MOA_OUT_MessageAndJudgment = "ioa/getTaskMessageInfo.do?v=1.1.7";
    /**
     * Versioned twin of MOA_TASK_CHOOSE_PERSON: both target getTaskUserList.do, and this one adds
     * v=1.1.7.
     */
    public static final String MOA_OUT_ChoosePelope_v117 = "ioa/getTaskUserList.do?v=1.1.7";
    /**
     * Versioned twin of MOA_TASK_CREATE on createTask.do, with v=1.1.7 added.
     */
    public static final String MOA_OUT_ReleaseNewTask_v117 = "ioa/createTask.do?v=1.1.7";
    /**
     * Versioned twin of MOA_CHANGE_TASK_FEED_BACK on changeTaskFeedback.do, with v=1.1.7 added.
     */
    public static final String MOA_OUT_ReleaseOriginalTask_v117 = "ioa/changeTaskFeedback.do?v=1.1.7";

    /**
     * 交易  单据 打印接口
     */
    //提交所有单据（同时支持保存打印状态和打印文件）
    public static final String MOA_OUT_WFC_SubmitProtocolPrintApply = "/inve/submitProtocolPrintApply.do";
    //根据ID获取交易信息
    public static final String MOA_OUT_WFC_GetTransaOrderRecordInfoMoa = "/wfc/inve/getTransaOrderRecordInfoMoa.do";
    //获取电子流配置ID
    public static final String MOA_OUT_WFC_GetTransaOrderConfigInfoMoa = "/wfc/inve/getTransaOrderConfigInfoMoa.do";
    //获取电子流配置列表
    public static final String MOA_OUT_WFC_GetTransaOrderConfigListMoa = "/wfc/inve/getTransaOrderConfigListMoa.do";
    //保存绩效表信息
    public static final String MOA_OUT_WFC_SubmitTransaOrderInfoMoa = "/wfc/inve/submitTransaOrderInfoMoa.do";
    //交易赎证流水
    public static final String MOA_OUT_WFC_transaRedeemDetailMoa = "/wfc/inve/transaRedeemDetailMoa.do";
    //赎证统计
    public static final String MOA_OUT_WFC_transaRedeemStatMoa = "/wfc/inve/transaRedeemStatMoa.do";
    //获取当前日期
    public static final String MOA_OUT_WFC_getCurrentDateMoa = "/wfc/inve/getCurrentDateMoa.do";
    //协议列表
    public static final String MOA_OUT_WFC_GetTransaOrderHistoryRecordInfoMoa = "/wfc/inve/getTransaOrderHistoryRecordInfoMoa.do";
    //筛选页面岗位信息下拉框
    public static final String MOA_OUT_WFC_posStatMoa = "/wfc/inve/posStatMoa.do";

    public static final String nnnnnnn = "mmmmm";
}
