/*
 * Callback contract that delivers either the response InputStream or an error map.
 */
package com.velroto.moa.util.http;

import java.io.InputStream;
import java.util.Map;

public interface HttpStreamCallback {
	void onSuccess(InputStream input);

    void onError(Map<String, Object> error);
}
