package com.velroto.moa.util.setPrinter.commonUtils;

/**
 * 打印机连接状态回调
 */
public interface HDCommonCallBack {

    /**
     * type 0: 没有已连接的设备
     */
    void onConnSateType(int type);

}
