/*
 * Singleton that prints TSC labels on a Bluetooth printer and closes printer connections when the
 * Bluetooth adapter turns off. Each getInstance call stores its context in a static field, and the
 * first call also builds the instance, whose constructor registers the Bluetooth receiver on that
 * context. printer reloads the saved paper settings into the static printerSet and checks that
 * Bluetooth is on and that a connected device sits in slot id. It then queues a task on the shared
 * ThreadPool that stores the label data in the static printerMap and builds and sends the commands
 * under a class lock. onReceiverDestroy unregisters the receiver from the context it was
 * registered with.
 */
package com.velroto.moa.util.setPrinter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.printer.command.EscCommand;
import com.printer.command.LabelCommand;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.MyApp;
import com.velroto.moa.util.setPrinter.activity.HDSetPrinterActivity;
import com.velroto.moa.util.setPrinter.commonUtils.BluetoothFactoryManager;
import com.velroto.moa.util.setPrinter.commonUtils.DeviceConnFactoryManager;
import com.velroto.moa.util.setPrinter.commonUtils.HDCommonCallBack;
import com.velroto.moa.util.setPrinter.commonUtils.HDConstantUtils;
import com.velroto.moa.util.setPrinter.commonUtils.HDPrinterCommand;
import com.velroto.moa.util.setPrinter.commonUtils.ThreadPool;

import java.util.Map;
import java.util.Vector;

public class HDPrinterManager {
    private final static String TAG = "HDPrinterManager";
    private ThreadPool threadPool;
    private Map<String, Object> pairedLastDeviceMap = null;
    /**
     * Label data for tscCommand; written only inside the class-locked block of a print task, so
     * each task reads back the map it wrote itself.
     */
    private static Map<String, Object> printerMap;
    /**
     * Slot in DeviceConnFactoryManager's connection array, used for both the connection check and
     * the send; the shown code never changes it from 0.
     */
    private int id = 0;
    private static HDPrinterManager hdPrinterManager;
    private static BluetoothFactoryManager bluetoothFactoryManager = BluetoothFactoryManager.getInstantiation();
    /**
     * Replaced by every getInstance call, so printer and setPrinter use the context from the
     * latest call.
     */
    private static Context context;
    /**
     * Saved paper settings as printer reads them: [0] command type (only "TSC" prints), [1] size
     * as "WxH", [2] gap, [3] density "0" to "15".
     */
    private static String[] printerSet;
    /**
     * The context the receiver was registered on; it is kept apart from context because later
     * getInstance calls replace that field, and unregisterReceiver needs the same context that
     * registered.
     */
    private Context receiverContext;

    /**
     * Runs only on the first getInstance call that finds no instance, so the receiver is
     * registered once, on that call's context.
     */
    private HDPrinterManager() {
        initReceiver();
    }

