/*
 * Holds the ioa request paths as public static final String constants, which callers read
 * directly. Because each value is a compile-time constant, Java copies it into every class that
 * uses it, so a changed path takes effect only after those callers are recompiled too. Most paths
 * begin with ioa/, but the login, logout, auto-login and user entries have no prefix. The
 * attachment upload sits under moa/, the contact-list entries go one level deeper under
 * ioa/telList/, and three entries start with a slash.
 */
package com.velroto.moa.util.http.HttpInterface;

/**
 * Constant names often differ from the last segment of their path, for example MissionList for
 * taskListSearch and Examined for approveOrder, so search by the path string as well as by the
 * name.
 */
public class IOAInterface {
	/**
	 * Its value is just its own name as text, with no path prefix and no .do suffix, unlike the
	 * fields below.
	 */
	public static final String nnnn = "nnnn";
	/**
	 * 登入
	 */
	public static final String MOA_OUT_LoginIn = "login.do";
	/**
	 * 登出
	 */
	public static final String MOA_OUT_LogOut = "logout.do";
	/**
	 * 自动登陆
	 */
	public static final String MOA_OUT_AutoLogin = "autoLogin.do";
	/**
	 * 信息
	 */
	public static final String MOA_OUT_GetUser = "getUser.do";
	
	/**
	 * 获取版本信息
	 */
	public static final String MOA_OUT_UpdateVersion = "ioa/getAppVersion.do";
	
	/**
	 * 检索任务量列表
	 */
	public static final String MOA_OUT_MissionList = "ioa/taskListSearch.do";

	/**
	 * 检索任务量列表与原任务量对比筛选
	 */
	public static final String MOA_OUT_MissionListComparisonCount = "ioa/taskListFirst.do";
	/**
	 * 判断任务是否独立
	 */
	public static final String MOA_OUT_TaskOnly = "ioa/taskListIsOnly.do";
	/**
	 * 任务指标列表检索
	 */
	public static final String MOA_OUT_MissionIndexList = "ioa/taskIndexListSearch.do";

	/**
	 * 获取任务详情
	 */
	public static final String MOA_OUT_MissionDetail = "ioa/getTaskInfo.do";
	/**
	 * 上传图片
	 */
	public static final String MOA_OUT_UpLoadImage = "ioa/uploadImage.do";
	/**
	 * 初始化任务编辑
	 */
	public static final String MOA_OUT_InitTask = "ioa/initTask.do";
	
	/**
	 * 获取附件
	 */
	public static final String MOA_OUT_IOA_GetFile = "/ioa/getFile.do";
	/**
	 * 获取数据字典
	 */
	public static final String MOA_OUT_GetDataDictionary = "ioa/getDictData.do";
	/**
	 * 新增任务
	 */
	public static final String MOA_OUT_ReleaseNewTask = "ioa/createTask.do";
	/**
	 * 回复修改原任务
	 */
	public static final String MOA_OUT_ReleaseOriginalTask = "ioa/changeTaskFeedback.do";
	/**
	 * 获取通知列表接口
	 */
	public static final String MOA_OUT_GetNotice = "ioa/getNoticeList.do";
	/**
	 * 申请顺延
	 */
	public static final String MOA_OUT_ApplyToPostpone = "ioa/dealTaskFinishTime.do";
	/**
	 * 根据登陆信息判断图案锁
	 */
	public static final String MOA_OUT_PatternLock = "ioa/handWord.do";
	/**
	 * 检查与打回 无部门 无单位 代表检查无申请
	 */
	public static final String MOA_OUT_CheckAndAgain = "ioa/dealTask.do";
	/**
	 * 获取审批list
	 */
	public static final String MOA_OUT_GetExamineList = "ioa/getApproveList.do";
	/**
	 * 获取审批指标list
	 */
	public static final String MOA_OUT_GetExamineIndexList = "ioa/getApproveIndexList.do";
	/**
	 * 查询审批明细
	 */
	public static final String MOA_OUT_GetExamineDetail = "ioa/getOrderInfo.do";
	
