/*
 * Holds one row of bluetooth_paired_device_info. Its four fields carry the table's column names
 * exactly, and all are Strings to match the text columns, including the connection state.
 * Accessors read or write the field with no checks.
 */
package com.velroto.moa.util.db.bean;

import com.velroto.moa.util.db.TableName;

/**
 * <b>功能：</b>已配对的蓝牙设备 <br>
 */
@TableName(name = "bluetooth_paired_device_info")
public class BluetoothPairedDeviceInfo {

	// 设备地址
	private String mAddress;
	// 设备名称
	private String mName;
	// 设备类型
	private String deviceType;
	// 连接状态 1已连接
	private String isConnSate;

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getIsConnSate() {
		return isConnSate;
	}

	public void setIsConnSate(String isConnSate) {
		this.isConnSate = isConnSate;
	}
}