    public static HDPrinterManager getInstance(Context context1) {
        try {
            context = context1;
        } catch (Exception e) {
            context = MyApp.getContext();
        }
        // Double-checked creation: the inner null check stops a second thread that also saw null
        // from building another instance once it gets the lock.
        if (hdPrinterManager == null) {
            synchronized (HDPrinterManager.class) {
                if (hdPrinterManager == null) {
                    hdPrinterManager = new HDPrinterManager();
                }
            }
        }
        return hdPrinterManager;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Only the adapter's STATE_OFF does work; the ACL cases and the other adapter states just
     * break.
     */
    private BroadcastReceiver mBluetoothSateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.e("蓝牙动态监听", "执行动态监听！！！！");
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing EXTRA_STATE yields 0, which matches no BluetoothAdapter state
                    // constant, so nothing happens.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        // On Bluetooth off, closes every device port, passes "0" to
                        // updatePairedDeviceList as resetBluetoothPairedDevice does, and closes
                        // the Bluetooth device.
                        case BluetoothAdapter.STATE_OFF:
                            DeviceConnFactoryManager.closeAllPort();
                            HDConstantUtils.updatePairedDeviceList(String.valueOf("0"));
                            BluetoothFactoryManager.closeDevice();
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * Reloads the paper settings and queues a TSC print of params (set as the label data when the
     * task runs) when Bluetooth is on and a device is connected. The callback hears only about
     * "no connected device" (0). Bluetooth being off gives a toast with no callback, and non-TSC
     * settings print nothing.
     */
    public void printer(Map<String, Object> params, HDCommonCallBack hdCommonCallBack) {
        // Final local so the anonymous Runnable below can capture it.
        final Map<String, Object> printData = params;
        HDConstantUtils.setPrinterDataInitSprefs(context, 0);
        printerSet = HDConstantUtils.getPrinterDataSprefs(context);//打印机纸张设置
        if (!bluetoothFactoryManager.isOpen()) {
            ToastUtils.getInstance(context).showLongToast("请开启蓝牙!");
            return;
        }
        Map<String, Object> pairedDeviceMap = HDConstantUtils.pairedDevice();
        // "1" in isConnSate marks a connected device. The key must be present, because equals is
        // called on its value. The flag outlives the process, so slot id must also hold a port.
        if (pairedDeviceMap != null && pairedDeviceMap.get("isConnSate").equals("1")
                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null) {
            if (printerSet[0].equals("TSC")) {
                // Work runs on the shared pool, so printer returns before the label is built or
                // sent.
                threadPool = ThreadPool.getInstantiation();

                threadPool.addTask(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the task runs, not when it is queued: if slot id's printer
                        // then reports a command type other than TSC, the task ends without
                        // printing or calling back.
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == HDPrinterCommand.TSC) {
                            // The class lock makes the printerMap write and tscCommand's reads one
                            // step, so two queued tasks cannot print each other's data.
                            synchronized (HDPrinterManager.class) {
                                printerMap = printData;
                                tscCommand();
                            }
                        }
                    }
                });
            }
        } else {
            // Also reached when isConnSate is not "1" or slot id holds no port, not only when no
            // device is paired.
            hdCommonCallBack.onConnSateType(0);//0 没有已连接的设备
        }
    }

    /**
     * 配置打印机
     */
    public void setPrinter() {
        Intent intent = new Intent();
        intent.setClass(context, HDSetPrinterActivity.class);
        // context can be any Context given to getInstance, and starting an activity from a context
        // that is not an Activity needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * TSC指令
     */
    private void tscCommand() {
        // Builds one label from printerSet and printerMap; e.g. printerSet {"TSC", "40x30", "2",
        // "8"} gives size 40 by 30, gap 2 and DNESITY8, then text lines at y 72, 144 and 216 and a
        // QR code at x 280.
        LabelCommand tsc = new LabelCommand();
        //设置标签尺寸，按照实际尺寸设置
        tsc.addSize(Integer.parseInt(printerSet[1].split("x")[0]), Integer.parseInt(printerSet[1].split("x")[1]));//printerSet[1]以 x 分割，分别取宽和高
        //设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
        tsc.addGap(Integer.parseInt(printerSet[2]));
        //设置打印方向
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        //开启带Response的打印，用于连续打印
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
        //设置原点坐标
        tsc.addReference(0, 0);
        //撕纸模式开启
        tsc.addTear(EscCommand.ENABLE.ON);
        //设置打印浓度
        setAddDensity(tsc);
        //清除打印缓冲区
        tsc.addCls();

        //绘制简体中文
        tsc.addText(32, 72, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "编号: " + printerMap.get("crp_id"));
        // Names of 7 or more characters are cut to their first 6; e.g. a 7-character name prints 6
        // characters, while a 6-character name prints whole.
        String name = CommonUtils.getO(printerMap, "cre_per_name");
        if (name.length() >= 7) {
            tsc.addText(32, 144, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "姓名: " + CommonUtils.getO(printerMap, "cre_per_name").substring(0, 6));
        } else {
            tsc.addText(32, 144, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "姓名: " + CommonUtils.getO(printerMap, "cre_per_name"));
        }
        // String concatenation turns a missing cre_pledge_mon into the text "null" before the unit
        // suffix.
        tsc.addText(32, 216, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, "金额: " + printerMap.get("cre_pledge_mon") + " 万元");
        // The QR code holds crp_id's string form; unlike the text line, a missing crp_id throws
        // NullPointerException here.
        tsc.addQRCode(280, 72, LabelCommand.EEC.LEVEL_L, 7, LabelCommand.ROTATION.ROTATION_0,
                printerMap.get("crp_id").toString());//打印二维码

        //打印标签
        tsc.addPrint(1, 1);
        //打印标签后 蜂鸣器响
        tsc.addSound(2, 100);
        //开启钱箱
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        // The whole command sequence, in the order it was added, as bytes for the send.
        Vector<Byte> datas = tsc.getCommand();

        //发送数据
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null) {
            Log.d(TAG, "sendLabel: 打印机为空");
            return;
        }
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    /**
     * 设置打印浓度
     *
     * @param tsc
     */
    private void setAddDensity(LabelCommand tsc) {
        // Maps "0" to "15" to the matching DNESITY constant; any other value, such as "16", adds
        // no density command to the label.
        String density = printerSet[3];
        if (density.equals("0")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY0);
        } else if (density.equals("1")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY1);
        } else if (density.equals("2")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY2);
        } else if (density.equals("3")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY3);
        } else if (density.equals("4")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY4);
        } else if (density.equals("5")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY5);
        } else if (density.equals("6")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY6);
        } else if (density.equals("7")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY7);
        } else if (density.equals("8")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY8);
        } else if (density.equals("9")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY9);
        } else if (density.equals("10")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY10);
        } else if (density.equals("11")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY11);
        } else if (density.equals("12")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY12);
        } else if (density.equals("13")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY13);
        } else if (density.equals("14")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY14);
        } else if (density.equals("15")) {
            tsc.addDensity(LabelCommand.DENSITY.DNESITY15);
        }
    }

    /**
     * ESC指令
     */
    private void escCommand() {

    }


    /**
     * 重置已配对设备
     */
    public void resetBluetoothPairedDevice() {
        // Resets only when HDConstantUtils reports a paired device; otherwise nothing changes.
        if (HDConstantUtils.isPairedDevice()) {
            HDConstantUtils.updatePairedDeviceList(String.valueOf("0"));
        }
    }

    /**
     * 初始化
     */

    private void initReceiver() {
        // Listens for ACL connect and disconnect and for adapter state changes, but the receiver
        // acts only on STATE_OFF.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        receiverContext = context;
        receiverContext.registerReceiver(mBluetoothSateReceiver, filter);
    }

    /**
     * Nulling the field makes a second call do nothing; the IllegalArgumentException that
     * unregisterReceiver throws for a receiver that is not registered is caught and logged. The
     * receiver is not registered again for this instance, since initReceiver runs only from the
     * constructor.
     */
    public void onReceiverDestroy() {
        try {
            if (mBluetoothSateReceiver != null) {
                receiverContext.unregisterReceiver(mBluetoothSateReceiver);
                mBluetoothSateReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("自定义广播:", "不存在");
        }
    }
}
