/*
 * Keeps the device's default BluetoothAdapter in static state shared by every caller and exposes
 * static operations on it: restarting or cancelling discovery, asking the user or the system to
 * turn Bluetooth on, turning it off, reading its state and listing bonded devices.
 * getInstantiation must run first, because the adapter field stays null until then. isOpen,
 * closeDevice, the no-argument openBluetooth and checkDevices tolerate a null adapter, while
 * discoveryDevice, closeBluetooth and getState require one. Two further methods turn a device's
 * BluetoothClass into Chinese labels, one from the coarse major class and one from the full device
 * class.
 */
package com.velroto.moa.util.setPrinter.commonUtils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velroto.moa.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙管理器
 */
public class BluetoothFactoryManager {
    /**
     * Request code passed to startActivityForResult; the calling activity's onActivityResult
     * receives the user's answer under this same code.
     */
    public static final int REQUEST_ENABLE_BT = 2;// 传递的参数

    /**
     * Null until getBluetoothAdapter runs, and it stays null on hardware without Bluetooth.
     */
    private static BluetoothAdapter bluetoothAdapter = null;
    private static BluetoothFactoryManager bluetoothFactoryManager;

    /**
     * Handed to ToastUtils when reporting that Bluetooth is missing.
     */
    private static Context context;

    /**
     * Private, so the only instance comes from getInstantiation.
     */
    private BluetoothFactoryManager() {

    }

    //获取Manager
    public static BluetoothFactoryManager getInstantiation() {
        // The guard tests the adapter, not the instance. Once an adapter is found, later calls
        // return the same manager; while it is still null, each call builds a new manager and
        // looks the adapter up again.
        if (bluetoothAdapter == null) {
            bluetoothFactoryManager = new BluetoothFactoryManager();
            getBluetoothAdapter();
        }
        return bluetoothFactoryManager;

    }