	/**
	 * 查询公文列表
	 */
	public static final String MOA_OUT_GetDocumentList = "ioa/getOrderList.do";
	/**
	 * 审批
	 */
	public static final String MOA_OUT_Examined = "ioa/approveOrder.do";
	/**
	 * 撤消
	 */
	public static final String MOA_OUT_RevokeOrder = "ioa/revokeOrder.do";
	/**
	 * 查询全部大区接口
	 */
	public static final String MOA_OUT_GetRegion = "ioa/findRegion.do";
	/**
	 * 查询全部合同
	 */
	public static final String MOA_OUT_GetContractList = "ioa/findContractList.do";
	/**
	 * 查询全部部门
	 */
	public static final String MOA_OUT_GetDeptAll = "ioa/findDeptAll.do";
	/**
	 * 查询人员list
	 */
	public static final String MOA_OUT_GetPersonnelList = "ioa/findPersonnelList.do";
	/**
	 * 查询受表扬人员list
	 */
	public static final String MOA_OUT_GetPersonnelStarInfo = "/ioa/personnelStarInfo.do";
	/**
	 * 查询异动相关信息
	 */
	public static final String MOA_OUT_GetUnusualInfo = "ioa/findUnusualInfo.do";
	/**
	 * 查询人员信息
	 */
	public static final String MOA_OUT_GetPersonnelInfoByid = "ioa/findPersonnelInfoByid.do";
	/**
	 * 人员异动查询
	 */
	public static final String MOA_OUT_GetPersonnelUnusual = "/ioa/personnelUnusual.do";
	/**
	 * 人员管理数量查询
	 */
	public static final String MOA_OUT_GetPersonnelManageCount = "ioa/personnelManageCount.do";
	/**
	 * 人员变动详情
	 */
	public static final String MOA_OUT_GetPersonnelChangeInfo = "ioa/personnelChangeInfo.do";
	/**
	 * 查询请假单明细
	 */
	public static final String  MOA_OUT_GetExamineDetailLeave = "ioa/getLeaveOrderInfo.do";
	/**
	 * 审批请假单
	 */
	public static final String MOA_OUT_ExaminedLeave = "ioa/approveLeaveOrder.do";
	
	/**
	 * 查询分组信息列表
	 */
	public static final String MOA_OUT_selectGroupInfoList = "ioa/selectGroupInfoList.do";
	/**
	 * 根据分组id查询人员信息
	 */
	public static final String MOA_OUT_PersonnelInfoByGroupId = "ioa/getPersonnelInfoByGroup.do";
	/**
	 * 创建新的分组
	 */
	public static final String MOA_OUT_CreateGroupInfo = "ioa/createGroupInfo.do";
	/**
	 * 删除分组信息
	 */
	public static final String MOA_OUT_DeleteGroupInfo = "ioa/deleteGroupInfo.do";
	//获取签到规则
	public static final String MOA_OUT_GetShiftInfoByFillCheckTime = "ioa/getShiftInfoByFillCheckTime.do";
	//获取剩余时间
	public static final String MOA_OUT_GetCountTime = "ioa/getCountTime.do";
	
	/**
	 * 添加常用联系人
	 */
	public static final String MOA_OUT_UploadTopContacts = "ioa/telList/uploadTopContacts.do";
	
	/**
	 * 获取常用联系人,热线等信息列表
	 */
	public static final String MOA_OUT_GetContactsAndHotLines = "ioa/telList/getContactsAndHotLines.do";
	
	/**
	 * 获取部门联系人列表
	 */
	public static final String MOA_OUT_GetDeptsContact = "ioa/telList/getDeptsContact.do";
	
	/**
	 * 获取热线列表
	 */
	public static final String MOA_OUT_GetHostLines = "ioa/telList/getHostLines.do";
	
	/**
	 * 获取某个电话列表信息
	 */
	public static final String MOA_OUT_GetContactDetail = "ioa/telList/getContactDetail.do";
	
	/**
	 * 上传附件
	 */
	public static final String MOA_OUT_UploadAttachment = "moa/uploadFile.do";
	
	/**
	 * 判断对比当前和上一次的待处理和超时差是否一样
	 */
	public static final String MOA_OUT_MessageAndJudgment = "ioa/getTaskMessageInfo.do";
	
	/**
	 * 清除IOA未读消息
	 */
	public static final String MOA_OUT_UnRead = "ioa/taskMessageRead.do";
	
	/**
	 * The constant says DefaultPerson while the path says updateDefPublishUser; the path string is
	 * what identifies the endpoint.
	 */
	public static final String MOA_OUT_UpdateDefaultPerson = "ioa/updateDefPublishUser.do";
	//登陆人员获取他的填报设置ID 之后保存他的考勤信息
	public static final String MOA_OUT_GetAttendanceApplyMenu = "ioa/getAttendanceApplyMenu.do";
	// 保存用户填写的考勤信息
	public static final String MOA_OUT_SaveAttendanceApplyInfo = "ioa/saveAttendanceApplyInfo.do";
	
	
	/**
	 * Keep this path character for character, including getMyAttendancelList, since any edit to
	 * the string changes the address it names.
	 */
	public static final String MOA_OUT_MyAttendance = "ioa/getMyAttendancelList.do";
	/**
	 * It shares the ioa/ prefix with the task and approval paths above, and its last segment
	 * matches the constant name.
	 */
	public static final String MOA_OUT_SendMessage  = "ioa/sendMessage.do";
	
	/**
	 * Both this entry and getAttendanceApplyMenu, two entries above, end in ApplyMenu, but they
	 * point to different paths, so choose by the exact constant.
	 */
	public static final String MOA_OUT_GetApplyMenu  = "ioa/getApplyMenu.do";
	

}
