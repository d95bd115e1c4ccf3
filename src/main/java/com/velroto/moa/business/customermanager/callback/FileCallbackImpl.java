/*
 * Abstract base that leaves both FileCallback methods for subclasses to implement.
 */
package com.velroto.moa.business.customermanager.callback;

import java.io.File;

public abstract class FileCallbackImpl implements FileCallback{
    @Override
    public abstract void onFile(File file);

    @Override
    public abstract void onError();
}
