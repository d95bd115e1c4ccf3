/*
 * Android settings screen for a label printer. It reads five saved settings (type, size, gap,
 * concentration, auto-connect) through HDConstantUtils, shows them, and lets the user change each
 * one in a selection dialog or reset them all to defaults. It also shows a connection label built
 * from the stored paired device. Two broadcast receivers keep that label current: one for the
 * custom "action_connect_state" broadcast and one for system Bluetooth state. The receivers share
 * the receiversRegistered flag, so they are registered in onStart and onActivityResult but only
 * once. They are unregistered on destroy, on back, and before the connection-mode screen opens. A
 * tap on the connection row goes through handler message 1001 to HDConnModeActivity, and that
 * screen's result (request 1001) refreshes the label.
 */
package com.velroto.moa.util.setPrinter.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.setPrinter.commonUtils.BluetoothFactoryManager;
import com.velroto.moa.util.setPrinter.commonUtils.DeviceConnFactoryManager;
import com.velroto.moa.util.setPrinter.commonUtils.HDConstantUtils;
import com.velroto.moa.util.setPrinter.commonUtils.HDPopUpWindowCallBack;
import com.velroto.moa.util.setPrinter.commonUtils.HDPrinterType;
import com.velroto.moa.util.setPrinter.commonUtils.ThreadPool;
import com.velroto.moa.util.widget.HDAlertSelectDialog;

import java.util.Map;

/**
 * 设置打印机页面
 */
public class HDSetPrinterActivity extends BaseActivity {

	private static final String TAG = "HDSetPrinterActivity";

	/**
	 * init reassigns each of these view fields with findViewById, so the values they hold after
	 * onCreate come from that lookup.
	 */
	@BindView(id = R.id.set_printer_connSate)
	private TextView setPrinterConnSate = null;
	@BindView(id = R.id.set_printer_connSate_layout)
	private RelativeLayout setPrinterConnSateLayout = null;

	@BindView(id = R.id.set_printer_type)
	private TextView setPrinterType = null;
	@BindView(id = R.id.set_printer_type_layout)
	private RelativeLayout setPrinterTypeLayout = null;

	@BindView(id = R.id.set_printer_size)
	private TextView setPrinterSize = null;
	@BindView(id = R.id.set_printer_size_layout)
	private RelativeLayout setPrinterSizeLayout = null;

	@BindView(id = R.id.set_printer_gap)
	private TextView setPrinterGap = null;
	@BindView(id = R.id.set_printer_gap_layout)
	private RelativeLayout setPrinterGapLayout = null;

	@BindView(id = R.id.set_printer_concentration)
	private TextView setPrinterConcentration = null;
	@BindView(id = R.id.set_printer_concentration_layout)
	private RelativeLayout setPrinterConcentrationLayout = null;

	@BindView(id = R.id.set_printer_autoConn)
	private TextView setPrinterAutoConn = null;
	@BindView(id = R.id.set_printer_autoConn_layout)
	private RelativeLayout setPrinterAutoConnLayout = null;

	@BindView(id = R.id.set_printer_clear_layout)
	private RelativeLayout setPrinterClearLayout = null;

	private ThreadPool threadPool;

	@Override
	protected int getContentViewId() {
		return R.layout.hd_activity_set_printer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_activity_set_printer);

		Log.e(TAG, "On Create()");

		/**
		 * 清除之前打印机是否重置过的标记(type:0);
		 */
		HDConstantUtils.setPrinterDataInitSprefs(this, 0);

