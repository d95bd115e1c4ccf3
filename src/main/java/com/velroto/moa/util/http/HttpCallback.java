/*
 * Callback pair for a request outcome, each side receiving the response as a map.
 */
package com.velroto.moa.util.http;

import java.util.Map;

public interface HttpCallback {
    void onSuccess(Map<String, Object> map);

    void onError(Map<String, Object> map);
}