    //获得蓝牙适配器
    private static void getBluetoothAdapter(){

        // getDefaultAdapter returns null when the hardware has no Bluetooth, which the check below
        // reports with a log line and a toast.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            Log.e("Error:","当前设备不支持蓝牙功能");
            ToastUtils.getInstance(context).showShortToast("当前设备不支持蓝牙功能");
            return;
        }

    }

    /**
     * 周围设备开始搜索设备
     */
    public static void discoveryDevice() {
        //如果正在搜索，停止搜索
        if (bluetoothAdapter.isDiscovering()) {
            // Bluetooth is already in discovery mode, we cancel to restart it again
            bluetoothAdapter.cancelDiscovery();
        }
        // 开始搜索远处设备
        bluetoothAdapter.startDiscovery();
    }


    /**
     * 关闭已搜索设备
     */
    public static void closeDevice() {
        // A null adapter makes this a no-op, so it is callable before initialisation or on
        // hardware without Bluetooth.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    //打开蓝牙弹窗
    public static void openBluetooth(Activity activity) {
        // Shows the system prompt asking the user to turn Bluetooth on; the result arrives later
        // through the activity, not from this call.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, REQUEST_ENABLE_BT);
    }

    // 打开蓝牙
    public static void openBluetooth() {
        // Skips the call when Bluetooth is already on. enable() switches it on without asking the
        // user and returns before the adapter actually reaches the on state.
        if (bluetoothAdapter != null && !BluetoothFactoryManager.isOpen()) {
            bluetoothAdapter.enable();
        }
    }

    //关闭蓝牙
    public static void closeBluetooth(){
        // Requires a non-null adapter, so getInstantiation must have found one.
        bluetoothAdapter.disable();
    }
    //获取蓝牙可用状态
    public static boolean isOpen(){
        // False covers two cases: there is no adapter, or the adapter exists but is switched off.
        if(bluetoothAdapter != null){
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }
    /**
     * 获取已配对的设备列表
     */
    public static List<BluetoothDevice> checkDevices() {

        // The result is never null. It is an empty list when there is no adapter or no bonded
        // device, and otherwise a new list holding every bonded device from the adapter's set.
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();

        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            if (devices != null && devices.size() > 0) {
                for (BluetoothDevice b : devices) {
                    list.add(b);
                }
            }
        }

        return list;
    }

    //获得蓝牙适配器状态
    public static int getState(){
        // Returns one of the BluetoothAdapter STATE_ constants, such as STATE_ON or STATE_OFF; it
        // requires a non-null adapter.
        return bluetoothAdapter.getState();
    }


    /**
     * 根据蓝牙设备类返回类型信息
     *
     * @param device
     * @return
     */
    public static String getBluetoothStyleString(BluetoothDevice device) {
        // Kept for a null device and for any major class without a case. Note that UNCATEGORIZED
        // returns "未知", without the dots, so callers can tell the two apart.
        String btStyleString = "未知...";
        if (device != null) {
            BluetoothClass btClass = device.getBluetoothClass();
            // The major class is the coarse category, so every phone model maps to PHONE and
            // yields "电话".
            int btStyle = btClass.getMajorDeviceClass();

            switch (btStyle) {
                case BluetoothClass.Device.Major.COMPUTER:
                    btStyleString = "电脑";
                    break;

                case BluetoothClass.Device.Major.PHONE:
                    btStyleString = "电话";
                    break;

                case BluetoothClass.Device.Major.HEALTH:
                    btStyleString = "健康情况";
                    break;

                case BluetoothClass.Device.Major.AUDIO_VIDEO:
                    btStyleString = "音频设备";
                    break;

                case BluetoothClass.Device.Major.WEARABLE:
                    btStyleString = "穿戴设备";
                    break;

                case BluetoothClass.Device.Major.TOY:
                    btStyleString = "玩具";
                    break;

                case BluetoothClass.Device.Major.NETWORKING:
                    btStyleString = "网络";
                    break;

                case BluetoothClass.Device.Major.UNCATEGORIZED:
                    btStyleString = "未知";
                    break;

                case BluetoothClass.Device.Major.MISC:
                    btStyleString = "杂项";
                    break;

                case BluetoothClass.Device.Major.PERIPHERAL:
                    btStyleString = "外部设备";
                    break;

                case BluetoothClass.Device.Major.IMAGING:
                    btStyleString = "镜像";
                    break;

                default:
                    break;
            }
        }
        return btStyleString;
    }

    /**
     * 获取设备类型
     * @param device
     * @return
     */
    public static String getBluetoothTypeString(BluetoothDevice device) {
        // Kept for a null device and for any device class without a case, since this switch has no
        // default branch.
        String btStyleString = "未知...";
        if (device != null) {
            BluetoothClass btClass = device.getBluetoothClass();
            // The full device class carries the major class plus a minor part. For example, a
            // cellular phone matches PHONE_CELLULAR and yields "手机" here, where
            // getBluetoothStyleString would give "电话".
            int btStyle = btClass.getDeviceClass();

            switch (btStyle) {
                // Audio and video devices. Labels are not unique: CAMCORDER and VCR both give
                // "录像机", and VIDEO_GAMING_TOY shares "游戏" with TOY_GAME, so a label cannot be
                // mapped back to one constant.
                case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                    btStyleString = "录像机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                    btStyleString = "车载设备";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                    btStyleString = "蓝牙耳机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                    btStyleString = "头戴式喊话器";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                    btStyleString = "高保真音频设备";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                    btStyleString = "扬声器";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                    btStyleString = "麦克风";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                    btStyleString = "打印机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                    btStyleString = "BOX";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                    btStyleString = "未知的";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                    btStyleString = "录像机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                    btStyleString = "照相机录像机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                    btStyleString = "conferencing";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                    btStyleString = "显示器和扬声器";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                    btStyleString = "游戏";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                    btStyleString = "可穿戴耳机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                    btStyleString = "显示器";
                    break;

                // Computer device classes, including the uncategorised computer case.
                case BluetoothClass.Device.COMPUTER_DESKTOP:
                    btStyleString = "电脑桌面";
                    break;
                case BluetoothClass.Device.COMPUTER_LAPTOP:
                    btStyleString = "便携式电脑";
                    break;
                case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                    btStyleString = "手提电脑或Pad";
                    break;
                case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                    btStyleString = "微型电脑";
                    break;
                case BluetoothClass.Device.COMPUTER_SERVER:
                    btStyleString = "电脑服务";
                    break;
                case BluetoothClass.Device.COMPUTER_WEARABLE:
                    btStyleString = "可穿戴的电脑";
                    break;
                case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                    btStyleString = "未知的电脑设备";
                    break;

                // Health device classes.
                case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                    btStyleString = "健康状态-血压";
                    break;
                case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                    btStyleString = "健康状态数据";
                    break;
                case BluetoothClass.Device.HEALTH_PULSE_RATE:
                    btStyleString = "健康状态脉搏速来";
                    break;
                case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                    btStyleString = "未知健康状态设备";
                    break;
                case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                    btStyleString = "健康状态脉搏血氧计";
                    break;
                case BluetoothClass.Device.HEALTH_WEIGHING:
                    btStyleString = "健康状态体重";
                    break;
                case BluetoothClass.Device.HEALTH_THERMOMETER:
                    btStyleString = "健康状态体温计";
                    break;
                case BluetoothClass.Device.HEALTH_GLUCOSE:
                    btStyleString = "健康状态葡萄糖";
                    break;

                // Phone device classes.
                case BluetoothClass.Device.PHONE_SMART:
                    btStyleString = "手机卫星";
                    break;
                case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                    btStyleString = "未知手机";
                    break;
                case BluetoothClass.Device.PHONE_CORDLESS:
                    btStyleString = "无线设备";
                    break;
                case BluetoothClass.Device.PHONE_ISDN:
                    btStyleString = "手机服务数据网";
                    break;
                case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                    btStyleString = "手机调节器";
                    break;
                case BluetoothClass.Device.PHONE_CELLULAR:
                    btStyleString = "手机";
                    break;

                // Toy device classes.
                case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                    btStyleString = "玩具doll_action_figure";
                    break;
                case BluetoothClass.Device.TOY_CONTROLLER:
                    btStyleString = "玩具控制器";
                    break;
                case BluetoothClass.Device.TOY_VEHICLE:
                    btStyleString = "vehicle";
                    break;
                case BluetoothClass.Device.TOY_ROBOT:
                    btStyleString = "玩具遥控器";
                    break;
                case BluetoothClass.Device.TOY_GAME:
                    btStyleString = "游戏";
                    break;
                case BluetoothClass.Device.TOY_UNCATEGORIZED:
                    btStyleString = "玩具未知设备";
                    break;

                // Wearable device classes, the last group; anything outside all six groups falls
                // through to the default label.
                case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                    btStyleString = "手腕监听设备";
                    break;
                case BluetoothClass.Device.WEARABLE_PAGER:
                    btStyleString = "客串点寻呼机";
                    break;
                case BluetoothClass.Device.WEARABLE_GLASSES:
                    btStyleString = "可穿戴眼睛";
                    break;
                case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                    btStyleString = "未知的可穿戴设备";
                    break;
                case BluetoothClass.Device.WEARABLE_JACKET:
                    btStyleString = "可穿戴上衣";
                    break;
                case BluetoothClass.Device.WEARABLE_HELMET:
                    btStyleString = "可穿戴头盔";
                    break;

            }
        }
        // Returns either a matched label or "未知...", never null.
        return btStyleString;
    }

}
