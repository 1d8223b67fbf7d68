/*
 * Shows one supermarket order loaded from the server by the id in the launching intent, and lets
 * the merchant cancel it, accept it, force-accept it, schedule delivery or hand it to a courier.
 * Each of these actions is a form POST whose JSON reply updates the buttons and the shared
 * AppHolder fields. onCreate and onNewIntent both rebuild the layout and call initView, which
 * reads the extras, sets the left and right button flags from the "type" extra, wires the
 * listeners and starts loaddata. loaddata fills the text views, the OrderInfo record and the menu
 * and discount lists that both receipt paths read later. Printing goes either through Bluetooth
 * via PrintDataService and Tools.printBillMsg, or through the bound GpService chain mHandler →
 * opHandler or cheack → send → sendReceipt, with the flag one stopping overlapping prints.
 */
package com.alvalix.ui.supermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.gprinter.command.GpCom;
import com.gprinter.service.GpPrintService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.OrderDetailActiveAdapter;
import com.alvalix.adapter.OrderDetailMenuAdapter;
import com.alvalix.bluetooth.BluetoothService;
import com.alvalix.bluetooth.PrintDataService;
import com.alvalix.dialog.TimeDialog;
import com.alvalix.dialog.TimePickerFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ActiveInfo;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.OrderInfo;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.util.Tools;
import com.alvalix.view.OrderDetailsListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the right button, which is the one view registered with
 * this; every other view gets its own anonymous listener.
 */
