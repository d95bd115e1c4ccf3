/*
 * Runs the printer-connection screen: a switch turns Bluetooth use on or off, one list shows
 * stored printers from HDConstantUtils, and another shows newly found imaging-class devices. The
 * switch listener, the permission result, the enable-Bluetooth result and the adapter STATE_ON
 * broadcast all lead to the same refresh: reload the stored list, clear the found list, start
 * discovery and start the refresh animation. Three receivers feed the lists: mBluetoothReceiver
 * adds discovery results, receiver applies connection progress and mBluetoothSateReceiver follows
 * the adapter turning on or off. A tapped row is kept in pairedDevice, and connectDevice opens its
 * port on a pool thread. The later connected broadcast saves that row and moves it out of the
 * found list.
 */
package com.velroto.moa.util.setPrinter.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;
import com.velroto.moa.util.setPrinter.adapter.HDActivityConnModeBluetoothListViewAdapter;
import com.velroto.moa.util.setPrinter.commonUtils.BluetoothFactoryManager;
import com.velroto.moa.util.setPrinter.commonUtils.DeviceConnFactoryManager;
import com.velroto.moa.util.setPrinter.commonUtils.HDConstantUtils;
import com.velroto.moa.util.setPrinter.commonUtils.ThreadPool;
import com.velroto.moa.util.widget.HDSwitchButton;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen activity whose list adapters, receivers and refresh animation all share the two device
 * lists and the state flag declared below.
 */
public class HDConnModeActivity extends BaseActivity {

