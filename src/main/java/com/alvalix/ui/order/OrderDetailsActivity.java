/*
 * Shows one takeout order fetched from the order service, and lets the merchant cancel it, accept
 * or force-confirm it, pick a delivery time, dial the customer and print a receipt over Bluetooth.
 * onCreate and onNewIntent both run initView, which binds views, reads the intent extras and sets
 * the leftbtn/rightbtn flags from the order type. initView then wires the listeners and calls
 * loaddata, which fills the views, the shared OrderInfo and the menu and promotion lists. The two
 * flags gate every click action, and orderinfo plus menuList are what the copy button prints. A
 * separate path binds a GP printer service and reacts to its status broadcasts through cheack.
 */
package com.alvalix.ui.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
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
import java.util.List;
import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each network call shows waitDialog, posts a "data" form field holding a hand-built JSON string,
 * and dismisses the dialog in both callbacks.
 */
public class OrderDetailsActivity extends Activity implements OnClickListener {
	/**
	 * One shared async client serves every request on this screen; responses arrive on the main
	 * thread, so the callbacks update views directly.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private String orderId;
	private String businessName;
	private String type;
	/**
	 * Filled by loaddata and passed to the receipt printer, so it must be loaded before the copy
	 * button is used.
	 */
	private List<MenuInfo> menuList = new ArrayList<MenuInfo>();
	/**
	 * Holds only promotion rows whose price is above zero; initView clears both lists so a reload
	 * does not append duplicates.
	 */
	private List<ActiveInfo> activeInfoList = new ArrayList<ActiveInfo>();
	private ImageView telimageView;
	private Button leftBTn;
	private Button rightBTn;
	private Button copyBTn;
	private Button peisong;
	private ImageView imageView; 
	private OrderDetailsListView menuListView;
	private OrderDetailsListView activeInfoListView;
	private OrderDetailMenuAdapter detailMenuAdapter;
	private OrderDetailActiveAdapter activeInfoAdapter;
	private TextView orderNum; 
	private TextView createTime; 
	private TextView address;
	private TextView mobile;
	private TextView userName; 
	private TextView settleType; 
	private TextView orderStatusTV; 
	private TextView totalPrice; 
	private TextView remark;
	private TextView boxPriceView;
	private TextView packPriceView;
	private TextView receiveNameView;
	private LinearLayout receiveNameLin;
	private LinearLayout packPriceLin;
	private LinearLayout boxPriceLin;
	private TextView serviceTime;
	private TextView receivePhoneView;
	private TextView dPriceView;
	private LinearLayout dPriceLin;
	private TextView deliveryName;

    private String blueAddress;
	/**
	 * Click gates: the left (cancel) button acts only while leftbtn is true, and the right
	 * (accept) button only while rightbtn is true; changeStatus and forceChangeStatus set them
	 * back to false after success.
	 */
	private boolean leftbtn =  false;
	private boolean rightbtn  =  false;
	
	/**
	 * Scratch objects reused while parsing each response row; every list entry is a fresh instance
	 * because each loop pass assigns a new one.
	 */
	private ActiveInfo activeInfo;
	private MenuInfo menuInfo;
	private WaitDialog waitDialog;
	private String settleTypes;
	private String orderStatus;
	
	public static final String ACTION_CONNECT_STATUS = "action.connect.status";
	TimeDialog oneTimeSelectorDialog;
	private String takeMealTime;
	private String forceOrder;
	/**
	 * Receives every field loaddata parses and is the sole order source for Tools.printBillMsg;
	 * its delivery flag also decides the delivery button in onClick.
	 */
	private OrderInfo orderinfo;
	private String receiveState;
	private String mobiles;
	private String copyState;
	private String copyNum;
	private String receiveAutoSend;
	private Timer mTimer;
	
	
	/**
	 * Set only by PrinterServiceConnection, so opHandler and cheack work only after the service
	 * has connected.
	 */
	private GpService mGpService = null;
	private PrinterServiceConnection conn = null;
	
	
	private int mPrinterIndex = 0;
	/**
	 * Cleared at the start of each status query and set again when the printer reports not
	 * connected or any error bit.
	 */
	private boolean one = true;
	private String open = "0";
	private String priname="";
	
