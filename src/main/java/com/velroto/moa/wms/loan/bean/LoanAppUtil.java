/*
 * Holds one shared, mutable list of loan applications for the whole process.
 */
package com.velroto.moa.wms.loan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 借款申请信息
 */
public class LoanAppUtil {
	public static List<LoanApplicationBean> list = new ArrayList<LoanApplicationBean>();
}