		// Runs after the saved reset flag has been set to 0, so the values init reads reflect that
		// write.
		this.init();
	}

	private void init() {

		this.setTitle("打印机设置");

		this.setPrinterConnSate = (TextView) findViewById(R.id.set_printer_connSate);
		this.setPrinterConnSateLayout = (RelativeLayout) findViewById(R.id.set_printer_connSate_layout);
		this.setPrinterType = (TextView) findViewById(R.id.set_printer_type);
		this.setPrinterTypeLayout = (RelativeLayout) findViewById(R.id.set_printer_type_layout);
		this.setPrinterSize = (TextView) findViewById(R.id.set_printer_size);
		this.setPrinterSizeLayout = (RelativeLayout) findViewById(R.id.set_printer_size_layout);
		this.setPrinterGap = (TextView) findViewById(R.id.set_printer_gap);
		this.setPrinterGapLayout = (RelativeLayout) findViewById(R.id.set_printer_gap_layout);
		this.setPrinterConcentration = (TextView) findViewById(R.id.set_printer_concentration);
		this.setPrinterConcentrationLayout = (RelativeLayout) findViewById(R.id.set_printer_concentration_layout);
		this.setPrinterAutoConn = (TextView) findViewById(R.id.set_printer_autoConn);
		this.setPrinterAutoConnLayout = (RelativeLayout) findViewById(R.id.set_printer_autoConn_layout);
		this.setPrinterClearLayout = (RelativeLayout) findViewById(R.id.set_printer_clear_layout);

		// One new listener instance per row; each instance handles every row by switching on the
		// touched view's id.
		this.setPrinterConnSateLayout.setOnTouchListener(new setPrinterOnTouchListener());
		this.setPrinterTypeLayout.setOnTouchListener(new setPrinterOnTouchListener());
		this.setPrinterSizeLayout.setOnTouchListener(new setPrinterOnTouchListener());
		this.setPrinterGapLayout.setOnTouchListener(new setPrinterOnTouchListener());
		this.setPrinterConcentrationLayout.setOnTouchListener(new setPrinterOnTouchListener());
		this.setPrinterAutoConnLayout.setOnTouchListener(new setPrinterOnTouchListener());
		this.setPrinterClearLayout.setOnTouchListener(new setPrinterOnTouchListener());

		// The returned array is indexed in a fixed order: 0 type, 1 size, 2 gap, 3 concentration,
		// 4 auto-connect. onTouch uses the same indexes. Each stored key is turned back into its
		// display text here.
		String[] data = HDConstantUtils.getPrinterDataSprefs(this);
		this.setPrinterType.setText(HDConstantUtils.getPrinterDataKeyforValue(HDPrinterType.HD_PRINTER_TYPE, data[0]));
		this.setPrinterSize.setText(HDConstantUtils.getPrinterDataKeyforValue(HDPrinterType.HD_PRINTER_SIZE, data[1]));
		this.setPrinterGap.setText(HDConstantUtils.getPrinterDataKeyforValue(HDPrinterType.HD_PRINTER_GAP, data[2]));
		this.setPrinterConcentration.setText(HDConstantUtils.getPrinterDataKeyforValue(HDPrinterType.HD_PRINTER_CONCENTRATION, data[3]));
		this.setPrinterAutoConn.setText(HDConstantUtils.getPrinterDataKeyforValue(HDPrinterType.HD_PRINTER_AUTOCONN, data[4]));

		/**
		 * 获取保存的连接信息的打印状态
		 */
		checkLastMap = HDConstantUtils.pairedDevice();
		// The label is "未连接" when no paired device is stored. Otherwise it is the device's mName,
		// or its mAddress when mName is null or empty; for example, an entry with mName "" shows
		// the address.
		if (checkLastMap == null || checkLastMap.size() == 0) {
			this.setPrinterConnSate.setText("未连接");
		}else {
			if(checkLastMap.get("mName") == null||checkLastMap.get("mName").equals("")){
				this.setPrinterConnSate.setText(checkLastMap.get("mAddress").toString());
			}else {
				this.setPrinterConnSate.setText(checkLastMap.get("mName").toString());
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1001 matches the request code used by the handler when it opens HDConnModeActivity. The
		// paired device is re-read because that screen may have connected a different printer.
		if (requestCode == 1001) {
			checkLastMap = HDConstantUtils.pairedDevice();
			// 此方法体 在连接方式界面连接打印机后返回值操作
			if (checkLastMap == null || checkLastMap.size() == 0) {
				this.setPrinterConnSate.setText("未连接");
			}else {
				if(checkLastMap.get("mName") == null||checkLastMap.get("mName").equals("")){
					this.setPrinterConnSate.setText(checkLastMap.get("mAddress").toString());
				}else {
					this.setPrinterConnSate.setText(checkLastMap.get("mName").toString());
				}
			}
			// The handler unregistered the receivers before leaving. Whichever of onStart and this
			// call runs first registers them again, and the flag makes the other return early.
			startRegisterReceiver();

		}
	}

	/**
	 * 自定义广播，获取打印机连接信息用 蓝牙状态接受广播
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Guarded by receiversRegistered, so repeated onStart calls register each receiver only
		// once.
		startRegisterReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onReceiverDestroy();
	}

	/**
	 * Shared by startRegisterReceiver and onReceiverDestroy. It is true exactly between a
	 * successful registration pass and the next unregistration pass.
	 */
	private boolean receiversRegistered = false;

	public void startRegisterReceiver() {
		if (receiversRegistered) {
			return;
		}
		// Set before registering, so a second call made while this one is registering returns
		// immediately.
		receiversRegistered = true;
		// 自定义广播
		IntentFilter _intentFilter = new IntentFilter();
		// Only the inner receiver handles this action, reading its int extra "state".
		_intentFilter.addAction("action_connect_state");
		registerReceiver(receiver, _intentFilter);
		// 蓝牙状态接受广播
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// These two strings are added as actions, but mBluetoothSateReceiver's switch has no case
		// for them, so such intents have no effect there.
		mIntentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
		mIntentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
		registerReceiver(mBluetoothSateReceiver, mIntentFilter);
	}

	/**
	 * This unregisters each receiver and clears the registered flag, so a second call skips receivers
	 * already removed. IllegalArgumentException from unregistering a receiver that is not registered is
	 * caught so leaving the page does not crash.
	 */
	public void onReceiverDestroy() {
		//防止找不到广播时，执行反注册出现报错停止APP的问题，在此做异常捕获，屏蔽此类问题
		try {
			if (!receiversRegistered) {
				return;
			}
			receiversRegistered = false;
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			if (mBluetoothSateReceiver != null) {
				unregisterReceiver(mBluetoothSateReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.i("自定义广播:", "不存在");
		}
	}

	/**
	 * Holds the map of the current paired device, with keys "mName" and "mAddress". It is written
	 * by init, onActivityResult and the 576 and 1152 broadcast cases, and read by the 144 case.
	 */
	private Map<String, Object> checkLastMap = null;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {
			case 1001:
				// Receivers are removed before HDConnModeActivity starts, so connection broadcasts
				// sent while that screen is in front do not update this page's label.
				onReceiverDestroy();
				Intent intent = new Intent(HDSetPrinterActivity.this, HDConnModeActivity.class);
				startActivityForResult(intent, 1001);
				break;
			default:
				break;
			}
		}
	};

	private int id = 0;
	/**
	 * Handles the custom connection broadcast. The state extra defaults to -1 when missing; only
	 * 144, 288, 576 and 1152 have cases, and 288 does nothing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "action_connect_state":
				int state = intent.getIntExtra("state", -1);
				intent.getIntExtra("id", -1);
				switch (state) {
				case 144:
					// Unlike 576 and 1152, this case uses the device map already held rather than
					// re-reading it. It marks that address "0" only when an address is present.
					// The label becomes "未连接" in either case.
					if (checkLastMap != null && checkLastMap.get("mAddress") != null) {
						HDConstantUtils.updatePairedmAddressForisConnSate(checkLastMap.get("mAddress").toString(), "0");
					}
					setPrinterConnSate.setText("未连接");
					break;
				case 288:
					break;
				case 576:
					// Re-reads the last paired device first. When it has no non-empty address, the
					// empty branch leaves both the stored state and the label unchanged.
					checkLastMap = HDConstantUtils.checkLastPairedDevice();
					if (checkLastMap == null || checkLastMap.get("mAddress") == null || checkLastMap.get("mAddress").toString().isEmpty()) {
					} else {
						HDConstantUtils.updatePairedmAddressForisConnSate(checkLastMap.get("mAddress").toString(), "0");
						setPrinterConnSate.setText("未连接");
					}
					break;
				case 1152:
					// This marks the last paired device "1" and shows its name, or its address
					// when the name is null or empty, as in init.
					checkLastMap = HDConstantUtils.checkLastPairedDevice();
					if (checkLastMap == null || checkLastMap.get("mAddress") == null || checkLastMap.get("mAddress").toString().isEmpty()) {
					} else {
						HDConstantUtils.updatePairedmAddressForisConnSate(checkLastMap.get("mAddress").toString(), "1");
						Object mName = checkLastMap.get("mName");
						setPrinterConnSate.setText(mName == null || mName.toString().isEmpty() ? checkLastMap.get("mAddress").toString() : mName.toString());
					}
					break;
				}
			}
		}

	};

	/**
	 * Reacts only to the adapter reaching STATE_OFF. The ACL connect and disconnect actions and
	 * the other adapter states fall into empty cases.
	 */
	private BroadcastReceiver mBluetoothSateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			switch (action) {
			case BluetoothDevice.ACTION_ACL_CONNECTED:
				break;
			case BluetoothDevice.ACTION_ACL_DISCONNECTED:
				break;
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				// Defaults to 0 when the extra is missing, which matches none of the
				// BluetoothAdapter state constants (10 to 13), so nothing happens.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_TURNING_ON:
					break;
				case BluetoothAdapter.STATE_ON:
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					break;
				case BluetoothAdapter.STATE_OFF:
					// Shows a toast, closes every open port, marks every paired device "0", closes
					// the Bluetooth device, and then sets the label to "未连接".
					ToastUtils.getInstance(context).showShortToast("蓝牙已关闭");
					DeviceConnFactoryManager.closeAllPort();
					HDConstantUtils.updatePairedDeviceList("0");
					BluetoothFactoryManager.closeDevice();
					setPrinterConnSate.setText("未连接");
					break;
				}
				break;
			}

		}
	};

	private BluetoothFactoryManager bluetoothFactoryManager = BluetoothFactoryManager.getInstantiation();

	@Override
	public void back(View view) {
		super.back(view);
		onReceiverDestroy();
	}

	/**
	 * One handler for all seven setting rows, chosen by view id. The four dialog rows share one
	 * pattern. The dialog opens at the position of the currently saved key. On selection, the row
	 * label shows the entry's "value" and the entry's "key" is saved for that setting type.
	 */
	public class setPrinterOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Read again on every touch, so each dialog starts at the value saved most recently,
			// including one written by an earlier selection or reset.
			String[] data = HDConstantUtils.getPrinterDataSprefs(v.getContext());
			switch (v.getId()) {
			case R.id.set_printer_autoConn_layout:
				Log.e("自动连接Layout:", "自动连接Layout");
				new HDAlertSelectDialog(v.getContext(), HDConstantUtils.autoConnList(),
						HDConstantUtils.getPrinterDataPosition(HDPrinterType.HD_PRINTER_AUTOCONN, data[4]), new HDPopUpWindowCallBack() {
							@Override
							public void onSelect(int position, Map<String, Object> map) {
								Log.e("回传数据:", "position:" + position + ">" + map.toString());
								setPrinterAutoConn.setText(map.get("value").toString());
								HDConstantUtils.updatePrinterSprefs(v.getContext(), HDPrinterType.HD_PRINTER_AUTOCONN, (String) map.get("key"));
							}
						});
				break;

			case R.id.set_printer_clear_layout:
				Log.e("恢复默认Layout:", "恢复默认Layout");
				// Passes 1 where onCreate passes 0. The labels are then filled from
				// selectDefaultList entries 0 to 4, in the same order as the saved-settings array.
				HDConstantUtils.setPrinterDataInitSprefs(v.getContext(), 1);
				setPrinterType.setText(((Map) HDConstantUtils.selectDefaultList().get(0)).get("value") + "");
				setPrinterSize.setText(((Map) HDConstantUtils.selectDefaultList().get(1)).get("value") + "");
				setPrinterGap.setText(((Map) HDConstantUtils.selectDefaultList().get(2)).get("value") + "");
				setPrinterConcentration.setText(((Map) HDConstantUtils.selectDefaultList().get(3)).get("value") + "");
				setPrinterAutoConn.setText(((Map) HDConstantUtils.selectDefaultList().get(4)).get("value") + "");
				ToastUtils.getInstance(v.getContext()).showShortToast("信息已重置");
				break;

			case R.id.set_printer_concentration_layout:
				Log.e("打印浓度Layout:", "打印浓度Layout");
				new HDAlertSelectDialog(v.getContext(), HDConstantUtils.concentrationList(),
						HDConstantUtils.getPrinterDataPosition(HDPrinterType.HD_PRINTER_CONCENTRATION, data[3]), new HDPopUpWindowCallBack() {
							@Override
							public void onSelect(int position, Map<String, Object> map) {
								Log.e("回传数据:", "position:" + position + ">" + map.toString());
								setPrinterConcentration.setText(map.get("value").toString());
								HDConstantUtils.updatePrinterSprefs(v.getContext(), HDPrinterType.HD_PRINTER_CONCENTRATION, (String) map.get("key"));
							}
						});
				break;

			case R.id.set_printer_connSate_layout:
				Log.e("连接状态Layout:", "连接状态Layout");
				// The row does not open the next screen directly. It posts message 1001, so the
				// handler unregisters the receivers and starts HDConnModeActivity from the message
				// queue.
				Message message = Message.obtain();
				message.what = 1001;
				handler.sendMessage(message);
				break;

			case R.id.set_printer_gap_layout:
				Log.e("标签间隙Layout:", "标签间隙Layout");
				new HDAlertSelectDialog(v.getContext(), HDConstantUtils.gapList(),
						HDConstantUtils.getPrinterDataPosition(HDPrinterType.HD_PRINTER_GAP, data[2]), new HDPopUpWindowCallBack() {
							@Override
							public void onSelect(int position, Map<String, Object> map) {
								Log.e("回传数据:", "position:" + position + ">" + map.toString());
								setPrinterGap.setText(map.get("value").toString());
								HDConstantUtils.updatePrinterSprefs(v.getContext(), HDPrinterType.HD_PRINTER_GAP, (String) map.get("key"));
							}
						});
				break;

			case R.id.set_printer_size_layout:
				Log.e("标签尺寸Layout:", "标签尺寸Layout");
				new HDAlertSelectDialog(v.getContext(), HDConstantUtils.sizeList(),
						HDConstantUtils.getPrinterDataPosition(HDPrinterType.HD_PRINTER_SIZE, data[1]), new HDPopUpWindowCallBack() {
							@Override
							public void onSelect(int position, Map<String, Object> map) {
								Log.e("回传数据:", "position:" + position + ">" + map.toString());
								setPrinterSize.setText(map.get("value").toString());
								HDConstantUtils.updatePrinterSprefs(v.getContext(), HDPrinterType.HD_PRINTER_SIZE, (String) map.get("key"));
							}
						});
				break;
			case R.id.set_printer_type_layout:
				Log.e("打印机类型Layout:", "打印机类型Layout");
				new HDAlertSelectDialog(v.getContext(), HDConstantUtils.printerTypeList(),
						HDConstantUtils.getPrinterDataPosition(HDPrinterType.HD_PRINTER_TYPE, data[0]), new HDPopUpWindowCallBack() {
							@Override
							public void onSelect(int position, Map<String, Object> map) {
								Log.e("回传数据:", "position:" + position + ">" + map.toString());
								setPrinterType.setText(map.get("value").toString());
								HDConstantUtils.updatePrinterSprefs(v.getContext(), HDPrinterType.HD_PRINTER_TYPE, map.get("key").toString());
							}
						});
				break;
			default:
				break;
			}
			// Returns false, so the touch is not consumed and the view's own touch handling still
			// runs.
			return false;
		}

	}

}