	/**
	 * Port address passed to openPort; it keeps its empty initial value unless assigned elsewhere.
	 */
	private String priaddress="";
	private int pagenum = 1;
	private TextView peopleNum;
	private boolean resaveSuccess=true;
	private TextView deliver_address;
	private TextView deliver_time;
	private Context context=null;
	PrintDataService printDataService;
	/**
	 * Any message opens printer port 0 at priaddress, which requires mGpService to be bound first.
	 */
	@SuppressLint("HandlerLeak")
	public Handler opHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			try {
				mGpService.openPort(0, 4, priaddress, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Lets a status query be queued onto the main thread; exceptions from cheack are only logged.
	 */
	@SuppressLint("HandlerLeak")
	public Handler cheack = new Handler() {
		public void handleMessage(Message msg) {
			try {
				cheack();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Receives the "printer ready" hand-off from cheack when the status query returns 0.
	 */
	@SuppressLint("HandlerLeak")
	public Handler send = new Handler() {
		public void handleMessage(Message msg) {
			
		}
		
	};
	
	
	
	/**
	 * Any exception during setup, for example a start intent with no extras making initView throw,
	 * sends the user to BootActivity instead of crashing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
	 
		context=this;
		findViewById(R.id.linear_people_num).setVisibility(View.VISIBLE);
		
		try{
		orderinfo = new OrderInfo();
		// A printing helper is created only when a printer address has been saved in preferences.
		if(getDeviceAddress()!=null){
			printDataService = new PrintDataService(this, getDeviceAddress());
		}
	
		// Runs before receiveAutoSend is read, so loaddata can start while that preference is
		// still unset; onClick reads it only after user input.
		initView();
		receiveAutoSend = getSharedPreferences("User", Context.MODE_PRIVATE).getString("receiveAutoSend", "0");
		
		AppHolder.replase=false;
			 
		}catch(Exception e){
			Intent i = new Intent(this, BootActivity.class);
			startActivity(i);
		}
	} 
	
	/**
	 * Handles re-launch of an existing instance with a new order: the layout is inflated again and
	 * every view reference is rebound.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so initView reads the new order's extras rather than the
		// first one's.
		setIntent(intent);
		setContentView(R.layout.order_details);
		try{
		orderinfo = new OrderInfo();
		if(getDeviceAddress()!=null){
			printDataService = new PrintDataService(this, getDeviceAddress());
		}
		initView();
		}catch(Exception e){
			Intent i = new Intent(this, BootActivity.class);
			startActivity(i);
		}
	}

/**
* 页面初始化
*/
private void initView() {
	// Binds all views, reads the order id, type and receive state from the extras, derives the
	// button flags, then attaches listeners and loads the order; it throws if the intent has no
	// extras.
	deliver_address=(TextView) findViewById(R.id.deliver_address);
	deliver_time=(TextView) findViewById(R.id.deliver_time);
	imageView = (ImageView) findViewById(R.id.order_details_top_left);
	telimageView = (ImageView) findViewById(R.id.order_details_telImg);
	leftBTn = (Button) findViewById(R.id.order_details_left_btn);
	rightBTn = (Button) findViewById(R.id.order_details_right_btn);
	copyBTn = (Button) findViewById(R.id.order_details_copy_btn);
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
	receiveNameLin = (LinearLayout) findViewById(R.id.order_details_receiveName_Lin);
	dPriceView = (TextView) findViewById(R.id.order_details_dPrice);
	deliveryName = (TextView) findViewById(R.id.order_details_deliveryName);
	boxPriceLin = (LinearLayout) findViewById(R.id.order_details_boxPrice_lin);
	packPriceLin = (LinearLayout) findViewById(R.id.order_details_packPrice_lin);
	dPriceLin = (LinearLayout) findViewById(R.id.order_details_dPrice_lin);
	peisong = (Button) findViewById(R.id.order_details_peisong_btn);
	peopleNum = (TextView) findViewById(R.id.order_details_peopleNum);
	// For login type "5" the two delivery labels are replaced with alternate wording.
	if(AppHolder.loginType.equals("5")){
		deliver_address.setText("送货地址:");
		deliver_time.setText("送货时间:");
	}
	
	waitDialog = new WaitDialog(this);
	// Clearing here keeps a second load, such as one from onNewIntent, from stacking rows on the
	// previous order's.
	menuList.clear();
	activeInfoList.clear();
	detailMenuAdapter = new OrderDetailMenuAdapter(this);
	activeInfoAdapter = new OrderDetailActiveAdapter(this);
	menuListView.setDivider(null);
	activeInfoListView.setDivider(null);
	// The "id" extra becomes both the request key and orderinfo's id; a null id is still sent in
	// the request string as the text null.
	Bundle extras = getIntent().getExtras();
	orderId = extras.getString("id");
    if (orderId != null) {
		if (orderinfo != null) {
			orderinfo.setOrderId(orderId);
		}
	}
	type = extras.getString("type");
	receiveState = extras.getString("receiveState");
	
	// A missing type falls back to the failed-order label, which lands in the final else below and
	// disables both buttons.
	if (type == null) {
		type = "失败订单";
	}
	
	if (receiveState == null) {
		receiveState = "";
	}
	   

		// Both in-delivery types allow cancel but not accept; new and reminder orders allow both;
		// every other type disables both and shows the inactive background.
		if (type.equals("货到付款配送中") || type.equals("在线支付配送中")) {
			leftbtn = true;
			rightbtn = false; 
			rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
		} else {
			if (type.equals("催单") || type.equals("新订单")) {
				leftbtn = true;
				rightbtn = true;
			} else {
				leftbtn = false;
				rightbtn = false;
				rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
				leftBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
			}
		}

		// Listeners are attached before loaddata so the buttons respond while the request is
		// pending; their effect still depends on the flags.
		initLinstener();
	loaddata();
}

/**
 * Both the number text and the phone icon dial mobiles, which is null until loaddata succeeds.
 */
private void initLinstener() {
	mobile.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			call(mobiles); 
		}
	});
	telimageView.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) { 
			call(mobiles);
		}

	});
	imageView.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
			
		}
	});
	// Cancel asks for confirmation in a dialog that cannot be dismissed by touching outside or
	// pressing back; on yes it sends action "0" and hides the delivery button at once, before the
	// server replies.
	leftBTn.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (leftbtn) {
				AlertDialog dialog = new AlertDialog.Builder(OrderDetailsActivity.this).setMessage("确认取消该订单吗?").setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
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
	// Posts message 1 to a handler on the current looper, so printing runs on the main thread just
	// after the click returns.
	copyBTn.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {	
			Looper looper = Looper.myLooper();
			MyHandler mHandler = new MyHandler(looper);
			
			mHandler.removeMessages(0);
			
			Message m = mHandler.obtainMessage(1);
			
			mHandler.sendMessage(m);
			
		}
	});

	// Opens a time picker; the picked string becomes takeMealTime and triggers the delivery
	// request only after the dialog reports a value.
	peisong.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			oneTimeSelectorDialog = new TimeDialog(OrderDetailsActivity.this);
			oneTimeSelectorDialog.showDialogForTiems();
			
			oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
				@Override
				public void getString(String str) {
					takeMealTime = str;
					oneTimeSelectorDialog.dismiss();
					peisong();
				}
			});
		}
	});
}