public class OrderSuperMarketDetailsActivity extends Activity implements
		OnClickListener {
	/**
	 * A single client is shared by every request in this screen; its response callbacks update
	 * views and fields directly.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private ImageView imageView, telimageView;
	private Button leftBTn, rightBTn;
	private OrderDetailsListView menuListView;
	private OrderDetailMenuAdapter detailMenuAdapter;
	/**
	 * Filled by loaddata from the "menuInfo" array and read by both printers; initView clears it
	 * so a reload through onNewIntent does not append to the previous order's items.
	 */
	private List<MenuInfo> menuList = new ArrayList<MenuInfo>();
	private MenuInfo menuInfo;
	private ActiveInfo activeInfo;
	/**
	 * Holds only discount entries whose activePrice is above zero; sendReceipt prints each with a
	 * minus sign.
	 */
	private List<ActiveInfo> activeInfoList = new ArrayList<ActiveInfo>();
	private OrderDetailActiveAdapter activeInfoAdapter;
	private OrderDetailsListView activeInfoListView;
	private TextView orderNum, createTime, address, mobile, userName,
			settleType, orderStatusTV, totalPrice, remark, serviceTime,
			boxPriceView, packPriceView, deliveryName, receiveNameView,receivePhoneView, dPriceView,
			peopleNum;
	private Button peisong;
	/**
	 * Gate the left (cancel) and right (accept) buttons: their clicks do nothing while the flag is
	 * false. Whenever a flag is cleared, the plain order_btn drawable is set on that button, and
	 * the _normal drawable is used only when force-accept re-enables it.
	 */
	private boolean leftbtn = false, rightbtn = false;
	/**
	 * orderId and type come from the intent extras, receiveState is refreshed from the server
	 * reply, and receiveAutoSend comes from the "User" preferences, defaulting to "0".
	 */
	private String orderId, type, receiveState,receiveAutoSend;
	private WaitDialog waitDialog;
	/**
	 * boxPrice and packPrice hold two-decimal strings; forceOrder and orderStatus from the reply
	 * decide whether the right button is re-enabled after loading; settleTypes is the raw
	 * settleType echoed back by changeStatus; mobiles is the number the phone views dial.
	 */
	private String boxPrice, packPrice, forceOrder, settleTypes, orderStatus,
			mobiles;
	/**
	 * Optional rows that loaddata makes visible only when their value is present or non-zero.
	 */
	private LinearLayout boxPriceLin, packPriceLin,receiveNameLin, dPriceLin;
	private Button copyBTn;
	/**
	 * Order record filled during loaddata and read by Tools.printBillMsg and sendReceipt; it is
	 * recreated before initView because initView writes the order id into it.
	 */
	private OrderInfo orderinfo;
	// 此次连接的地址
	private String blueAddress;

	private String businessName;

	/**
	 * Time picked in the TimeDialog and sent by peisong.
	 */
	private String takeMealTime;

	/**
	 * Created only when a Bluetooth printer address was saved in preferences.
	 */
	private PrintDataService printDataService;

	/**
	 * Saved Bluetooth printer address from the "deviceAdr" preferences; null means no printer is
	 * configured, which the copy handler reports to the user.
	 */
	private String deviceAddress;

	/* 打印机连接service */
	private GpService mGpService = null;
	/* service连接监听 */
	private PrinterServiceConnection conn = null;

	private String copyState;

	private String copyNum;

	/* 使用打印机索引 */
	private int mPrinterIndex = 0;

	/* 是否允许开始打印 */
	private boolean one = true;

	/* 打开串口 */
	private String open = "0";

	/* 串口名称，地址 */
	private String priname = "", priaddress = "";
	/**
	 * Number of times mHandler runs the status check, and so the receipt send, per print request.
	 */
	private int pagenum = 1;

	private boolean resaveSuccess = true;

	private Calendar mcalendar = Calendar.getInstance();

	/**
	 * Courier arrival time, company name and tracking number are captured from the courier dialog
	 * and sent by company().
	 */
	private String expressdate;
	private Timer mTimer;

	private String expressname;

	private String expressorder;

	/**
	 * Fields of the courier dialog, bound again each time that dialog is inflated.
	 */
	private EditText date;

	private EditText Name;


	private EditText Order;

	/**
	 * Loads the saved printer address before building PrintDataService, then builds the view. Any
	 * exception during setup, such as an intent with no extras making initView throw, sends the
	 * user to BootActivity instead.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		TextView deliverTime = (TextView) findViewById(R.id.deliver_time);
		deliverTime.setText("送货时间");

		SharedPreferences setting2 = getSharedPreferences("deviceAdr",
				Context.MODE_PRIVATE);
		deviceAddress = setting2.getString("deviceAddress", null);
		try {
			orderinfo = new OrderInfo();
			if (getDeviceAddress() != null) {
				printDataService = new PrintDataService(OrderSuperMarketDetailsActivity.this,
						getDeviceAddress());
			}
			initView();

			// 是否接单后自动配送
			SharedPreferences setting = getSharedPreferences("User",
					Context.MODE_PRIVATE);
			receiveAutoSend = setting.getString("receiveAutoSend", "0");
			// Cleared on every open; within this class only a successful delivery scheduling in
			// peisong sets it to true.
			AppHolder.replase = false;

		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * setIntent must come first so initView reads the new extras, and the layout is re-inflated so
	 * every view reference is bound afresh. receiveAutoSend and deviceAddress keep the values read
	 * in onCreate.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setContentView(R.layout.order_details);
		try {
			orderinfo = new OrderInfo();
			if (getDeviceAddress() != null) {
				printDataService = new PrintDataService(OrderSuperMarketDetailsActivity.this,
						getDeviceAddress());
			}
			initView();
		} catch (Exception e) {
			Intent intent1 = new Intent(this, BootActivity.class);
			startActivity(intent1);
		}
	}

	private void initView() {
		copyBTn = (Button) findViewById(R.id.order_details_copy_btn);
		imageView = (ImageView) findViewById(R.id.order_details_top_left);
		telimageView = (ImageView) findViewById(R.id.order_details_telImg);
		leftBTn = (Button) findViewById(R.id.order_details_left_btn);
		rightBTn = (Button) findViewById(R.id.order_details_right_btn);
		menuListView = (OrderDetailsListView) findViewById(R.id.order_details_menu);
		activeInfoListView = (OrderDetailsListView) findViewById(R.id.order_details_activeInfo);
		orderNum = (TextView) findViewById(R.id.order_details_orderNum);
		createTime = (TextView) findViewById(R.id.order_details_createTime);
		address = (TextView) findViewById(R.id.order_details_address);
		mobile = (TextView) findViewById(R.id.order_details_mobile);
		userName = (TextView) findViewById(R.id.order_details_userName);
		settleType = (TextView) findViewById(R.id.order_details_settleType);
		orderStatusTV = (TextView) findViewById(R.id.order_details_orderStatus);
		totalPrice = (TextView) findViewById(R.id.order_details_totalPrice);
		remark = (TextView) findViewById(R.id.order_details_beizhu);
		serviceTime = (TextView) findViewById(R.id.order_details_time1);
		boxPriceView = (TextView) findViewById(R.id.order_details_boxPrice);
		packPriceView = (TextView) findViewById(R.id.order_details_packPrice);
		receiveNameView = (TextView) findViewById(R.id.order_details_receiveName);
		receivePhoneView = (TextView) findViewById(R.id.order_details_receiveMobile);
		receiveNameLin =  (LinearLayout) findViewById(R.id.order_details_receiveName_Lin);
		dPriceView = (TextView) findViewById(R.id.order_details_dPrice);
		deliveryName = (TextView) findViewById(R.id.order_details_deliveryName);
		boxPriceLin = (LinearLayout) findViewById(R.id.order_details_boxPrice_lin);
		packPriceLin = (LinearLayout) findViewById(R.id.order_details_packPrice_lin);
		dPriceLin = (LinearLayout) findViewById(R.id.order_details_dPrice_lin);
		peisong = (Button) findViewById(R.id.order_details_peisong_btn);
		waitDialog = new WaitDialog(this);
		// Both lists are emptied before the reload so items from a previous intent are not shown
		// or printed twice.
		menuList.clear();
		activeInfoList.clear();
		detailMenuAdapter = new OrderDetailMenuAdapter(this);
		activeInfoAdapter = new OrderDetailActiveAdapter(this);
		menuListView.setDivider(null);
		activeInfoListView.setDivider(null);
		// getExtras returns null when the intent has no extras; the reads below then throw, and
		// the caller's catch routes to BootActivity.
		Bundle extras = getIntent().getExtras();
		orderId = extras.getString("id");
		if (orderId != null) {
			if (orderinfo != null) {
				orderinfo.setOrderId(orderId);
			}
		}
		type = extras.getString("type");
		receiveState = extras.getString("receiveState");
		// A missing type falls to the failed-order label, which reaches the final branch below and
		// disables both buttons.
		if (type == null) {
			type = "失败订单";
		}
		if (receiveState == null) {
			receiveState = "";
		}

		// The order type decides the buttons: the two delivering labels enable only cancel, the
		// urge and new labels enable both, and every other label enables neither. loaddata may
		// still change rightbtn once the reply arrives.
		if (type.equals("货到付款配送中") || type.equals("在线支付配送中")) {
			leftbtn = true;
			rightbtn = false;
			rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
		} else if (type.equals("催单") || type.equals("新订单")) {
			leftbtn = true;
			rightbtn = true;

		} else {
			leftbtn = false;
			rightbtn = false;
			rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
			leftBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
		}

		// Listeners are attached before the request starts, so the flags set above govern clicks
		// made while the order is still loading.
		initLinstener();
		loaddata();
	}

	private void initLinstener() {
		mobile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				call(mobiles);
			}
		});

		telimageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				call(mobiles);
			}
		});

		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		leftBTn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The confirmation cannot be dismissed by touching outside or by back, so only yes
				// or no closes it. Yes sends action "0" and hides the delivery button at once,
				// before the server replies.
				if (leftbtn) {
					AlertDialog dialog = new AlertDialog.Builder(
							OrderSuperMarketDetailsActivity.this)
							.setMessage("确认取消该订单吗?")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											changeStatus("0");
											peisong.setVisibility(View.GONE);
										}
									}).setNegativeButton("否", null).show();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
				}
			}
		});

		rightBTn.setOnClickListener(this);

		copyBTn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Builds a handler on the current looper and posts message 1, so the Bluetooth
				// print runs in a later pass of the UI loop rather than inside the click.
				// removeMessages only affects this fresh handler.
				Looper looper = Looper.myLooper();
				MyHandler mHandler = new MyHandler(looper);
				mHandler.removeMessages(0);
				Message m = mHandler.obtainMessage(1);
				mHandler.sendMessage(m);

			}
		});

		peisong.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The dialog is kept in a field so its own callback can dismiss it; choosing a
				// time stores it in takeMealTime and then posts the delivery request.
				oneTimeSelectorDialog = new TimeDialog(
						OrderSuperMarketDetailsActivity.this);
				oneTimeSelectorDialog.showDialogForTiems();
				oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

					@Override
					public void getString(String times) {
						takeMealTime = times;
						oneTimeSelectorDialog.dismiss();
						peisong();

					}

				});

			}
		});
	}

	/**
	 * Handles only what == 1, the Bluetooth print. It needs Bluetooth to be on, a saved address
	 * and a successful connect, and then prints orderinfo and menuList. Each failed step shows its
	 * own toast, and other message codes are ignored.
	 */
	private class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			try {
				switch (what) {
				case 1:
					try {
						if (!BluetoothService.isOpen()) {
							Toast.makeText(
									OrderSuperMarketDetailsActivity.this,
									"蓝牙没打开OrderSuper", Toast.LENGTH_LONG).show();
						} else {
							if (getDeviceAddress() != null) { //直接连接蓝牙
								boolean flag = PrintDataService
										.connect();
								if (!flag) {
									Toast.makeText(
											OrderSuperMarketDetailsActivity.this,
											"连接失败", 200).show();
								} else {
									Tools.printBillMsg(orderinfo, menuList,
											false);
								}
							} else {
								Toast.makeText(
										OrderSuperMarketDetailsActivity.this,
										"请设置打印机", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(OrderSuperMarketDetailsActivity.this,
								"连接错误,请重启应用", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(OrderSuperMarketDetailsActivity.this,
						"连接失败,请重新连接", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 派送
	private void peisong() {
		try {
			RequestParams params = new RequestParams();
			waitDialog.show();
			// The data field is a single-quoted JSON-like string; for example, order "A1" and time
			// "12:30" give {'orderId':'A1','takeMealTime':'12:30'}.
			params.put("data", "{'orderId':'" + orderId + "','takeMealTime':'"
					+ takeMealTime + "'}");

			mClient.post("http://api.example/zPartnerOrderCenter/5102", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String json = new String(arg2);
							Log.d("zzz", "结果" + json);
							JSONObject all;
							try {
								all = new JSONObject(json);
								String result = all.optString("result");
								String error = all.optString("error");
								// A result of "2200" hides the delivery button and raises
								// AppHolder.replase; any other result shows the button again and
								// toasts the server's error text.
								if (result.equals("2200") || result == "2200") {
									peisong.setVisibility(View.GONE);
									AppHolder.replase = true;
									waitDialog.dismiss();
								} else {
									peisong.setVisibility(View.VISIBLE);
									waitDialog.dismiss();
									Toast.makeText(
											getApplicationContext(),
											error, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								waitDialog.dismiss();
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							waitDialog.dismiss();
							peisong.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(),
									"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});

		} catch (Exception e) {
			// Catches only exceptions thrown while the request is being set up; exceptions inside
			// the callbacks are handled there.
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Entry point of the GpService print path. With no adapter it toasts; with Bluetooth off it
	 * starts the system enable request with request code 0. An address shorter than 15 characters
	 * counts as no printer set, and the one flag lets only one print start until a status check or
	 * sendReceipt resets it.
	 */
	private void copyOK() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(),
					"本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
		} else {
			// 如果本地蓝牙没有开启，则开启
			if (!mBluetoothAdapter.isEnabled()) {
				Intent mIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(mIntent, 0);
			} else {
				if (priaddress.length() < 15) {
					Toast.makeText(getApplicationContext(), "请先设置打印机",
							Toast.LENGTH_SHORT).show();
				} else {
					if (one) {
						one = false;
						mHandler.handleMessage(null);
					}
				}
			}
		}
	}

	/**
	 * Starts the print service and then blocks the calling thread for one second.
	 */
	private void startService() {
		Intent i = new Intent(this, GpPrintService.class);
		startService(i);

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void loaddata() {
		try {
			RequestParams params = new RequestParams();
			waitDialog.show();
			// Only the order id is sent, as {'orderId':'A1'} for order "A1".
			params.put("data", "{'orderId':'" + orderId + "'}");
			mClient.post("http://api.example/partnerOrderCenter/2202",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {

							String json = new String(arg2);
							Log.d("zzz", "结果" + json);
							try {
								JSONObject all = new JSONObject(json);
								String result = all.optString("result");
								String error = all.optString("error");
								// On "2200" the whole screen and orderinfo are filled from the
								// reply; any other result only toasts the server's error.
								if (result.equals("2200") || result == "2200") {
									orderNum.setText(all.optString("orderNum"));
									orderinfo.setOrderNo(all
											.optString("orderNum"));
									orderinfo.setPayTime(all
											.optString("payTime"));
									// A blank payTime falls back to createTime; for example,
									// payTime "" and createTime "10:05" show "10:05". The printed
									// receipt always uses createTime.
									if (all.optString("payTime").trim()
											.equals("")) {
										createTime.setText(all
												.optString("createTime"));
									} else {
										createTime.setText(all
												.optString("payTime"));
									}
									orderinfo.setCreateTime(all
											.optString("createTime"));

									address.setText(all.optString("address"));
									orderinfo
											.setAddress(all.optString("address"));
									mobile.setText(all.optString("mobile"));
									orderinfo.setMobile(all.optString("mobile"));
									mobiles = all.optString("mobile");
									userName.setText(all.optString("userName"));
									orderinfo.setUserName(all
											.optString("userName"));
									settleTypes = all.optString("settleType");
									remark.setText(all.optString("remark"));
									orderinfo.setRemark(all.optString("remark"));
									String stime = all.optString("serviceTime");
									serviceTime.setText(stime);
									orderinfo.setServiceTime(stime);

									// A boxPrice of 3.5 formats to "3.50" and shows its row, while
									// 0 formats to "0.00" and leaves the row as laid out; pack and
									// delivery fees below follow the same rule.
									boxPrice = String.format("%.2f",
											all.optDouble("boxPrice"));
									orderinfo.setBoxPrice(all
											.optDouble("boxPrice"));
									forceOrder = all.optString("forceOrder");
									if (!boxPrice.equals("0.00")
											&& !boxPrice.equals("")) {

										boxPriceView.setText(boxPrice);
										boxPriceLin.setVisibility(View.VISIBLE);

									}

									packPrice = String.format("%.2f",
											all.optDouble("packPrice"));
									orderinfo
											.setPackPrice(all
													.optDouble("packPrice"));
									String dPrice = String.format("%.2f",
											all.optDouble("dPrice"));
									if (!packPrice.equals("0.00")
											&& !packPrice.equals("")) {
										packPriceView.setText(packPrice);
										packPriceLin
												.setVisibility(View.VISIBLE);
									}
									if (!dPrice.equals("0.00")
											&& !dPrice.equals("")) {
										dPriceView.setText(dPrice);
										dPriceLin.setVisibility(View.VISIBLE);
									}
									orderinfo.setdPrice(all.optDouble("dPrice"));

									String send = String.format("%.2f",
											all.optDouble("totalPrice"));
									orderinfo.setTotalPrice(all
											.optDouble("totalPrice"));
									orderinfo.setCostPrice(all.optString("costPrice"));
									orderinfo.setDelivery(all.optString("delivery"));
									// settleType "1" shows the online-paid label and, for
									// totalPrice 25, "已支付25.00元". Any other value shows cash on
									// delivery with the unpaid wording.
									if (all.optString("settleType") != null
											&& all.optString("settleType")
													.equals("1")) {
										settleType.setText("在线支付");
										totalPrice.setText("已支付" + send + "元");
										orderinfo.setSettleType("在线支付");
									} else {
										settleType.setText("餐到付款");
										totalPrice.setText("未支付" + send + "元");
										orderinfo.setSettleType("餐到付款");
									}

									// orderStatus "1" marks the order as processed and disables
									// the accept button; the forceOrder checks after this block
									// can re-enable it.
									orderStatus = all.optString("orderStatus");
									if (orderStatus != null
											&& orderStatus.equals("1")) {
										rightbtn = false;
										rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
										orderStatusTV.setText("订单已处理");
									} else {
										orderStatusTV.setText("订单未处理");
									}
									orderinfo.setReceiveState(all
											.optString("receiveState"));
									receiveState = all.optString("receiveState");
									// The delivery button appears only when delivery is "1", the
									// type is one of the two delivering labels and receiveState is
									// blank.
									if (orderinfo.getDelivery().equals("1")) {
										if (type.equals("货到付款配送中") || type.equals("在线支付配送中")) {
											if (receiveState.trim()
													.equals("")) {
												peisong.setVisibility(View.VISIBLE);
											} else {
												peisong.setVisibility(View.GONE);
											}
										} else {
											peisong.setVisibility(View.GONE);
										}
									} else {
										peisong.setVisibility(View.GONE);
									}

									//收货人，收货人电话
									if(!all.optString("receiveName").trim().equals("") && !all.optString("receiveMobile").trim().equals("")){
										receiveNameLin.setVisibility(View.VISIBLE);
										receiveNameView.setText(all.optString("receiveName"));
										receivePhoneView.setText(all.optString("receiveMobile"));
									}else{
										receiveNameLin.setVisibility(View.GONE);
									}
								
									// 快递公司 deliveryName
									deliveryName.setText(all
											.optString("deliveryName"));
									orderinfo.setDeliveryName(all
											.optString("deliveryName"));
									// 满减优惠
									JSONArray manjian = (JSONArray) all
											.opt("activeInfo");
									if (manjian != null && manjian.length() > 0) {
										for (int i = 0; i < manjian.length(); i++) {
											activeInfo = new ActiveInfo();
											JSONObject jo = (JSONObject) manjian
													.get(i);
											activeInfo.setActiveName(jo
													.optString("activeName"));
											activeInfo.setActivePrice(jo
													.optDouble("activePrice")
													+ "");
											if (jo.optDouble("activePrice") > 0) {
												activeInfoList.add(activeInfo);
											}
										}
										activeInfoAdapter
												.setData(activeInfoList);
										activeInfoListView
												.setAdapter(activeInfoAdapter);
									}

									// Each entry becomes one MenuInfo appended to menuList, using
									// title as the name, count as the quantity, plus week and
									// date; the list is then handed to the adapter.
									JSONArray ja = (JSONArray) all
											.opt("menuInfo");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = (JSONObject) ja.get(i);
										menuInfo = new MenuInfo();
										if (jo.optString("title") != null) {
											menuInfo.setDishName(jo
													.optString("title"));
										}
										if (jo.optString("price") != null) {
											menuInfo.setDishPrice(jo
													.optDouble("menuCount"));
										}
										if (jo.optString("yprice") != null) {
											menuInfo.setDishYPrice(jo
													.optDouble("menuCount"));
										}
										if (jo.optString("num") != null) {
											menuInfo.setDishNum(jo
													.optString("count"));
										}
										if (jo.optString("week") != null) {
											menuInfo.setDishWeek(jo
													.optString("week"));
										}
										if (jo.optString("date") != null) {
											menuInfo.setDishDate(jo
													.optString("date"));
										}
										menuList.add(menuInfo);
									}
									detailMenuAdapter.setData(menuList);
									menuListView.setAdapter(detailMenuAdapter);

									waitDialog.dismiss();
								} else {
									waitDialog.dismiss();
									Toast.makeText(
											getApplicationContext(),
											error, Toast.LENGTH_SHORT).show();
								}
								// Runs after either branch. forceOrder "1" with orderStatus "1"
								// re-enables the right button with the force-accept text, which
								// sends the next click down the forceChangeStatus path in onClick,
								// and hides delivery. forceOrder "2" or "0" re-enables it even
								// after orderStatus "1" disabled it.
								if (forceOrder.equals("1")
										&& orderStatus.equals("1")) {
									rightbtn = true;
									rightBTn.setText("确认接单");
									rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn_normal);
									peisong.setVisibility(View.GONE);
								}
								if (forceOrder.equals("2")
										|| forceOrder.equals("0")) {
									rightbtn = true;
								}
							} catch (Exception e) {
								waitDialog.dismiss();
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});

		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * action is inserted without quotes: "0" comes from the cancel confirmation and "1" from
	 * accepting, so order "A1" paid online gives {'orderId':'A1','settleType':'1','action':1}.
	 */
	private void changeStatus(final String action) {
		try {
			RequestParams params = new RequestParams();
			waitDialog.show();
			params.put("data", "{'orderId':'" + orderId + "','settleType':'"
					+ settleTypes + "','action':" + action + "}");
			mClient.post("http://api.example/partnerOrderCenter/2203",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {

							String json = new String(arg2);
							JSONObject all;
							try {
								all = new JSONObject(json);
								String result = all.optString("result");
								String error = all.optString("error");
								// On success AppHolder.statu takes the server's orderState, except
								// that a failed order paid online ("1") is recorded with the
								// refunding label instead.
								if (result.equals("2200") || result == "2200") {
									if (all.optString("orderState").equals(
											"失败订单")
											&& settleTypes.equals("1")) {
										AppHolder.statu = "退款中";
									} else {
										AppHolder.statu = all
												.optString("orderState");
									}
									// Cancelling disables both buttons; accepting disables only
									// the right one.
									if (action.equals("0")) {
										leftbtn = false;
										rightbtn = false;
										rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
										leftBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
									} else {
										rightbtn = false;
										rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
									}
									waitDialog.dismiss();
								} else {
									waitDialog.dismiss();
									Toast.makeText(
											getApplicationContext(),
											error, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								waitDialog.dismiss();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});

		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in and places no call; if no
	 * activity can start, the user is sent to BootActivity.
	 */
	private void call(String phoneNum) {
		try {
			Intent mintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phoneNum));
			startActivity(mintent);
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Only request code 1 is handled here: a refusal toasts and closes this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); // 请求开启蓝牙

		if (requestCode == 1) {
			// 若用户选择开启
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(OrderSuperMarketDetailsActivity.this, "蓝牙已经开启",
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(OrderSuperMarketDetailsActivity.this, "不允许蓝牙开启",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	// 绑定打印服务
	private void connection() {
		try {
			conn = new PrinterServiceConnection();
			Intent intent = new Intent("com.gprinter.aidl.GpPrintService");
			bindService(intent, conn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the AIDL proxy when bound and clears it on disconnect; every GpService call in this
	 * class goes through that field.
	 */
	class PrinterServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mGpService = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mGpService = GpService.Stub.asInterface(service);
		}

	}

	/**
	 * Called directly rather than through the queue, so it runs at once on the caller's thread. A
	 * connect status of 0 for printer 0 takes the open-port branch; any other status runs the
	 * status check pagenum times, and each check that sees a ready printer sends one receipt.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int opend;
			try {
				opend = mGpService.getPrinterConnectStatus(0);
				if (opend == 0) {
					opHandler.handleMessage(null);
				} else {
					one = false;
				
					for (int i = 0; i < pagenum; i++) {
						cheack.handleMessage(null);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler opHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Opens printer 0 on the configured address; no print follows from here.
				mGpService.openPort(0, 4, priaddress, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler cheack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				cheack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler send = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				sendReceipt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The only action the status receiver reacts to.
	 */
	public static final String ACTION_CONNECT_STATUS = "action.connect.status";

	/**
	 * Reads "connect.status", defaulting to 0. Status 2 blocks new prints, 0 allows them again and
	 * toasts that the printer is not connected, and 4 or 5 run a status check, which prints when
	 * the printer is ready. printer.id is read but not used.
	 */
	private BroadcastReceiver PrinterStatusBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_CONNECT_STATUS.equals(action)) {
				int type = intent.getIntExtra("connect.status", 0);
				intent.getIntExtra("printer.id", 0);

				if (type == 2) {

					one = false;

				} else if (type == 0) {
					one = true;
					Toast.makeText(getApplicationContext(), "打印机未连接",
							Toast.LENGTH_SHORT).show();
				} else if (type == 5) {
					cheack();
				} else if (type == 4) {
					cheack();
				}
			}
		}
	};

	// 注冊廣播
	private void registerBroadcast() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CONNECT_STATUS);
		registerReceiver(PrinterStatusBroadcastReceiver, filter);
	}

	/**
	 * Blocks new prints, then queries printer status with a 500 timeout. Status 0 sends the
	 * receipt. Otherwise the bits are tested in the order 1, 2, 4, 8, 0x10 and only the first set
	 * bit is reported (offline, out of paper, cover open, error, timeout) and unblocks printing.
	 * For example, status 6 reports only out of paper, and a status with none of these bits
	 * reports nothing and leaves printing blocked.
	 */
	private void cheack() {
		try {
			one = false;
			int status = mGpService.queryPrinterStatus(mPrinterIndex, 500);
			String str;
			if (status == 0) {
				send.handleMessage(null);
			} else {
				if ((byte) (status & 1) > 0) {

					str = "打印机脱机";
					one = true;
					Toast.makeText(getApplicationContext(), str,
							Toast.LENGTH_SHORT).show();
				} else if ((byte) (status & 2) > 0) {
					str = "打印机缺纸";
					one = true;
					Toast.makeText(getApplicationContext(), str,
							Toast.LENGTH_SHORT).show();
				} else if ((byte) (status & 4) > 0) {

					str = "打印机开盖";
					one = true;
					Toast.makeText(getApplicationContext(), str,
							Toast.LENGTH_SHORT).show();
				} else if ((byte) (status & 8) > 0) {

					str = "打印机出错";
					one = true;
					Toast.makeText(getApplicationContext(), str,
							Toast.LENGTH_SHORT).show();
				} else if ((byte) (status & 0x10) > 0) {

					str = "打印机连接超时";
					one = true;
					Toast.makeText(getApplicationContext(), str,
							Toast.LENGTH_SHORT).show();
				}

			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the whole receipt as one ESC/POS command list: header, order number and time, items,
	 * fees, discounts, total, remark, delivery details and footer, then feeds 8 lines. It converts
	 * the list to primitive bytes and Base64, sends it as a string, and unblocks printing once the
	 * service returns a code.
	 */
	void sendReceipt() {

		EscCommand esc = new EscCommand();
		// The first two mode flags are switched on for the header and cleared again just below;
		// the same pattern bolds the item block, the remark and the phone and address lines.
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.ON, ENABLE.ON,
				ENABLE.OFF, ENABLE.OFF);
		esc.addSelectJustification(JUSTIFICATION.CENTER);// 设置打印居中
		esc.addText("***********示例外卖************\n\n"); // 打印文字
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText(businessName + "\n"); // 打印文字
		esc.addText("-----------------------------\n"); // 打印文字
		// 订单号
		esc.addSelectJustification(JUSTIFICATION.LEFT);// 设置打印居左
		esc.addText("订单编号：" + orderinfo.getOrderNo() + "\n"); // 打印文字
		esc.addText("-----------------------------\n"); // 打印文字
		esc.addText("下单时间：" + orderinfo.getCreateTime() + "\n"); // 打印文字
		esc.addText("-----------------------------\n"); // 打印文字
		// 商品信息
		esc.addText("商品名称           数量    小计\n\n"); // 打印文字
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.OFF, ENABLE.OFF);
		for (int i = 0; i < menuList.size(); i++) {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo = menuList.get(i);
			// Names are measured with all whitespace removed. A 2-character name gets j = 7 down
			// to 0, eight rounds, so 16 spaces of padding; a 9-character name prints as is; longer
			// names print their first 9 characters with quantity and price, then the rest below.
			if (menuInfo.getDishName().replaceAll("\\s*", "").length() < 9) {
				String name = menuInfo.getDishName().replaceAll("\\s*", "");
				for (int j = 9 - name.length(); j >= 0; j--) {
					name = name + "  ";
				}

				esc.addText(name + "x" + menuInfo.getDishNum() + "     "
						+ menuInfo.getDishPrice() + "\n"); // 打印文字
			} else if (menuInfo.getDishName().replaceAll("\\s*", "").length() == 9) {
				esc.addText(menuInfo.getDishName().replaceAll("\\s*", "") + "x"
						+ menuInfo.getDishNum() + "     "
						+ menuInfo.getDishPrice() + "\n"); // 打印文字
			} else {
				String name = menuInfo.getDishName().replaceAll("\\s*", "");
				esc.addText(name.substring(0, 9) + "  x"
						+ menuInfo.getDishNum() + "     "
						+ menuInfo.getDishPrice() + "\n"); // 打印文字
				// For a 20-character name, the remainder of 11 prints 9 characters in the loop,
				// which leaves 2; since 2 is between 1 and 9, the next check prints them too.
				String secondname = name.substring(9, name.length());
				if (secondname.replaceAll("\\s*", "").length() >= 9) {
					do {
						esc.addText(secondname.substring(0, 9) + "\n"); // 打印文字
						secondname = secondname.substring(9, secondname.length());
					} while (secondname.length() > 9);
				}

				if (secondname.replaceAll("\\s*", "").length() < 9
						&& secondname.replaceAll("\\s*", "").length() > 1) {
					esc.addText(secondname + "\n"); // 打印文字
				}

			}
			// A blank line separates items.
			esc.addText("\n");
		}
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		// Each fee line appears only when that fee is positive, and the separator below appears
		// when there is any item or fee.
		if (orderinfo.getBoxPrice() > 0) {
			esc.addText("餐盒费:                    " + orderinfo.getBoxPrice()
					+ "\n"); // 打印文字
		}

		if (orderinfo.getdPrice() > 0) {
			esc.addText("配送费:                    " + orderinfo.getdPrice()
					+ "\n"); // 打印文字
		}

		if (orderinfo.getPackPrice() > 0) {
			esc.addText("打包费:                    " + orderinfo.getPackPrice()
					+ "\n"); // 打印文字
		}
		if (menuList.size() > 0 || orderinfo.getBoxPrice() > 0
				|| orderinfo.getdPrice() > 0 || orderinfo.getPackPrice() > 0) {

			esc.addText("-------------------------------\n"); // 打印文字
		}

		for (int i = 0; i < activeInfoList.size(); i++) {
			ActiveInfo activeInfo = new ActiveInfo();
			activeInfo = activeInfoList.get(i);
			esc.addText(activeInfo.getActiveName() + "             -"
					+ activeInfo.getActivePrice() + "\n"); // 打印文字
		}
		if (activeInfoList.size() > 0) {
			esc.addText("-------------------------------\n"); // 打印文字
		}

		esc.addText("合计             " + orderinfo.getTotalPrice() + "元"
				+ "\n"); // 打印文字

		// 备注
		if (orderinfo.getRemark().length() > 1) {
			esc.addText("-------------------------------\n"); // 打印文字
			esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.ON,
					ENABLE.ON, ENABLE.OFF, ENABLE.OFF);
			esc.addText("备注：" + orderinfo.getRemark() + "\n"); // 打印文字
			esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.OFF,
					ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
		}
		esc.addText("-------------------------------\n"); // 打印文字
		// 收货信息
		esc.addSelectJustification(JUSTIFICATION.LEFT);// 设置打印居左
		esc.addText("送货时间：" + orderinfo.getServiceTime() + "\n"); // 打印文字
		esc.addText("姓名：" + orderinfo.getUserName() + "\n"); // 打印文字
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.ON, ENABLE.ON,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("电话：" + orderinfo.getMobile() + "\n"); // 打印文字
		esc.addText("地址：" + orderinfo.getAddress() + "\n"); // 打印文字
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("-------------------------------\n"); // 打印文字
		esc.addSelectJustification(JUSTIFICATION.CENTER);// 设置打印居中
		// Closes with the payment label that loaddata stored, online or cash on delivery.
		esc.addText("****" + orderinfo.getSettleType() + "订单****\n\n"); // 打印文字
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.ON, ENABLE.ON,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("***********示例外卖 *********\n"); // 打印文字
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		// 打印并走纸8行
		esc.addPrintAndFeedLines((byte) 8);

		// 发送数据
		Vector<Byte> datas = esc.getCommand();

		// The command is a Vector of boxed bytes; ArrayUtils unboxes it so Base64 can encode it
		// for the string-based AIDL call.
		Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
		String str = Base64.encodeToString(ArrayUtils.toPrimitive(Bytes), Base64.DEFAULT);

		int rel;
		try {
			rel = mGpService.sendEscCommand(mPrinterIndex, str);
			// The returned int is used as an index into the ERROR_CODE constants, and any code
			// other than SUCCESS is shown as its error text.
			GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
			if (r != GpCom.ERROR_CODE.SUCCESS) {
				Toast.makeText(getApplicationContext(), GpCom.getErrorText(r),
						Toast.LENGTH_SHORT).show();
			}

			one = true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	// 配送
	private void company() {
		try {
			RequestParams params = new RequestParams();
			waitDialog.show();
			params.put("data", "{orderId:'" + orderId + "','companyName':'"
					+ expressname + "','expressNo':'" + expressorder
					+ "','arriveTime':'" + expressdate + "'}");

			mClient.post("http://api.example/partnerOrderCenter/2204",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String json = new String(arg2);
							JSONObject all;
							try {
								all = new JSONObject(json);
								String result = all.optString("result");
								String error = all.optString("error");
								if (result.equals("2200") || result == "2200") {
									rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
									rightbtn = false;
									Toast.makeText(
											OrderSuperMarketDetailsActivity.this,
											"提交成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(
											OrderSuperMarketDetailsActivity.this,
											error, Toast.LENGTH_LONG).show();
								}
								waitDialog.dismiss();
							} catch (Exception e) {
								waitDialog.dismiss();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});

		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Returns the saved Bluetooth printer address, or null when none was stored.
	 */
	private String getDeviceAddress() {
		return (null != deviceAddress ? deviceAddress : null);
	}

	/**
	 * Held in a field so its own time callback can dismiss it.
	 */
	TimeDialog oneTimeSelectorDialog;

	@Override
	public void onClick(View v) {
		// The right button's current text picks the path: the plain accept text runs the normal
		// accept, and the force-accept text that loaddata can set runs forceChangeStatus.
		switch (v.getId()) {
		case R.id.order_details_right_btn:
			if (rightBTn.getText().equals("接单")) {
				if (rightbtn) {
					// With receiveAutoSend "0", a delivery-type order ("1") shows the delivery
					// button and disables accept; any other order asks whether to use a courier.
					// With any other setting the delivery button is hidden.
					if(receiveAutoSend.trim().equals("0")){
						if (orderinfo.getDelivery().equals("1")) {
							peisong.setVisibility(View.VISIBLE);
							rightbtn = false;
							rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						} else {
							peisong.setVisibility(View.GONE);
							AlertDialog dialog = new AlertDialog.Builder(
									OrderSuperMarketDetailsActivity.this).setMessage("是否选择快递")
									.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialogInterface, int i) {
													// 填写快递信息

													View textEntryView = LayoutInflater.from(OrderSuperMarketDetailsActivity.this).inflate(R.layout.dialog_orderdc, null);
													final AlertDialog.Builder builder = new AlertDialog.Builder(OrderSuperMarketDetailsActivity.this);
													builder.setView(textEntryView);
													final AlertDialog dlg = builder.create();
													dlg.setView(textEntryView, 0, 0, 0, 0);
													dlg.show();
													WindowManager.LayoutParams lp = dlg
															.getWindow().getAttributes();
													lp.height = LayoutParams.WRAP_CONTENT;
													lp.width = LayoutParams.MATCH_PARENT;
													dlg.getWindow().setAttributes(lp);
													dlg.setCanceledOnTouchOutside(true);

													Name = (EditText) textEntryView.findViewById(R.id.etName);
													Order = (EditText) textEntryView.findViewById(R.id.etOrder);
													date = (EditText) textEntryView.findViewById(R.id.etTime);

													Button leftBT = (Button) textEntryView.findViewById(R.id.leftBT);
													Button rightBT = (Button) textEntryView.findViewById(R.id.rightBT);

													leftBT.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															dlg.dismiss();
														}
													});

													// The date field opens a time picker on click and on
													// focus change, and the picker writes the chosen
													// time into the field.
													date.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															final TimePickerFragment tm = new TimePickerFragment(OrderSuperMarketDetailsActivity.this);
															tm.showDialogForTiems();
															tm.setLinstener(new OnGetTimesListener() {

																@Override
																public void getString(String time) {
																	date.setText(time);
																	tm.dismiss();
																}
															});
														}
													});

													date.setOnFocusChangeListener(new OnFocusChangeListener() {

														@Override
														public void onFocusChange(View v, boolean hasFocus) {
															final TimePickerFragment tm = new TimePickerFragment(OrderSuperMarketDetailsActivity.this);
															tm.showDialogForTiems();
															tm.setLinstener(new OnGetTimesListener() {

																@Override
																public void getString(String time) {
																	date.setText(time);
																	tm.dismiss();
																}
															});

														}
													});

													rightBT.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {

															expressname = Name.getText().toString().trim();
															expressorder = Order.getText().toString().trim();
															expressdate = date.getText().toString().trim();
															// Company name and tracking number must be
															// non-empty, but the date may be blank; the dialog
															// closes only after company() has been called.
															if (!expressname.equals("")
																	&& expressname != ""
																	&& !expressorder.equals("")
																	&& expressorder != "") {

																company();
																dlg.dismiss();
															} else {
																Toast.makeText(OrderSuperMarketDetailsActivity.this,
																		"数据不能为空",
																		Toast.LENGTH_LONG).show();
															}
														}
													});
												}
											}).setNegativeButton("否", null).show();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
						}
					}else{
						peisong.setVisibility(View.GONE);
					}
					// The accept request is sent at once, without waiting for the courier dialog
					// to be answered.
					changeStatus("1");
				}
			} else {
				if (rightBTn.getText().equals("确认接单")) {
					if (rightbtn) {
						if(receiveAutoSend.trim().equals("0")){
							if (orderinfo.getDelivery().equals("1")) {
								peisong.setVisibility(View.VISIBLE);
							} else {
								peisong.setVisibility(View.GONE);
							}
						}else{
							peisong.setVisibility(View.GONE);
						}
						// With open set to "1", force-accepting also starts a GpService print
						// through copyOK before the request is sent.
						if (open.equals("1")) {
							copyOK();
						}
						forceChangeStatus();
					}
				}
			}
			break;
		}

	}

	/**
	 * Force-accepts the order; unlike the other requests here, it treats result "2000" as success.
	 * It has no try block, so setup exceptions reach onClick, and the wait dialog is dismissed
	 * again after either outcome.
	 */
	private void forceChangeStatus() {
		RequestParams params = new RequestParams();
		waitDialog.show();
		params.put("data", "{'orderId':'" + orderId + "'}");
		mClient.post("http://api.example/partnerHome/2003",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String json = new String(arg2);
						JSONObject all;
						try {
							all = new JSONObject(json);
							String result = all.optString("result");
							String error = all.optString("error");
							if (result.equals("2000")) {

								Toast.makeText(
										OrderSuperMarketDetailsActivity.this,
										"已确认接单", Toast.LENGTH_SHORT).show();

								rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
								rightbtn = false;

								waitDialog.dismiss();

							} else {
								waitDialog.dismiss();
								Toast.makeText(
										getApplicationContext(), error,
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							waitDialog.dismiss();
						}
						waitDialog.dismiss();

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

}
