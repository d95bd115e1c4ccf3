/*
 * Holds permission groups for runtime requests, a request code for each kind of request, and
 * Chinese dialog texts. It also turns a list of permission names into one readable Chinese list:
 * getPermissionNames maps each permission through getPermissionName and joins the distinct results
 * in first-seen order.
 */
package com.velroto.moa.util.permissions;

import android.Manifest;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 权限组、请求码与提示文字
 */
public class PermissionsUtils {

	private static PermissionsUtils permissionsUtils;

	/* 权限组 */
	public static final String[] BaseStoragePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	public static final String[] BaseCameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	public static final String[] BaseCamPermissions = {Manifest.permission.CAMERA};
	public static final String[] BaseCallPermissions = {Manifest.permission.CALL_PHONE};
	public static final String[] BaseLocationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	public static final String[] BaseBluetoothPermissions = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION};
	public static final String[] BaseAudioPermission = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final String[] BaseSMSPermission = {Manifest.permission.SEND_SMS};

	/* 请求码 */
	public static final int codeStorage = 101;
	/**
	 * Codes 101 to 110 are all different, so a result callback can tell which request it answers.
	 */
	public static final int codeCamera = 102;
	public static final int codeCam = 103;
	public static final int codeCall = 104;
	public static final int codeLocation = 105;
	public static final int codeAudio = 106;
	public static final int codeSMS = 107;
	public static final int codeContacts = 108;
	public static final int codeBluetooth = 109;
	public static final int codeBodySensors = 110;

	/* 提示文字 */
	public static final String PermissionTip1 = "请允许以下权限：";
	public static final String PermissionTip2 = "请在设置-应用-权限中开启。";
	public static final String PermissionTip3 = "，是否允许？";
	public static final String PermissionDialogPositiveButton = "去设置";
	public static final String PermissionDialogNegativeButton = "取消";
	public static final String PermissionDialogNeutralButton = "允许";

	/**
	 * Lazily creates one shared instance. The class has no instance fields, so any instance gives
	 * the same results.
	 */
	public static PermissionsUtils getInstance() {
		if (permissionsUtils == null) {
			permissionsUtils = new PermissionsUtils();
		}
		return permissionsUtils;
	}

	/**
	 * 权限的中文名称，以"、"分隔
	 */
	public String getPermissionNames(List<String> permissions) {
		// LinkedHashSet drops repeats and keeps first-seen order. BaseCameraPermissions gives "相机"
		// once and "存储" once, joined as "相机、存储"; an empty list gives "".
		Set<String> names = new LinkedHashSet<String>();
		for (String permission : permissions) {
			names.add(getPermissionName(permission));
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append(name);
		}
		return sb.toString();
	}

	private String getPermissionName(String permission) {
		// Substrings are checked in this fixed order and the first match wins, so
		// ACCESS_FINE_LOCATION maps to "位置" and BLUETOOTH_ADMIN to "蓝牙". The order matters only
		// for a name containing two keywords.
		if (permission.contains("STORAGE")) {
			return "存储";
		} else if (permission.contains("CAMERA")) {
			return "相机";
		} else if (permission.contains("CALL_PHONE")) {
			return "电话";
		} else if (permission.contains("LOCATION")) {
			return "位置";
		} else if (permission.contains("RECORD_AUDIO")) {
			return "麦克风";
		} else if (permission.contains("SMS")) {
			return "短信";
		} else if (permission.contains("CONTACTS")) {
			return "通讯录";
		} else if (permission.contains("BLUETOOTH")) {
			return "蓝牙";
		} else if (permission.contains("BODY_SENSORS")) {
			return "身体传感器";
		}
		// A permission matching no keyword appears under its full raw name.
		return permission;
	}
}
