/*
 * Abstract base whose sendcode does nothing, so subclasses override it only when needed.
 */
package com.velroto.moa.business.customermanager.callback;

public abstract class FragmentSendMessageImpl implements FragmentSendMessage {

    @Override
    public void sendcode(int code) {

    }
}
