/*
 * Holds the moa/ menu request path as one inlined String constant.
 */
package com.velroto.moa.util.http.HttpInterface;

public class MOAInterface {
	public static final String nnnn = "nnnn";
	
	public static final String MOA_OUT_MOA_GetMenu = "moa/getMenu.do";
}
