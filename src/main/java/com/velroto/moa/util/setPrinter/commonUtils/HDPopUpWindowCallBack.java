/*
 * Passes a selected option's position and its key/value map to the caller.
 */
package com.velroto.moa.util.setPrinter.commonUtils;

import java.util.Map;

public interface HDPopUpWindowCallBack {

    void onSelect(int position, Map<String,Object> result);

}