    private final static String TAG = "HDConnModeActivity";
    /**
     * onActivityResult reacts only to this request code; any other code falls through its switch
     * untouched.
     */
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * init assigns each of these views again with findViewById before any listener or receiver can
     * use them.
     */
    @BindView(id = R.id.hd_conn_mode_head_switch_button)
    private HDSwitchButton hdConnModeHeadSwitchButton = null;//蓝牙开关按钮    
    @BindView(id = R.id.lv_bound_devices)
    private NoScrollListview hdLvBoundDevices = null;//已配对设备列表 
    @BindView(id = R.id.rl_bound_title)
    private RelativeLayout hdRlBoundTitle = null;//已配对设备标题 
    @BindView(id = R.id.lv_unbound_devices)
    private NoScrollListview hdLvUnboundDevices = null;//可连接设备列表 
    @BindView(id = R.id.rl_unbound_title)
    private RelativeLayout hdRlUnboundTitle = null;//可连接设备标题 
    @BindView(id = R.id.bluetooth_refresh)
    private ImageView bluetoothRefreshImg = null;//刷新按钮 
    /**
     * Both this field and hdRlBluetoothRefresh point at rl_bluetooth_refresh; this one gets the
     * click listener, the other is shown or hidden by showView and hiddenView.
     */
    @BindView(id = R.id.rl_bluetooth_refresh)
    private RelativeLayout rlBluetoothRefresh = null;//刷新
    @BindView(id = R.id.rl_bluetooth_refresh)
    private RelativeLayout hdRlBluetoothRefresh = null;//刷新
    /**
     * Loaded from R.anim.tip in init; startAminImg clears and restarts it on bluetoothRefreshImg.
     */
    private Animation mAnimation;//动画
    private HDActivityConnModeBluetoothListViewAdapter hdBoundAdapter;//已配对蓝牙适配器
    private HDActivityConnModeBluetoothListViewAdapter hdUnboundAdapter;//未配对蓝牙适配器
    /**
     * Each row is a map keyed by "mAddress", "mName" and "isConnSate", where "1" means connected
     * and "0" not. Every reload replaces this reference with a new list from getPairedDeviceList,
     * so the adapter must be given it again through setDataList.
     */
    private List<Map<String, Object>> hdBoundDevicesList = new ArrayList<>();//已配对设备
    /**
     * This exact list object is handed to hdUnboundAdapter in getDeviceList. It is only cleared,
     * added to or removed from in place, so a notify call is enough; assigning a new list here
     * would leave the adapter showing the old one.
     */
    private List<Map<String, Object>> hdUnboundDevicesList = new ArrayList<>();//可连接设备
    private IRequestPermissions requestPermissions = RequestPermissions.getInstance();//请求权限
    /**
     * Slot index passed to the connection builder and read back from
     * getDeviceConnFactoryManagers(); nothing in this class changes it from 0.
     */
    private int id = 0;//打印机id
    private BluetoothFactoryManager bluetoothFactoryManager = BluetoothFactoryManager.getInstantiation();
    private ThreadPool threadPool;
    /**
     * 1 while the refresh animation runs and 0 otherwise; the refresh button reads it to decide
     * between starting and cancelling a scan.
     */
    private int state = 0;
    /**
     * Keeps startBluetoothReceiver from registering the same receivers twice when onStart runs
     * again.
     */
    private boolean receiversRegistered = false;
    /**
     * Runs when the close control in a stored row is tapped. It removes that device by address,
     * marks every stored device as not connected, reloads the stored list and closes all ports. It
     * then clears the found list and starts a fresh scan with the animation.
     */
    private HDActivityConnModeBluetoothListViewAdapter.ClickListenerInterface hdBoundClickListener
            = new HDActivityConnModeBluetoothListViewAdapter.ClickListenerInterface() {
        @Override
        public void onCloseViewClick(int pos, Map<String, Object> dMap) {
            Log.i("postion:", pos + ">" + dMap.toString());
            HDConstantUtils.removePairedDevice(CommonUtils.getO(dMap, "mAddress"));
            HDConstantUtils.updatePairedDeviceList("0");//更新全部已存储设备 连接状态为未连接
            hdBoundDevicesList = HDConstantUtils.getPairedDeviceList();
            hdBoundAdapter.setDataList(hdBoundDevicesList);
            hdBoundAdapter.notifyDataSetChanged();
            DeviceConnFactoryManager.closeAllPort();
            hdUnboundDevicesList.clear();
            hdUnboundAdapter.notifyDataSetChanged();
            BluetoothFactoryManager.discoveryDevice();
            startAminImg();
        }
    };
    /**
     * Connects to a stored printer, but only while no stored row is connected, the switch is on,
     * and the tapped row has an address and is not itself connected.
     */
    private AdapterView.OnItemClickListener hdBoundDevicesClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Map<String, Object> m = hdBoundDevicesList.get(position);
            // Every stored map must carry "isConnSate", since get(...).equals would throw a
            // NullPointerException on a missing key.
            boolean isConnectedDevices = false;  //设备列表中是否已有已连接的设备？
            //如果已配对列表存在已连接设备 则提示先断开
            for (Map<String, Object> map : hdBoundDevicesList
                    ) {
                if (map.get("isConnSate").equals("1")) {
                    isConnectedDevices = true;
                    break;
                }
            }
            // Example: with rows A ("1") and B ("0"), tapping B shows the toast and does nothing,
            // so only one printer is connected at a time.
            if (isConnectedDevices) {
                ToastUtils.getInstance(view.getContext()).showLongToast("请先断开已连接设备！");
                return;
            }
            if (CommonUtils.getO(m, "isConnSate").equals("1") ||
                    !hdConnModeHeadSwitchButton.isChecked() ||
                    CommonUtils.getO(m, "mAddress").isEmpty()) {
                return;
            }
            BluetoothFactoryManager.closeDevice();
            // pairedDevice must be set before connecting, because the connected and failed
            // branches of receiver read it to save or reset this device.
            pairedDevice = m;//当前连接设备更新
            connectDevice(CommonUtils.getO(m, "mAddress"));
        }
    };
    /**
     * The row chosen last, shared with the list it came from; receiver's put("isConnSate", "1")
     * changes that row in place.
     */
    private Map<String, Object> pairedDevice = null;
    /**
     * Same gate as the stored-list listener, except that the tapped found row's own state is not
     * checked, since found rows carry no "isConnSate".
     */
    private AdapterView.OnItemClickListener hdUnboundDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("点击可用设备List处理", "可用设备处理！");
            final Map<String, Object> m = hdUnboundDevicesList.get(position);
            boolean isConnectedDevices = false;  //设备列表中是否已有已连接的设备？
            //如果已配对列表存在已连接设备 则提示先断开
            for (Map<String, Object> map : hdBoundDevicesList
                    ) {
                if (map.get("isConnSate").equals("1")) {
                    isConnectedDevices = true;
                    break;
                }
            }
            if (isConnectedDevices) {
                ToastUtils.getInstance(view.getContext()).showLongToast("请先断开已连接设备！");
                return;
            }
            if (CommonUtils.getO(m, "mAddress").isEmpty()
                    || !hdConnModeHeadSwitchButton.isChecked()) {
                return;
            }
            BluetoothFactoryManager.closeDevice();
            pairedDevice = m;//当前连接设备更新
            connectDevice(CommonUtils.getO(m, "mAddress"));
        }
    };
    /**
     * Handles the custom "action_connect_state" broadcast, whose int "state" extra selects one of
     * four branches; other values are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_connect_state":
                    // These locals shadow the fields state and id, so this branch never touches
                    // the animation flag or the connection slot.
                    int state = intent.getIntExtra("state", -1);//连接状态
                    int id = intent.getIntExtra("id", -1);//当前打印id
                    String macAddress = intent.getStringExtra("macAddress");//蓝牙macAddress
                    switch (state) {
                        case 144: //未连接状态
                            // In the not-connected branch, every stored device is reset to "0" and
                            // the stored list is reloaded and redrawn.
                            HDConstantUtils.updatePairedDeviceList("0");//更新全部已存储设备 连接状态为未连接
                            hdBoundDevicesList = HDConstantUtils.getPairedDeviceList();
                            hdBoundAdapter.setDataList(hdBoundDevicesList);
                            hdBoundAdapter.notifyDataSetChanged();
                            break;
                        case 288: //连接中
                            ToastUtils.getInstance(context).showShortToast("设备连接中...");
                            break;
                        case 1152: //已连接
                            // When a device was chosen here, it is marked connected and, if it has
                            // an address, saved. Only after a successful save is it removed from
                            // the found list, the stored list reloaded and the animation stopped.
                            if (pairedDevice != null) {
                                pairedDevice.put("isConnSate", "1");//设备连接状态置为已连接
                                try {
                                    if (pairedDevice != null && !pairedDevice.get("mAddress").toString().isEmpty()) {
                                        boolean isSaved = HDConstantUtils.savePairedDevice(pairedDevice);
                                        //存储成功后删除 列表中未配对中相同的设备,刷新
                                        if (isSaved) {
                                            // Removes just the first found row with the same
                                            // address; the break also keeps the index-based remove
                                            // from skipping an element.
                                            for (int i = 0; i < hdUnboundDevicesList.size(); i++) {
                                                if (CommonUtils.getO(hdUnboundDevicesList.get(i), "mAddress")
                                                        .equals(CommonUtils.getO(pairedDevice, "mAddress"))) {
                                                    hdUnboundDevicesList.remove(i);
                                                    break;
                                                }
                                            }
                                            hdBoundAdapter.setDataList(HDConstantUtils.getPairedDeviceList());
                                            hdBoundDevicesList = HDConstantUtils.getPairedDeviceList();
                                            hdBoundAdapter.notifyDataSetInvalidated();
                                            hdUnboundAdapter.notifyDataSetInvalidated();
                                            stopAminImg();//关闭蓝牙刷新动画
                                        }
                                    } else {
                                        ToastUtils.getInstance(context).showShortToast("设备连接异常,请稍后重试！");
                                    }
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no row chosen on this screen, the connected state only
                                // causes both lists to be reloaded and redrawn.
                                hdBoundAdapter.setDataList(HDConstantUtils.getPairedDeviceList());
                                hdBoundAdapter.notifyDataSetInvalidated();
                                hdUnboundAdapter.notifyDataSetInvalidated();
                            }
                            break;
                        case 576: //连接失败
                            ToastUtils.getInstance(context).showShortToast("设备连接失败！");
                            // On failure only the chosen device's stored state goes back to "0";
                            // the on-screen list is not reloaded here.
                            if (pairedDevice != null) {
                                HDConstantUtils.updatePairedmAddressForisConnSate(pairedDevice.get("mAddress").toString(), "0");//更新连接状态失败为未连接
                            }
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Builds the found list from discovery broadcasts and stops the animation when discovery ends.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //已配对设备（状态为BOND_BONDED）不显示
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Size before any add, so the adapter is notified only when this broadcast
                    // really added a row.
                    int count = hdUnboundDevicesList.size();

                    //未在已配对的设备列表中
                    boolean noInPairDevices = true;
                    for (Map<String, Object> map :
                            hdBoundDevicesList) {
                        if (device.getAddress().equals(map.get("mAddress"))) {
                            noInPairDevices = false;
                            break;
                        }
                    }
                    //未在未配对的设备列表中
                    boolean noInUnPairedDevices = true;
                    for (Map<String, Object> map :
                            hdUnboundDevicesList) {
                        if (device.getAddress().equals(map.get("mAddress"))) {
                            noInUnPairedDevices = false;
                            break;
                        }
                    }
                    if (noInPairDevices && noInUnPairedDevices) {
                        // Only devices whose major class is IMAGING are listed; each new row holds
                        // address, name and a deviceType.
                        if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                            Map<String, Object> m = new HashMap<String, Object>();
                            m.put("mAddress", device.getAddress());
                            m.put("mName", device.getName());

                            switch (device.getBluetoothClass().getMajorDeviceClass()) {
                                case BluetoothClass.Device.Major.COMPUTER:
                                    Log.e("COMPUTER", "平板电脑");
                                    m.put("deviceType", BluetoothClass.Device.Major.COMPUTER);
                                    break;
                                case BluetoothClass.Device.Major.PHONE:
                                    Log.e("PHONE", "手机");
                                    m.put("deviceType", BluetoothClass.Device.Major.PHONE);
                                    break;
                                case BluetoothClass.Device.Major.IMAGING:
                                    Log.e("PRINTER", "打印机");
                                    m.put("deviceType", BluetoothClass.Device.Major.IMAGING);
                                    break;
                                default:
                                    Log.e("OTHER", "其他蓝牙设备");
                                    m.put("deviceType", BluetoothClass.Device.Major.UNCATEGORIZED);
                                    break;

                            }
                            Log.e("可用设备map:", m.toString());
                            hdUnboundDevicesList.add(m);
                        }
                    }

                    //刷新列表
                    if (count < hdUnboundDevicesList.size()) {
                        hdUnboundAdapter.notifyDataSetChanged(); //通知列表更新数据
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.e("搜索结果:", "搜索蓝牙设备中...");

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.e("搜索结果:", "设备搜索结束");

                // Finishing discovery always stops the animation, which resets state to 0 so the
                // next refresh tap starts a new scan.
                if (hdUnboundDevicesList.size() == 0) {
                    Log.e("未发现可用设备", "无可用蓝牙设备");
                }
                stopAminImg();
            }
        }
    };
    /**
     * Follows the adapter turning on or off and mirrors the switch listener's on and off paths.
     */
    private BroadcastReceiver mBluetoothSateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //蓝牙设备更新
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra gives 0, which matches neither case, so nothing happens.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            ToastUtils.getInstance(context).showShortToast("蓝牙已关闭");
                            // Turning the adapter off clears the switch, closes the device and
                            // every port, marks all stored devices not connected, empties the
                            // found list and hides the connection views.
                            HDConnModeActivity.this.hdConnModeHeadSwitchButton.setChecked(false);//更改状态
                            BluetoothFactoryManager.closeDevice();
                            DeviceConnFactoryManager.closeAllPort();
                            HDConstantUtils.updatePairedDeviceList("0");//更新全部已存储设备 连接状态为未连接

                            hdUnboundDevicesList.clear();
                            hdUnboundAdapter.notifyDataSetChanged();
                            hiddenView();
                            stopAminImg();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // Turning the adapter on rediscovers, empties the found list, checks
                            // the switch, reloads the stored list, shows the views and starts the
                            // animation.
                            ToastUtils.getInstance(context).showShortToast("蓝牙已开启");
                            BluetoothFactoryManager.discoveryDevice();
                            hdUnboundDevicesList.clear();
                            hdUnboundAdapter.notifyDataSetChanged();
                            HDConnModeActivity.this.hdConnModeHeadSwitchButton.setChecked(true);//更改状态
                            hdBoundDevicesList = HDConstantUtils.getPairedDeviceList();
                            hdBoundAdapter.setDataList(hdBoundDevicesList);
                            hdBoundAdapter.notifyDataSetChanged();
                            showView();
                            startAminImg();
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * onCreate sets hd_activity_conn_mode after super.onCreate, so the views looked up in init
     * come from that layout.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.hd_activity_set_printer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "On Create()");
        // setContentView must run before init, because init looks up every view with findViewById.
        setContentView(R.layout.hd_activity_conn_mode);
        init();
    }

    /**
     * initBluetooth comes first so hdUnboundAdapter exists before the switch, refresh or receivers
     * call notify on it; receivers are registered later, in onStart.
     */
    private void init() {
        setTitle("打印连接");

        initBluetooth();//初始化蓝牙

        hdBoundDevicesList = HDConstantUtils.getPairedDeviceList();//获取已配对设备

        //已配对设备Listview        
        hdRlBoundTitle = (RelativeLayout) findViewById(R.id.rl_bound_title);
        hdLvBoundDevices = (NoScrollListview) findViewById(R.id.lv_bound_devices);
        hdBoundAdapter = new HDActivityConnModeBluetoothListViewAdapter(HDConnModeActivity.this, hdBoundDevicesList);
        hdLvBoundDevices.setAdapter(hdBoundAdapter);
        hdLvBoundDevices.setOnItemClickListener(hdBoundDevicesClickListener);

        //扫描配对蓝牙按钮设置
        rlBluetoothRefresh = (RelativeLayout) findViewById(R.id.rl_bluetooth_refresh);
        bluetoothRefreshImg = (ImageView) findViewById(R.id.bluetooth_refresh);
        hdRlBluetoothRefresh = (RelativeLayout) findViewById(R.id.rl_bluetooth_refresh);

        mAnimation = AnimationUtils.loadAnimation(this, R.anim.tip);//动画实例
        // Tapping refresh always reloads the stored list. With state 0 it clears the found list
        // and starts a new scan; with state 1 it only closes the device and stops the animation.
        rlBluetoothRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hdBoundDevicesList = HDConstantUtils.getPairedDeviceList();
                hdBoundAdapter.setDataList(hdBoundDevicesList);
                hdBoundAdapter.notifyDataSetChanged();
                if (state == 0) {
                    Log.e("点击了：", "开启刷新");
                    hdUnboundDevicesList.clear();
                    hdUnboundAdapter.notifyDataSetChanged();
                    BluetoothFactoryManager.closeDevice();
                    BluetoothFactoryManager.discoveryDevice();
                    startAminImg();//ON 刷新动画
                } else {
                    Log.e("点击了：", "关闭刷新");
                    BluetoothFactoryManager.closeDevice();
                    stopAminImg();//关闭刷新动画
                }
            }
        });

        /* 配置按钮   控制蓝牙的开关    */
        hdConnModeHeadSwitchButton = (HDSwitchButton) findViewById(R.id.hd_conn_mode_head_switch_button);
        // The first screen state needs both an open adapter and every Bluetooth permission;
        // otherwise the switch starts unchecked and the lists stay hidden.
        if (bluetoothFactoryManager.isOpen() && requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseBluetoothPermissions)) {
            hdConnModeHeadSwitchButton.setChecked(true);
            //开启搜素
            hdUnboundDevicesList.clear();
            BluetoothFactoryManager.discoveryDevice();
            startAminImg();//开启刷新动画
            showView();
        } else {
            hdConnModeHeadSwitchButton.setChecked(false);
            BluetoothFactoryManager.closeDevice();
            hdUnboundDevicesList.clear();
            stopAminImg();//关闭刷新动画
            hiddenView();
        }


        // Switching on checks permissions first, then whether the adapter is open, and only then
        // runs the refresh; switching off tears everything down.
        hdConnModeHeadSwitchButton.setOnCheckedChangeListener(new HDSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(HDSwitchButton hdSwitchButton, boolean isSwitchOn) {

                if (isSwitchOn) {
                    //检测应用是否 授予了活动所需权限
                    if (!requestPermissions.checkPermissionAllGranted(HDConnModeActivity.this, PermissionsUtils.BaseBluetoothPermissions)) {
                        // Returns here; onRequestPermissionsResult then continues the same flow or
                        // turns the switch back off.
                        requestPermissions.requestPermissions(HDConnModeActivity.this, PermissionsUtils.BaseBluetoothPermissions, PermissionsUtils.codeBluetooth);
                        return;
                    }
                    if (!BluetoothFactoryManager.isOpen()) {
                        // Returns without refreshing; once the adapter reports STATE_ON,
                        // mBluetoothSateReceiver runs the same refresh.
                        BluetoothFactoryManager.openBluetooth(HDConnModeActivity.this);//引导开启蓝牙
                        return;
                        
                    }
                    showView();//配对连接视图显示

                    //可开启提示跳出处理-开启搜素
                    hdBoundDevicesList = HDConstantUtils.getPairedDeviceList();
                    hdBoundAdapter.setDataList(hdBoundDevicesList);
                    hdBoundAdapter.notifyDataSetChanged();
                    hdUnboundDevicesList.clear();
                    hdUnboundAdapter.notifyDataSetChanged();
                    BluetoothFactoryManager.discoveryDevice();
                    startAminImg();//开启刷新动画
                } else {
                    // Closing every port and setting all stored devices to "0" keeps the stored
                    // list from showing a connection that no longer exists.
                    BluetoothFactoryManager.closeDevice();
                    DeviceConnFactoryManager.closeAllPort();
                    HDConstantUtils.updatePairedDeviceList("0");//更新全部已存储设备 连接状态为未连接

                    hdUnboundDevicesList.clear();
                    hdUnboundAdapter.notifyDataSetChanged();
                    hiddenView();
                    stopAminImg();//关闭刷新动画
                }

            }
        });

        // Set after hdBoundAdapter is created in init, so close taps on stored rows reach
        // hdBoundClickListener.
        hdBoundAdapter.setClicklistener(hdBoundClickListener);

    }

    /**
     * Each receiver is unregistered only while its field is non-null; stopBluetoothReceiver nulls
     * them, so receivers removed by back are skipped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothFactoryManager.closeDevice();
        
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (mBluetoothReceiver != null) {
            unregisterReceiver(mBluetoothReceiver);
            mBluetoothReceiver = null;
        }
        if (mBluetoothSateReceiver != null) {
            unregisterReceiver(mBluetoothSateReceiver);
            mBluetoothSateReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                //开启蓝牙
                if (Activity.RESULT_OK == resultCode) {
                    //再次检测应用是否 授予了活动所需权限
                    if (!requestPermissions.checkPermissionAllGranted(HDConnModeActivity.this, PermissionsUtils.BaseBluetoothPermissions)) {
                        requestPermissions.requestPermissions(HDConnModeActivity.this, PermissionsUtils.BaseBluetoothPermissions, PermissionsUtils.codeBluetooth);
                        hdConnModeHeadSwitchButton.setChecked(false);//更改状态
                        DeviceConnFactoryManager.closeAllPort();
                        BluetoothFactoryManager.closeDevice();
                        stopAminImg();//关闭刷新动画
                        return;
                    }


                    // If the adapter still reports closed, the user is asked to open it again and
                    // this handler waits for the next result.
                    if (!BluetoothFactoryManager.isOpen()) {
                        BluetoothFactoryManager.openBluetooth(HDConnModeActivity.this);
                        return;
                    }

                    hdBoundDevicesList = HDConstantUtils.getPairedDeviceList();
                    hdBoundAdapter.setDataList(hdBoundDevicesList);
                    hdBoundAdapter.notifyDataSetChanged();//加载已保存设备

                    BluetoothFactoryManager.discoveryDevice();
                    startAminImg();//开启动画
                    //已检查权限 及可用蓝牙设备
                    getDeviceList();
                    startBluetoothReceiver();
                } else {//未开启蓝牙
                    ToastUtils.getInstance(this).showShortToast("请开启蓝牙！");
                    hdConnModeHeadSwitchButton.setChecked(false);//更改状态
                    DeviceConnFactoryManager.closeAllPort();
                    BluetoothFactoryManager.closeDevice();
                    stopAminImg();//关闭刷新动画
                }
                break;
        }
    }

    /**
     * Registers the receivers each time the screen becomes visible; the receiversRegistered flag
     * makes later calls do nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startBluetoothReceiver();
    }

    /**
     * @param address 蓝牙地址
     */
    public void connectDevice(String address) {
        // The built manager is not kept here; the task reads it back from
        // getDeviceConnFactoryManagers() at the same id, so that slot must hold it when the task
        // runs.
        new DeviceConnFactoryManager.Build()
                //设置id
                .setId(id)
                //设置连接方式
                .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                //设置连接的蓝牙mac地址
                .setMacAddress(address)
                .build();
        Log.d(TAG, "onActivityResult:连接蓝牙" + id);
        threadPool = ThreadPool.getInstantiation();
        
        //打开端口
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
            }
        });
    }

    /*
    **连接视图显示
    * */
    public void showView() {
        hdRlBoundTitle.setVisibility(View.VISIBLE);
        hdLvBoundDevices.setVisibility(View.VISIBLE);
        hdRlUnboundTitle.setVisibility(View.VISIBLE);
        hdLvUnboundDevices.setVisibility(View.VISIBLE);
        hdRlBluetoothRefresh.setVisibility(View.VISIBLE);
    }

    /*
     **连接视图隐藏
     * */
    public void hiddenView() {
        hdRlBoundTitle.setVisibility(View.GONE);
        hdLvBoundDevices.setVisibility(View.GONE);
        hdRlUnboundTitle.setVisibility(View.GONE);
        hdLvUnboundDevices.setVisibility(View.GONE);
        hdRlBluetoothRefresh.setVisibility(View.GONE);
    }

    /*
    **动画开始
    * */
    public void startAminImg() {
        bluetoothRefreshImg.clearAnimation();
        bluetoothRefreshImg.startAnimation(mAnimation);
        state = 1;
    }

    /*
     **停止动画
     * */
    public void stopAminImg() {
        bluetoothRefreshImg.clearAnimation();
        state = 0;
    }


    /*
     **初始化蓝牙 
     * */
    private void initBluetooth() {
        getDeviceList();
    }

    /*
    **初始化可配对设备列表
    * */
    private void getDeviceList() {
        //可配对设备Listview
        hdRlUnboundTitle = (RelativeLayout) findViewById(R.id.rl_unbound_title);
        hdLvUnboundDevices = (NoScrollListview) findViewById(R.id.lv_unbound_devices);

        hdUnboundAdapter = new HDActivityConnModeBluetoothListViewAdapter(HDConnModeActivity.this, hdUnboundDevicesList);
        hdLvUnboundDevices.setAdapter(hdUnboundAdapter);
        hdLvUnboundDevices.setOnItemClickListener(hdUnboundDeviceClickListener);
    }

    /**
     * Leaving through back also closes the device and unregisters the receivers.
     */
    @Override
    public void back(View v) {
        super.back(v);
        stopBluetoothReceiver();//停止广播
    }

    /**
     * Handles the reply to the Bluetooth permission request from the switch listener or
     * onActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On denial, the switch, ports, device and animation are reset just as when enabling
        // Bluetooth is refused.
        if (!requestPermissionsResult.doRequestPermissionsResult(HDConnModeActivity.this, permissions, grantResults, requestCode)) {
            hdConnModeHeadSwitchButton.setChecked(false);//更改状态
            DeviceConnFactoryManager.closeAllPort();
            BluetoothFactoryManager.closeDevice();
            stopAminImg();//关闭刷新动画
            return;
        } else {
            if (!BluetoothFactoryManager.isOpen()) {
                BluetoothFactoryManager.openBluetooth(HDConnModeActivity.this);
                return;
            }

            //可开启提示跳出处理-开启搜素
            BluetoothFactoryManager.discoveryDevice();
            hdUnboundDevicesList.clear();
            hdUnboundAdapter.notifyDataSetChanged();

            hdConnModeHeadSwitchButton.setChecked(true);//更改状态
            hdBoundDevicesList = HDConstantUtils.getPairedDeviceList();
            hdBoundAdapter.setDataList(hdBoundDevicesList);
            hdBoundAdapter.notifyDataSetChanged();

            showView();//配对连接视图显示
            startAminImg();//开启刷新动画
        }
    }

    /**
     * Registers the three receivers together and sets the flag first, so a repeated call cannot
     * register them twice.
     */
    private void startBluetoothReceiver() {
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
//        配对蓝牙连接 状态广播接收
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("action_connect_state");
        registerReceiver(receiver, stateFilter);
//      开始查找设备的广播
        IntentFilter filter = new IntentFilter();
        // mBluetoothReceiver gets found-device and discovery-finished events only.
        filter.addAction(BluetoothDevice.ACTION_FOUND);             //用BroadcastReceiver来取得搜索结果
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//搜索结束
        registerReceiver(mBluetoothReceiver, filter);

//      蓝牙配对连接变化监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        registerReceiver(mBluetoothSateReceiver, intentFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught and logged. Receivers unregistered before the exception stay nulled, and the flag is
     * already cleared.
     */
    private void stopBluetoothReceiver() {
        BluetoothFactoryManager.closeDevice();
        receiversRegistered = false;
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
            if (mBluetoothReceiver != null) {
                unregisterReceiver(mBluetoothReceiver);
                mBluetoothReceiver = null;
            }
            if (mBluetoothSateReceiver != null) {
                unregisterReceiver(mBluetoothSateReceiver);
                mBluetoothSateReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("自定义广播:", "不存在");
        }

    }

}
