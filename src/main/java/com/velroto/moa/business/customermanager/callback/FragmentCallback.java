/*
 * Callback contract that hands a string-keyed map back to its caller.
 */
package com.velroto.moa.business.customermanager.callback;

import java.util.Map;

public interface FragmentCallback {
    public void onReturn(Map<String, Object> map);
}
