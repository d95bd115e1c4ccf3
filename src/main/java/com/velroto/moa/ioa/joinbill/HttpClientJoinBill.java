package com.velroto.moa.ioa.joinbill;

/**
 * 交接单网络请求路径类
 *
 */
public class HttpClientJoinBill {
	
	/** 占位字段 */
	public static final String nnnnnnn = "mmmmm";
	
	/**
	 * /inve/getCreditDeliverInfoListMoa.do
	 * 获取 交接单 列表数据 
	 * */
	public static final String MOA_OUT_GetCreditDeliverInfoListMoa = "/inve/getCreditDeliverInfoListMoa.do";
	
	/**
	 * /inve/getCreditDeliverReceptRegionListMoa.do
	 * 获取 交接单 收件地 列表数据 
	 * */
	public static final String MOA_OUT_GetCreditDeliverReceptRegionListMoa = "/inve/getCreditDeliverReceptRegionListMoa.do";
	
	/**
	 * /inve/getCreditDeliverReceptDeptListMoa.do
	 * 获取 交接单 收件方 列表数据 
	 * */
	public static final String MOA_OUT_GetCreditDeliverReceptDeptListMoa = "/inve/getCreditDeliverReceptDeptListMoa.do";
	
	/**
	 * /inve/getCreditInfoAddDeliverByQrCodeMoa.do
	 * 
	 * 根据扫码获取融资明细信息 添加到 交接单 列表数据 
	 * */
	public static final String MOA_OUT_GetCreditInfoAddDeliverByQrCodeMoa = "/inve/getCreditInfoAddDeliverByQrCodeMoa.do";
	
	/**
	 * /inve/saveCreditDeliverMoa.do
	 * 
	 * 保存 交接单
	 * */
	public static final String MOA_OUT_SaveCreditDeliverMoa = "/inve/saveCreditDeliverMoa.do";

	/**
	 * /inve/addCreditPackageValidMoa.do
	 * 
	 * 根据 融资包件 附加验证 接口
	 * */
	public static final String MOA_OUT_AddCreditPackageValidMoa = "/inve/addCreditPackageValidMoa.do";
	
	/**
	 * /inve/uploadFileToFolder.do
	 * 
	 * 上传文件
	 * */
	public static final String MOA_OUT_UploadFileToFolder = "/inve/uploadFileToFolder.do";
	
	/**
	 * /inve/getDeliverCreditPackageInfoListMoa.do
	 * 
	 * 获取 交接单 行 当中的融资包件数据。
	 * */
	public static final String MOA_OUT_GetDeliverCreditPackageInfoListMoa = "/inve/getDeliverCreditPackageInfoListMoa.do";
}
