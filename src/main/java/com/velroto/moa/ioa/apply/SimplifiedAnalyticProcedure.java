package com.velroto.moa.ioa.apply;

import android.os.Message;

import com.velroto.moa.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: SimplifiedAnalyticProcedure
 * @Description:利用解析器简化解析步骤
 */
public class SimplifiedAnalyticProcedure {
	/**
	 * 
	 * @Title: getResultMsgMap
	 * @Description: 将从服务器中获取的字符串转化成Map,如果成功则返回map的ret_data字段，否则返回异常信息
	 * @param result
	 *            服务器获得字符串
	 * @param what
	 *            传入标识
	 * @return Message 返回处理后存入Message中的map
	 */
	@SuppressWarnings("unchecked")
	public static Message getResultMsgMap(String result, int what) {
		// Only a ret_code of "000" counts as success. Any other code, or none, gives what 404 with
		// ret_msg as obj, so callers must treat 404 as the error case whatever what they passed.
		Message msg = new Message();
		Map<String, Object> map = CommonUtils.handleMsg(result, Map.class);
		Map<String, Object> msgMap = new HashMap<String, Object>();
		if ("000".equals(CommonUtils.getO(map, "ret_code"))) {
			// The cast needs ret_data to be a JSON object. Any other non-null value throws
			// ClassCastException here.
			msgMap = (Map<String, Object>) map.get("ret_data");
			msg.what = what;
			msg.obj = msgMap;
		} else {
			msg.what = 404;
			msg.obj = CommonUtils.getO(map, "ret_msg");
		}
		return msg;
	}
	/**
	 * 
	 * @Title: getResultMsgData
	 * @Description: 将从服务器中获取的字符串转化成对象形式
	 * @param result
	 *            服务器返回的字符串
	 * @param what
	 *            传入标识
	 * @return Message
	 */
	public static Message getResultMsgData(String result, int what) {
		Message msg = new Message();
		Map<String, Object> map = CommonUtils.handleMsg(result, Map.class);
		if ("000".equals(CommonUtils.getO(map, "ret_code"))) {
			msg.what = what;
			// Unlike getResultMsgMap, ret_data is passed on uncast, so a list or scalar payload is
			// allowed.
			Object data = map.get("ret_data");
			msg.obj = data;
		} else {
			msg.what = 404;
			msg.obj = CommonUtils.getO(map, "ret_msg");
		}
		return msg;
	}

	/**
	 * 
	 * @Title: getErrorStr
	 * @Description:获取错误Str
	 * @param resultStr
	 *            服务器返回的字符串
	 * @return ret_msg字段
	 */
	public static String getErrorStr(String resultStr) {
		// ret_msg is read without checking ret_code, so this also returns any message a successful
		// response carries.
		Map<String, Object> map = CommonUtils.handleMsg(resultStr, Map.class);
		return CommonUtils.getO(map, "ret_msg");
	}

}
