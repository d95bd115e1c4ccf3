/*
 * Callback contract reporting either a produced File or a bare failure.
 */
package com.velroto.moa.business.customermanager.callback;

import java.io.File;

public interface FileCallback {
    public void onFile(File file);
    public void onError();
}