/**
 * Sends the order id and chosen time; success hides the delivery button, while a server error or a
 * network failure shows it again so the user can retry.
 */
private void peisong() {
	try{
		waitDialog.show();
		RequestParams params = new RequestParams();
		// takeMealTime is inserted as given by the picker; the string is single-quoted and built
		// by concatenation.
		params.put("data", "{'orderId':'"+orderId+"','takeMealTime':'"+takeMealTime+"'}");
		mClient.post("http://www.order-service.example/zPartnerOrderCenter/5102", params, new AsyncHttpResponseHandler(){
	
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				waitDialog.dismiss();
				peisong.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				String str = new String(responseBytes);
				Log.d("zzz", "结果"+str);
				try {
					JSONObject object = new JSONObject(str);
					String result =  object.optString("result"); 
					String error = object.optString("error");
					// Only result "2200" counts as success; any other value shows the server's
					// error text.
					if(result.equals("2200")||result=="2200"){
						peisong.setVisibility(View.GONE);
						Log.d("OrderDetailsActivity", "接单并配送_----------->"+receiveAutoSend);
					}else{
						peisong.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				waitDialog.dismiss();
			}
		});
	}catch(Exception e){
		Intent i = new Intent(this, BootActivity.class);
		startActivity(i);
	}
}

/**
 * Starts the GP print service and blocks the calling thread for one second afterwards.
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

/**
 * Fetches the order and copies each field both into its view and into orderinfo; a failed parse is
 * logged and the wait dialog is still dismissed.
 */
private void loaddata() {
	try{
		waitDialog.show();
		RequestParams params = new RequestParams();
		params.put("data", "{'orderId':'"+orderId+"'}");
		mClient.post("http://www.order-service.example/partnerOrderCenter/2202", params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				String str = new String(responseBytes);
				Log.d("zzz", "结果"+str);
				try {
					JSONObject object = new JSONObject(str);
					String result =  object.optString("result"); 
					String error = object.optString("error");
					// On any result other than "2200" nothing is filled in and only the error text
					// is shown.
					if(result.equals("2200")||result=="2200"){ 
						orderNum.setText(object.optString("orderNum"));
						orderinfo.setOrderNo(object.optString("orderNum"));
						
						orderinfo.setPayTime(object.optString("payTime"));
						// The time row shows payTime when present, otherwise createTime; for
						// example an empty or blank payTime displays the creation time.
						if(object.optString("payTime").trim().equals("")){
							createTime.setText(object.optString("createTime"));	
						}else{
							createTime.setText(object.optString("payTime"));
						}
						String num = object.optString("peopleNum");
						orderinfo.setPeopleNum(num);
						peopleNum.setText(num);
						orderinfo.setCreateTime(object.optString("createTime"));
						
						address.setText(object.optString("address"));
						orderinfo.setAddress(object.optString("address"));
						mobile.setText(object.optString("mobile"));
						orderinfo.setMobile(object.optString("mobile"));
						mobiles=object.optString("mobile");
						userName.setText(object.optString("userName"));
						orderinfo.setUserName(object.optString("userName"));
						settleTypes = object.optString("settleType");
						remark.setText(object.optString("remark"));
						orderinfo.setRemark(object.optString("remark"));
						serviceTime.setText(object.optString("serviceTime"));
						orderinfo.setServiceTime(object.optString("serviceTime"));
						
						
						// Fees are formatted to two decimals and their rows are made visible only
						// when the text is not "0.00"; for example 1.5 shows "1.50", while 0.004
						// rounds to "0.00" and stays hidden.
						String boxPrice = String.format("%.2f", object.optDouble("boxPrice"));
			
						orderinfo.setBoxPrice(object.optDouble("boxPrice"));
						forceOrder = object.optString("forceOrder");
						if(!boxPrice.equals("0.00") && !boxPrice.equals("")){
							boxPriceView.setText(boxPrice);
							boxPriceLin.setVisibility(View.VISIBLE);
						}
						
						String packPrice = String.format("%.2f", object.optDouble("packPrice"));
						orderinfo.setPackPrice(object.optDouble("packPrice"));
						if(!packPrice.equals("0.00") && !packPrice.equals("")){
							packPriceView.setText(packPrice);
							packPriceLin.setVisibility(View.VISIBLE);
						}
						
						String dPrice = String.format("%.2f", object.optDouble("dPrice"));
						if(!dPrice.equals("0.00") && !dPrice.equals("")){
							dPriceView.setText(dPrice);
							dPriceLin.setVisibility(View.VISIBLE);
						}
						orderinfo.setdPrice(object.optDouble("dPrice"));
						
						String send = String.format("%.2f", object.optDouble("totalPrice"));
						orderinfo.setTotalPrice(object.optDouble("totalPrice"));

						orderinfo.setCostPrice(object.optString("costPrice"));
						
						orderinfo.setDelivery(object.optString("delivery"));
						// settleType "1" means online payment and labels the total as paid; any
						// other value, including a missing one, labels it cash on delivery and
						// unpaid.
						if(object.optString("settleType")!=null && object.optString("settleType").equals("1")){
							settleType.setText("在线支付"); 
							totalPrice.setText("已支付"+send+"元");
							orderinfo.setSettleType("在线支付");
						}else{
							settleType.setText("餐到付款"); 
							totalPrice.setText("未支付"+send+"元");
							orderinfo.setSettleType("餐到付款");
						}	
						
						orderStatus = object.optString("orderStatus");
						// A processed order (status "1") disables accept; forceOrder below can
						// re-enable it.
						if(orderStatus!=null  && orderStatus.equals("1")){
							rightbtn = false;
							rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
							orderStatusTV.setText("订单已处理");
						}else{
							orderStatusTV.setText("订单未处理");
						}
						
						orderinfo.setReceiveState(object.optString("receiveState"));
						receiveState  = object.optString("receiveState");
						
						// The delivery button appears only for a delivery order ("1") in one of
						// the two in-delivery types that has no receive state yet.
						if(orderinfo.getDelivery().equals("1") && (type.equals("货到付款配送中") || type.equals("在线支付配送中")) && receiveState.trim().equals("")){
							peisong.setVisibility(View.VISIBLE);
						}else{
							peisong.setVisibility(View.GONE);
						}
						
						// Forced orders already processed switch the right button to the confirm
						// label, which onClick routes to forceChangeStatus instead of
						// changeStatus.
						if(forceOrder.equals("1") && orderStatus.equals("1")){
							rightbtn = true;
							rightBTn.setText("确认接单");
							rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn_normal);
							peisong.setVisibility(View.GONE);
						}
						
						// For forceOrder "2" or "0" on an unprocessed order, accept is enabled
						// even if initView had disabled it for the type.
						if((forceOrder.equals("2") || forceOrder.equals("0")) && !orderStatus.equals("1")){
							rightbtn = true;
						}
						// The receiver row needs both a name and a phone; if either is blank the
						// whole row is hidden.
						if(object.optString("receiveName").trim().equals("") || object.optString("receiveMobile").trim().equals("")){
							receiveNameLin.setVisibility(View.GONE);
						}else{
							receiveNameLin.setVisibility(View.VISIBLE);
							receiveNameView.setText(object.optString("receiveName"));
							receivePhoneView.setText(object.optString("receiveMobile"));
						}
						
						deliveryName.setText(object.optString("deliveryName"));	
						orderinfo.setDeliveryName(object.optString("deliveryName"));	
						
						JSONArray ja = null;
						// Promotions are optional; with no activeInfo array the promotion list is
						// left unset.
						ja =  (JSONArray) object.opt("activeInfo");
						if(ja!=null){
							if(ja.length() > 0){
								for(int i = 0; i < ja.length(); i++){
									activeInfo = new ActiveInfo();
									JSONObject data = (JSONObject) ja.get(i);
									activeInfo.setActiveName(data.optString("activeName"));
									activeInfo.setActivePrice(data.optDouble("activePrice")+"");
									
									// Only positive discounts are listed; a zero or missing price
									// (optDouble gives NaN, and NaN > 0 is false) is skipped.
									if(data.optDouble("activePrice") > 0){
										activeInfoList.add(activeInfo);
									}
								}
								
								activeInfoAdapter.setData(activeInfoList);
								activeInfoListView.setAdapter(activeInfoAdapter);
							}
						}
						
						// Unlike activeInfo this array is read without a null check, so a response
						// without menuInfo throws here, the catch logs it and the menu list is not
						// shown.
						ja = (JSONArray) object.opt("menuInfo"); 	 
						   for(int i = 0; i < ja.length(); i++){
							    JSONObject temp = (JSONObject) ja.get(i);
							    menuInfo = new MenuInfo();
							    if(temp.optString("title") != null){
							    	menuInfo.setDishName(temp.optString("title"));
							    }
							    if(temp.optString("price") != null){
							    	menuInfo.setDishPrice(temp.optDouble("menuCount"));
							    }
							    if(temp.optString("yprice") != null){
							    	menuInfo.setDishYPrice(temp.optDouble("menuCount"));
							    }
							    if(temp.optString("num") != null){
							    	menuInfo.setDishNum(temp.optString("count"));
							    }
							    if(temp.optString("week") != null){
							    	menuInfo.setDishWeek(temp.optString("week"));
							    }
							    if(temp.optString("date") != null){
							    	menuInfo.setDishDate(temp.optString("date"));
							    }		    
							    menuList.add(menuInfo);			    	
					    }
						   detailMenuAdapter.setData(menuList);
						   menuListView.setAdapter(detailMenuAdapter);
						
					}else{
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				waitDialog.dismiss();
			}
		});
	}catch(Exception e){
		Intent i = new Intent(this, BootActivity.class);
		startActivity(i);
	}
	
}

