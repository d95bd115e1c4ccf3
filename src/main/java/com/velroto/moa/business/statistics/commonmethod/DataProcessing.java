/*
 * Unwraps a server response map. The payload under "ret_data" is returned only when "ret_code"
 * equals "000"; any other code yields null, so callers must check for null.
 */
package com.velroto.moa.business.statistics.commonmethod;

import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DataProcessing
 * @Description: 数据处理类
 */

@SuppressWarnings("all")
public class DataProcessing {

    public static Map<String, Object> analysisMap(Map<String, Object> map) {
        Map<String, Object> resultMap = new HashMap<>();
        String ret_code = CommonUtils.getO(map, "ret_code");
        if (ret_code.equals("000")) {
            // The cast is not checked against the payload's actual contents; a "ret_data" of
            // another type fails here or later at use.
            resultMap = (Map<String, Object>) map.get("ret_data");
            return resultMap;
        }
        return null;
    }

    public static List<Map<String, Object>> analysisList(Map<String, Object> map) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        String ret_code = CommonUtils.getO(map, "ret_code");
        if (ret_code.equals("000")) {
            // Same rule as analysisMap, but the payload is expected to be a list of row maps.
            resultList = (List<Map<String, Object>>) map.get("ret_data");
            return resultList;
        }
        return null;
    }
}
