/*
 * Base callback where subclasses must handle the stream, and errors go to MyApp.sendErrorMsg
 * unless a subclass overrides onError.
 */
package com.velroto.moa.util.http;

import com.velroto.moa.util.android.MyApp;

import java.io.InputStream;
import java.util.Map;

public abstract class HttpStreamCallbackImpl implements HttpStreamCallback {

	@Override
	public abstract void onSuccess(InputStream input);

	@Override
	public void onError(Map<String, Object> error) {
		MyApp.sendErrorMsg(error);
	}
}
