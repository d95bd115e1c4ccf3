/*
 * Holds the /ifcm/ request paths for sending and viewing pictures and for saving, listing, reading
 * and initialising the mortgage claim package records, which are named CRPMaking here.
 */
package com.velroto.moa.util.http.HttpInterface;

/**
 * The saveFileInfo.do and getImgInfo.do endpoints also appear in FOLInterface under /folm/, and
 * only the prefix tells them apart.
 */
public class IFCInterface {
	public static final String nnnn = "nnnn";
	/**
	 * 向ifcm发送图片
	 */
	public static final String MOA_OUT_SendPictureInfo = "/ifcm/saveFileInfo.do";
	/**
	 * 发送信息
	 */

	public static final String MOA_OUT_SendCRPMakingInfo = "/ifcm/saveMortgageClaimPackageInfo.do";
	/**
	 * 按列表获取信息
	 */

	public static final String MOA_OUT_GetCRPMakingList = "/ifcm/getMortgageClaimPackageListInfo.do";
	/**
	 * 获取详细信息
	 */
	public static final String MOA_OUT_GetCRPMakingDetails = "/ifcm/getMortgageClaimPackageInfo.do";
	
	/**
	 * 抵押理赔包制作初始值获取
	 */
	public static final String MOA_OUT_GetCRPMakingInitialValue = "/ifcm/initMortgageClaimPackageInfo.do";
	/**
	 * ViewPicture
	 */
	public static final String MOA_OUT_ViewPictureInfo = "/ifcm/getImgInfo.do";
}
