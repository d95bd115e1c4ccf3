/*
 * Single-method callback that hands over a list of string-keyed maps.
 */
package com.velroto.moa.util.http;

import java.util.List;
import java.util.Map;

public interface AchievementCallBack {
    void achievement(List<Map<String, Object>> list);
}