// 强制设置为确认接单
private void forceChangeStatus() {
	// Confirms a forced order; result "2000" is the success code here, after which accept is
	// disabled again.
	waitDialog.show();
	RequestParams params = new RequestParams();
	params.put("data", "{'orderId':'"+orderId+"'}");
	mClient.post("http://www.order-service.example/partnerHome/2003", params, new AsyncHttpResponseHandler(){
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			waitDialog.dismiss();
			Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			String str = new String(responseBytes);
			try {
				JSONObject object = new JSONObject(str);
				String result =  object.optString("result");
				String error = object.optString("error");
				// On a parse failure the catch dismisses the dialog and then the line after it
				// dismisses it again.
				if(result.equals("2000")){
					 Toast.makeText(OrderDetailsActivity.this, "已确认接单", Toast.LENGTH_SHORT).show();
					 rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
					 rightbtn = false;
				}else{
					 Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				waitDialog.dismiss();
			}

			waitDialog.dismiss();
		}
	});
} 


/**
 * Cancels (action "0") or accepts (any other action) the order; on success it records the new
 * state in AppHolder.statu and disables the affected buttons.
 */
private void changeStatus(final  String action) {
	try{
		waitDialog.show();
		RequestParams params = new RequestParams();
		// The action value is written unquoted, while orderId and settleTypes are quoted;
		// settleTypes is null until loaddata has succeeded.
		params.put("data", "{'orderId':'"+orderId+"','settleType':'"+settleTypes+"','action':"+action+"}");
		mClient.post("http://www.order-service.example/partnerOrderCenter/2203", params, new AsyncHttpResponseHandler(){
	
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				String str = new String(responseBytes);
				
				try {
					JSONObject object = new JSONObject(str);
					String result =  object.optString("result");
					String error = object.optString("error");
					
					
					if(result.equals("2200")||result=="2200"){
						// A failed order that was paid online is recorded as refund-in-progress;
						// otherwise the server's orderState text is stored as given.
						if(object.optString("orderState").equals("失败订单") && settleTypes.equals("1")){
							AppHolder.statu ="退款中";
						}else{
							AppHolder.statu =object.optString("orderState");
						}
						
						// Cancelling disables both buttons, while accepting disables only the
						// right one so cancel stays available.
						if(action.equals("0")){
							leftbtn = false;
							rightbtn = false;
							rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
							leftBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						}else{
							rightbtn = false;
							rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						}
					}else{
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				waitDialog.dismiss();
			}
		});
	}catch(Exception e){
		Intent i = new Intent(this, BootActivity.class);
		startActivity(i);
	}
}

/**
 * Opens the dialer with the number pre-filled rather than placing the call; any failure falls back
 * to BootActivity.
 */
private void call(String tel){
	try{
	Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
	
	startActivity(phoneIntent);
	}catch(Exception e){
		Intent i = new Intent(this, BootActivity.class);
		startActivity(i);
	}
}

 
/**
 * Handles request code 1: an OK result shows a Bluetooth-enabled toast, and a cancelled result
 * closes this screen; other codes are ignored.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode == 1) {
		if (resultCode == Activity.RESULT_OK) {
			Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
		} else {
			// 用户不允许打开蓝牙
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}

 /** 连接打印机 */
   private void connection() {
	  // Binds to the GP print service by an implicit action; exceptions from binding are swallowed
	  // silently.
	  try{
			    conn = new PrinterServiceConnection();
	    		Intent intent = new Intent("com.gprinter.aidl.GpPrintService");
	    		bindService(intent, conn, Context.BIND_AUTO_CREATE); 
 		   }catch(Exception e){
   }

	 }
   /**
    * Keeps mGpService in step with the binding: set from the binder when connected, cleared when
    * the service disconnects.
    */
   class PrinterServiceConnection implements ServiceConnection {
	   @Override
	    public void onServiceDisconnected(ComponentName name) { 
		   mGpService  = null;
	    }
	  
	   @Override
	    public void onServiceConnected(ComponentName name, IBinder service) { 
		   mGpService = GpService.Stub.asInterface(service); 
		  
	  }
   }
   /**
    * Reacts to printer connect-status broadcasts; it runs only after registerBroadcast has
    * registered it.
    */
   private BroadcastReceiver PrinterStatusBroadcastReceiver = new BroadcastReceiver() {
	   @Override
	   public void onReceive(Context context, Intent intent) {
		   if (ACTION_CONNECT_STATUS.equals(intent.getAction())) {
			   int type = intent.getIntExtra("connect.status", 0);
			   intent.getIntExtra("printer.id", 0);
			   // Status 2 clears the flag, 0 sets it and shows a not-connected toast, and 4 or 5
			   // query the printer through cheack; other values do nothing.
			   if (type == 2) {
				   one = false;
				   
			   } else if (type == 0) {
				   one = true;
				   Toast.makeText(getApplicationContext(), "打印机未连接", Toast.LENGTH_SHORT).show();
 			   }else if (type == 5) {
 				   cheack();
 			   }else if (type == 4) {
				   cheack();
				}
		   }
		  
		   
	   }
   };
   /**
    * Registers the printer status receiver for ACTION_CONNECT_STATUS only.
    */
   private void registerBroadcast() {
	   IntentFilter filter = new IntentFilter();
	   filter.addAction(ACTION_CONNECT_STATUS);
	   registerReceiver(PrinterStatusBroadcastReceiver, filter);
   }
   
	/**
	 * Queries printer mPrinterIndex with a 500 timeout, calls the send handler when the status is
	 * 0, and otherwise shows one toast for the first matching error bit and sets one back to true.
	 */
	private void cheack()  {
		try {
			one = false;
			// Requires mGpService to be bound; a remote failure is only logged and leaves one
			// false.
			int status = mGpService.queryPrinterStatus(mPrinterIndex, 500);
			if (status == 0) {

				send.handleMessage(null);
			} else {
				String str;
				// Bits are tested from lowest to highest and only the first set bit is reported;
				// for example status 6 (bits 2 and 4) shows only the bit-2 toast. If only higher
				// bits are set, no toast appears.
				if ((byte) (status & 1) > 0) {
					one = true;
					str = "打印机脱机";
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				} else if ((byte) (status & 2) > 0) {
					str = "打印机缺纸";
					one = true;
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				} else if ((byte) (status & 4) > 0) {
					str = "打印机开盖";
					one = true;
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				} else if ((byte) (status & 8) > 0) {
					str = "打印机出错";
					one = true; 
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				} else if ((byte) (status & 0x10) > 0) {
					str = "打印机连接超时";
					one = true; 
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				}
 
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the saved printer address from the "deviceAdr" preferences, or null when none has
	 * been stored.
	 */
	private String getDeviceAddress(){
		String deviceAddress = getSharedPreferences("deviceAdr",Context.MODE_PRIVATE).getString("deviceAddress", null);
		if(deviceAddress==null){
			deviceAddress=null;
		}
		return deviceAddress;
	}
	
	/**
	 * Only the right button is routed here; the action depends on both its label and the rightbtn
	 * flag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_details_right_btn:
			// For the accept label: when auto-send is "0" the delivery button is shown for
			// delivery orders, otherwise it is hidden, and then the order is accepted with action
			// "1".
			if (rightBTn.getText().equals("接单")) {
				if (rightbtn) {
					if(receiveAutoSend.trim().equals("0")){
						Log.d("OrderDetailsActivity", "接单不配送------------->"+receiveAutoSend);
						if(orderinfo.getDelivery().equals("1")){
							peisong.setVisibility(View.VISIBLE);
						}else{
							peisong.setVisibility(View.GONE);
						}
					}else{
						peisong.setVisibility(View.GONE);
						Log.d("OrderDetailsActivity", "接单并配送_----------->"+receiveAutoSend);
					}
					if(open.equals("1")){
						changeStatus("1");
					}else{
						changeStatus("1");
					}
				}
			} else if (rightBTn.getText().equals("确认接单")) {
				// Same delivery-button rule as above, but the confirm label set by loaddata calls
				// forceChangeStatus.
				if (rightbtn) {
					if(receiveAutoSend.trim().equals("0")){
						if(orderinfo.getDelivery().equals("1")){
							peisong.setVisibility(View.VISIBLE);
						}else{
							peisong.setVisibility(View.GONE);
						}
					}else{
						peisong.setVisibility(View.GONE);
					}
					if(open.equals("1")){
						forceChangeStatus();
					}else{
						forceChangeStatus(); 
					}
				}
			}
			
			break;

		default:
			break;
		}
	}
  
	/**
	 * Runs the receipt print on the looper it is given; any exception during connect or print
	 * becomes a reconnect toast.
	 */
	private class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			try {
				// Printing needs Bluetooth on, a saved printer address and a successful connect;
				// each missing step shows its own toast and stops.
				if (what == 1) {
					if(!BluetoothService.isOpen()){
						Toast.makeText(OrderDetailsActivity.this, "蓝牙没打开OrderDetailActivity", Toast.LENGTH_LONG).show();
					}else{
						if(getDeviceAddress() !=null){
							boolean flag = PrintDataService.connect();
							if (!flag) {
								Toast.makeText(OrderDetailsActivity.this, "连接失败", 200).show();
							}else {
								boolean iscuiDan = false;
								// Login type "1" prints the receipt in reminder mode; all other
								// login types print the normal bill from orderinfo and menuList.
								if(AppHolder.loginType.equals("1")){
									iscuiDan = true;
								}
								Tools.printBillMsg(orderinfo, menuList, iscuiDan);
							}
						}else{
							Toast.makeText(OrderDetailsActivity.this, "请设置打印机", Toast.LENGTH_SHORT).show();
						}
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(OrderDetailsActivity.this, "连接失败,请重新连接", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
