/*
 * Holds one shared integer message code that means a successful data reply.
 */
package com.velroto.moa.wms.loan;

public class HandlerMsgWhat {
	/** 成功返回 */
	public static final int CALLBACK_GETHTTPDATA_SUCRESS = 200;	
}
