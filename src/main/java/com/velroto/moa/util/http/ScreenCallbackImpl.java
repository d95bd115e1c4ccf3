/*
 * Abstract callback that hands a list of string-keyed maps to subclasses.
 */
package com.velroto.moa.util.http;

import java.util.List;
import java.util.Map;

public abstract class ScreenCallbackImpl {

	 public abstract void oncallback(List<Map<String, Object>> data);

}
