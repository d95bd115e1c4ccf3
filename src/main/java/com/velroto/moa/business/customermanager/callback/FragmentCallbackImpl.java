/*
 * Abstract base that forces subclasses to implement onReturn and adds nothing else.
 */
package com.velroto.moa.business.customermanager.callback;

import java.util.Map;

public abstract class FragmentCallbackImpl implements FragmentCallback{
    @Override
    public abstract void onReturn(Map<String, Object> map);
}
