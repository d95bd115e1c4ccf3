/*
 * Callback contract for passing a single integer code to a listener.
 */
package com.velroto.moa.business.customermanager.callback;

public interface FragmentSendMessage {
    void sendcode(int code);
}
