/*
 * Holds the PMS request paths for daily reports, tasks, projects, products and work-hour
 * statistics, plus a server-date path under /nozzle/ and a menu path under /moa/. Leading slashes
 * vary between entries.
 */
package com.velroto.moa.util.http.HttpInterface;

public class PMSInterface {
	public static final String nnnn = "nnnn";

	/**
	 * It has the same name as MOAInterface's constant but adds a leading slash, so the two strings
	 * are not equal.
	 */
	public static final String MOA_OUT_MOA_GetMenu = "/moa/getMenu.do";

	/**
	 * 获取服务器时间
	 */
	public static final String MOA_OUT_PMS_GetServerDate = "/nozzle/getServerDate.do";

	/**
	 * 保存日报
	 */
	public static final String MOA_OUT_PMS_SaveDaily = "/pms/saveDaily.do";
	/**
	 * 任务相关人员列表
	 */
	public static final String MOA_OUT_PMS_GetTeskWriteInfo = "pms/teskWriteInfo.do";
	/**
	 * 任务字典
	 */
	public static final String MOA_OUT_PMS_GetTask = "/pms/getTask.do";

	/**
	 * 项目信息
	 */
	public static final String MOA_OUT_PMS_GetProjectinfo = "/pms/getProjectinfo.do";
	/**
	 * 小结数据列表
	 */
	public static final String MOA_OUT_PMS_GetDaily = "pms/getDaily.do";
	/**
	 * 产品列表
	 */
	public static final String MOA_OUT_PMS_GetProduct = "pms/getProduct.do";
	/**
	 * 项目流程 WithItem
	 */
	public static final String MOA_OUT_PMS_GetProjectdept = "/pms/getProjectdept.do";
	/**
	 * 项目流程 WithoutItem
	 */
	public static final String MOA_OUT_PMS_GetProjectManage = "/pms/getProjectManage.do";

	/**
	 * It has no description, and its path keeps the leading slash, as getTask and getProjectinfo
	 * do.
	 */
	public static final String MOA_OUT_PMS_GetDistDate = "/pms/getDistDate.do";

	/**
	 * 项目人员工时统计
	 */
	public static final String MOA_OUT_PMS_GetProjectCensus = "pms/projectcensus.do";

	/**
	 * 任务工程部安排人员
	 */
	public static final String MOA_OUT_PMS_GetTaskCensus = "pms/taskcensus.do";

	/**
	 * 工程部任务项目中选项
	 */
	public static final String MOA_OUT_PMS_GetTaskdept = "/pms/getTaskdept.do";
}
