/*
 * Integer codes for the three drawn states of a gesture point: normal, selected and wrong.
 */
package com.velroto.moa.wms.loan.handPassword;

/**
 * 功能：表示点所处的状态
 * 手势密码
 * 点状态，正常、选中、错误
 */
public class Constants {
    public static final int POINT_STATE_NORMAL = 0;
    public static final int POINT_STATE_SELECTED = 1;
    public static final int POINT_STATE_WRONG = 2;
}
