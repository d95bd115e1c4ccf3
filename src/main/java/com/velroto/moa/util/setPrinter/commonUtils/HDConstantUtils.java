/*
 * Builds fixed option lists for five printer settings: printer type, paper size, gap,
 * concentration and auto-connect. Each option is a map with a stored "key" and a display "value".
 * The chosen keys are saved as one comma-separated string under "setPrinterKey" in the
 * "PrinterConfig" preferences, in the field order of selectDefaultList. setPrinterDataInitSprefs
 * has to write that string before updatePrinterSprefs can change a field. The lookup methods turn
 * a stored key back into a list position or a display label. The remaining methods store, update,
 * query and delete paired device rows through DataBaseUtil, using the device address as the match
 * key.
 */
package com.velroto.moa.util.setPrinter.commonUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.BluetoothPairedDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDConstantUtils {

	//默认打印机配置数据
    public static List<Map<String,Object>> selectDefaultList(){

    	//默认配置值key&value
    	List<Map<String,Object>> printerTypeList = new ArrayList<Map<String,Object>>();
        // Each index here matches one field of setPrinterKey: type, size, gap, concentration,
        // auto-connect. Joining these keys with commas gives "TSC,60x40,2,8,0", which is the
        // string the init method stores.
        String type_key[] = {"TSC","60x40","2","8","0"};
        // The display labels sit at the same indexes as the keys. The last label is the one
        // autoConnList pairs with key "0".
        String type_value[] = {"标签","60 x 40","2","8","关闭"};
        for (int i = 0; i < type_key.length; i++) {
            Map<String,Object> printerTypeMap = new HashMap<String,Object>();
            printerTypeMap.put("key",type_key[i]); //key
            printerTypeMap.put("value",type_value[i]); //value
            printerTypeList.add(printerTypeMap);
        }
        return printerTypeList;
    }

    //Tsc
    public static List<Map<String,Object>> printerTypeList(){

        //打印机类型值key&value
        List<Map<String,Object>> printerTypeList = new ArrayList<Map<String,Object>>();
        // This list has a single entry, so for the type setting getPrinterDataPosition always
        // returns 0, whether or not the key matches.
        String type_key[] = {"TSC"};
        String type_value[] = {"标签"};
        for (int i = 0; i < type_key.length; i++) {
            Map<String,Object> printerTypeMap = new HashMap<String,Object>();
            printerTypeMap.put("key",type_key[i]); //key
            printerTypeMap.put("value",type_value[i]); //value
            printerTypeList.add(printerTypeMap);
        }
        return printerTypeList;
    }
    //创建标签纸张规格数据
    public static List<Map<String,Object>> sizeList(){

        //纸张规格值key&value
        List<Map<String,Object>> printerSizeList = new ArrayList<Map<String,Object>>();
        // This list also has a single entry. Note that the stored key "60x40" and the display
        // label "60 x 40" differ only by the spaces.
        String type_key[] = {"60x40"};
        String type_value[] = {"60 x 40"};
        for (int i = 0; i < type_key.length; i++) {
            Map<String,Object> printerTypeMap = new HashMap<String,Object>();
            printerTypeMap.put("key",type_key[i]); //key
            printerTypeMap.put("value",type_value[i]); //value
            printerSizeList.add(printerTypeMap);
        }
        return printerSizeList;
    }
    //标签间隙
    public static List<Map<String,Object>> gapList(){

        //标签间隙值key&value
        List<Map<String,Object>> printerList = new ArrayList<Map<String,Object>>();
        // Keys and labels are identical, so the displayed gap equals the stored key. There are
        // eleven options, 0 through 10, and an option's position equals its number.
        String key[] = {"0","1","2","3","4","5","6","7","8","9","10"};
        String value[] = {"0","1","2","3","4","5","6","7","8","9","10"};
        for (int i = 0; i < key.length; i++) {
            Map<String,Object> gapMap = new HashMap<String,Object>();
            gapMap.put("key",key[i]); //key
            gapMap.put("value",value[i]); //value
            printerList.add(gapMap);
        }
        return printerList;
    }
    //碳带浓度
    public static List<Map<String,Object>> concentrationList(){

        //碳带浓度值key&value
        List<Map<String,Object>> printerList = new ArrayList<Map<String,Object>>();
        // There are sixteen levels, 0 through 15, and the key equals both the label and the list
        // position.
        String key[] = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
        String value[] = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
        for (int i = 0; i < key.length; i++) {
            Map<String,Object> conMap = new HashMap<String,Object>();
            conMap.put("key",key[i]); //key
            conMap.put("value",value[i]); //value
            printerList.add(conMap);
        }
        return printerList;
    }
    //自启蓝牙连接
    public static List<Map<String,Object>> autoConnList(){

        List<Map<String,Object>> printerList = new ArrayList<Map<String,Object>>();
        // Only "0" or "1" is stored in the auto-connect field; the labels are used for display.
        String key[] = {"0","1"};
        String value[] = {"关闭","开启"};
        for (int i = 0; i < key.length; i++) {
            Map<String,Object> autoMap = new HashMap<String,Object>();
            autoMap.put("key",key[i]); //key
            autoMap.put("value",value[i]); //value
            printerList.add(autoMap);
        }
        return printerList;
    }

    //创建SharedPreferences对象
    private static SharedPreferences sprefs;
    //更新已有的配置信息中的某一项
    public static void updatePrinterSprefs(Context context,HDPrinterType printerType,String key){

        sprefs = context.getSharedPreferences("PrinterConfig", context.MODE_PRIVATE);

        // An unset key reads as "". Splitting "" gives a one-element array, which fails the length
        // check below, so nothing is written until the init method has stored five fields.
        String k = sprefs.getString("setPrinterKey","");
        String kf[] = k.split(",");

        // The guard makes sure that indexes 0 to 4 exist. If the string is shorter, the update is
        // skipped without any notice to the caller.
        if(kf.length >= 5){

            SharedPreferences.Editor localEdit = sprefs.edit();

            //type
            if(printerType == HDPrinterType.HD_PRINTER_TYPE){
                kf[0] = key;
            }
            //size
            if(printerType == HDPrinterType.HD_PRINTER_SIZE){
                kf[1] = key;
            }
            //gap
            if(printerType == HDPrinterType.HD_PRINTER_GAP){
                kf[2] = key;
            }
            //concentration
            if(printerType == HDPrinterType.HD_PRINTER_CONCENTRATION){
                kf[3] = key;
            }
            //auto connect
            if(printerType == HDPrinterType.HD_PRINTER_AUTOCONN){
                kf[4] = key;
            }

            // All fields are joined back in their original order, including any beyond the fifth.
            // For example, HD_PRINTER_GAP with key "5" turns "TSC,60x40,2,8,0" into
            // "TSC,60x40,5,8,0".
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < kf.length; i++){
                if(buf.length() > 0){
                    buf.append(",");
                }
                buf.append(kf[i]);
            }
            localEdit.putString("setPrinterKey", buf.toString());
            // commit writes synchronously and returns whether it succeeded. Both branches log the
            // same message, so a failure is never reported to the caller.
            boolean status = localEdit.commit();
            if(status){
                Log.i("PringterUpdateResult:","存储结果为:" + status);
            }else{
                Log.i("PringterUpdateResult:","存储结果为:" + status);
            }
        }

    }
    //设置或更新配置信息（首次使用默认值）
    public static void setPrinterDataInitSprefs(Context context,int type){

        //创建SharedPreferences对象
        sprefs = context.getSharedPreferences("PrinterConfig", context.MODE_PRIVATE);

        String k = sprefs.getString("setPrinterKey","");

        // With type 0, defaults are written only when nothing is stored yet, so an existing
        // configuration survives. Type 1, below, always overwrites the string with the defaults.
        // Any other type does nothing.
        if(type == 0 && k.isEmpty()){

            SharedPreferences.Editor localEdit = sprefs.edit();
            List<Map<String,Object>> printerList = HDConstantUtils.selectDefaultList(); //获取默认配置参数

            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < printerList.size(); i++){
                if(buf.length() > 0){
                    buf.append(",");
                }
                // The string is built from the keys, not the display labels, so lookups by key
                // work on what is read back.
                buf.append(printerList.get(i).get("key"));
            }

            localEdit.putString("setPrinterKey", buf.toString());
            boolean status = localEdit.commit();
            if(status){
                Log.i("PringterConfigResult:","存储结果为:" + status);
            }else{
                Log.i("PringterConfigResult:","存储结果为:" + status);
            }
        }else if(type == 1){
            SharedPreferences.Editor localEdit = sprefs.edit();
            List<Map<String,Object>> printerList = HDConstantUtils.selectDefaultList(); //获取默认配置参数

            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < printerList.size(); i++){
                if(buf.length() > 0){
                    buf.append(",");
                }
                buf.append(printerList.get(i).get("key"));
            }

            localEdit.putString("setPrinterKey", buf.toString());
            boolean status = localEdit.commit();
            if(status){
                Log.i("PringterConfigResult:","存储结果为:" + status);
            }else{
                Log.i("PringterConfigResult:","存储结果为:" + status);
            }
        }
    }
    //获取配置信息
    public static String[] getPrinterDataSprefs(Context context){

        //创建SharedPreferences对象
        sprefs = context.getSharedPreferences("PrinterConfig", context.MODE_PRIVATE);

        String k = sprefs.getString("setPrinterKey","");
        // With nothing stored, this returns a one-element array holding "". split also drops
        // trailing empty fields, so any caller that indexes fields 0 to 4 needs to check the
        // length first.
        String kf[] = k.split(",");

        return kf;
    }
    //获取配置项在列表中的位置
    public static int getPrinterDataPosition(HDPrinterType type, String printerKey){

        //自定义配置
        List<Map<String,Object>> printerList = new ArrayList<Map<String,Object>>();

        // The type picks which option list is searched. A type matching none of the branches
        // leaves the list empty.
        if(type == HDPrinterType.HD_PRINTER_TYPE){
            //打印机种类
            printerList = HDConstantUtils.printerTypeList();
        }

        if(type == HDPrinterType.HD_PRINTER_SIZE){
            //打印机尺寸
            printerList = HDConstantUtils.sizeList();
        }

        if(type == HDPrinterType.HD_PRINTER_GAP){
            //打印机间隙
            printerList = HDConstantUtils.gapList();
        }

        if(type == HDPrinterType.HD_PRINTER_CONCENTRATION){
            //打印机碳带浓度
            printerList = HDConstantUtils.concentrationList();
        }
        if(type == HDPrinterType.HD_PRINTER_AUTOCONN){
            //自启蓝牙连接
            printerList = HDConstantUtils.autoConnList();
        }

        // position defaults to 0, so a key that is not found reports the first entry. For example,
        // gap key "3" returns 3, while gap key "12" returns 0.
        int position = 0;
        for (int i = 0; i < printerList.size(); i++) {
            String printerName = (String)printerList.get(i).get("key");
            // equals is called on printerKey, so printerKey must not be null.
            if(printerKey.equals(printerName)){
                position = i;
                break;
            }
        }
        return position;
    }
    //根据key获取配置项的显示值
    public static String getPrinterDataKeyforValue(HDPrinterType type, String key){

        //自定义配置
        List<Map<String,Object>> printerList = new ArrayList<Map<String,Object>>();

        // The result stays "" when the key is not in the chosen list. For example, auto-connect
        // key "1" yields the second label, and gap key "11" yields "".
        String k = "";
        if(type == HDPrinterType.HD_PRINTER_TYPE){
            //打印机种类
            printerList = HDConstantUtils.printerTypeList();
        }

        if(type == HDPrinterType.HD_PRINTER_SIZE){
            //打印机尺寸
            printerList = HDConstantUtils.sizeList();
        }

        if(type == HDPrinterType.HD_PRINTER_GAP){
            //打印机间隙
            printerList = HDConstantUtils.gapList();
        }

        if(type == HDPrinterType.HD_PRINTER_CONCENTRATION){
            //打印机碳带浓度
            printerList = HDConstantUtils.concentrationList();
        }
        if(type == HDPrinterType.HD_PRINTER_AUTOCONN){
            //自启蓝牙连接
            printerList = HDConstantUtils.autoConnList();
        }

        for (int i = 0; i < printerList.size(); i++) {
            String printerKey = (String)printerList.get(i).get("key");
            if(key.equals(printerKey)){
                k =  (String)printerList.get(i).get("value");
                break;
            }
        }
        return k;
    }

    /*打印机信息清除项*/
    public static void clear(Context context){

        //创建SharedPreferences对象
        sprefs = context.getSharedPreferences("PrinterConfig", context.MODE_PRIVATE);

        // This removes every entry in PrinterConfig, including setPrinterKey. A later init call
        // with type 0 will therefore store the defaults again.
        sprefs.edit().clear().commit();

    }

    /*-------------------配对数据保存到本地--------------------*/
    public static Boolean savePairedDevice(Map<String, Object> map) throws IllegalAccessException {

        // The result is true whenever the insert or update returns anything other than -1.
        Boolean isSave = false;

        // These four map keys are the same ones getPairedDeviceList puts into each map, so its
        // output can be passed back in here.
        String mAddress = CommonUtils.getO(map, "mAddress");
        String mName = CommonUtils.getO(map, "mName");
        String deviceType = CommonUtils.getO(map, "deviceType");
        String isConnSate = CommonUtils.getO(map, "isConnSate");

        String[] findMsg = { mAddress };
        // The address acts as the unique key: whether a matching row exists decides between an
        // insert and an update.
        List<BluetoothPairedDeviceInfo> ble = DataBaseUtil.queryDataByCondition(BluetoothPairedDeviceInfo.class,
                "mAddress = ?", findMsg);
        // When no row matches, a new row is created holding all four fields from the map.
        if (ble.size() < 1) {
            BluetoothPairedDeviceInfo info = new BluetoothPairedDeviceInfo();
            info.setmAddress(mAddress);
            info.setmName(mName);
            info.setDeviceType(deviceType);
            info.setIsConnSate(isConnSate);
            if (DataBaseUtil.save(info) == -1) {
                isSave = false;
            } else {
                isSave = true;
            }
        } else {

            // When a row already exists, only isConnSate is rewritten, for every row with this
            // address. The name and deviceType keep the values from the first save.
            Log.e("retult:", "已经存在相同数据=" + ble.toArray());
            //已存在则更新连接状态
            int id = DataBaseUtil.update(BluetoothPairedDeviceInfo.class, "isConnSate", CommonUtils.getO(map, "isConnSate"),
                    "mAddress = ?", new String[]{CommonUtils.getO(map, "mAddress")});
            if(id == -1){
                isSave = false;
            }else{
                isSave = true;;
            }
        }
        return isSave;
    }

    /*-------------------获取保存在本地的配对蓝牙数据--------------------*/
    public static List<Map<String,Object>> getPairedDeviceList(){

        // Each row becomes a map with the four keys that savePairedDevice reads. The list keeps
        // the order returned by queryAllData.
        List<BluetoothPairedDeviceInfo> ble = DataBaseUtil.queryAllData(BluetoothPairedDeviceInfo.class);

        List<Map<String,Object>> bleList = new ArrayList<Map<String, Object>>();
        for (BluetoothPairedDeviceInfo info : ble) {
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("mAddress",info.getmAddress());
            map.put("mName",info.getmName());
            map.put("deviceType",info.getDeviceType());
            map.put("isConnSate",info.getIsConnSate());
            bleList.add(map);
        }
        return bleList;
    }
    /*-------------------删除本地存储配对信息--------------------*/
    public static void removePairedDevice(String mAddress){
        //删除
        DataBaseUtil.deleteInfoByCondition(BluetoothPairedDeviceInfo.class,"mAddress = ?",new String[]{mAddress});
    }
    /*-------------------更新本地数据--------------------*/
    public static void updatePairedDeviceList(String value){
        //更新isConnSate
        DataBaseUtil.update(BluetoothPairedDeviceInfo.class,"isConnSate",value,"1=1",null);
    }
    /*-------------------更新本地数据--------------------*/
    public static void updatePairedmAddressForisConnSate(String mAddress,String value){
        //更新isConnSate
        DataBaseUtil.update(BluetoothPairedDeviceInfo.class,"isConnSate",value,"mAddress = ?",new String[]{mAddress});
    }
    /*-------------------查询最新一台打印机数据--------------------*/
    public static Map<String,Object> checkLastPairedDevice(){

        List<Map<String,Object>> listMap = getPairedDeviceList();
        // Scanning from the end means the matching row that comes last in query order wins. The
        // method returns null when no row has deviceType "1536".
        for(int i = listMap.size() - 1; i >= 0; i--){
            if(listMap.get(i).get("deviceType").equals("1536")){
                return listMap.get(i);
            }
        }
        return null;
    }
    /*-------------------查询主连接打印机数据--------------------*/
    public static Map<String,Object> pairedDevice(){

        List<Map<String,Object>> listMap = getPairedDeviceList();
        // A row must have both deviceType "1536" and isConnSate "1" to match. The last such row in
        // query order is returned, or null if there is none.
        for(int i = listMap.size() - 1; i >= 0; i--){
            if(listMap.get(i).get("deviceType").equals("1536") && listMap.get(i).get("isConnSate").equals("1")){
                return listMap.get(i);
            }
        }
        return null;
    }
    /*-------------------删除本地所有配对数据--------------------*/
    public static void removeAllPairedDevice(){
        // The table's existence is checked first, so the delete is only attempted when the table
        // is present.
        boolean isExists = DataBaseUtil.tableIsExits(BluetoothPairedDeviceInfo.class);
        if(isExists){
            DataBaseUtil.deleteAllInfo(BluetoothPairedDeviceInfo.class);
        }
    }

    /*-------------------判断是否存配对款项--------------------*/
    public static boolean isPairedDevice(){

        // The result is false when the table is missing, when the query returns null, or when it
        // returns no rows.
        boolean isExists = DataBaseUtil.tableIsExits(BluetoothPairedDeviceInfo.class);
        if(isExists){
            List<BluetoothPairedDeviceInfo> ble = DataBaseUtil.queryAllData(BluetoothPairedDeviceInfo.class);
            if(ble != null && ble.size() > 0){
                return true;
            }else{
                return false;
            }

        }else{
            return false;
        }
    }
}
