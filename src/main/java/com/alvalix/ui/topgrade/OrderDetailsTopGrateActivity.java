/*
 * Shows one delivery order fetched from a server, lets the merchant accept, cancel or dispatch it,
 * and prints the order as a receipt. onCreate or onNewIntent loads the saved Bluetooth printer
 * address, then initView binds the views and reads the intent extras that decide which buttons
 * start enabled. It then attaches listeners and calls loaddata. loaddata fills the views and the
 * shared orderinfo, menuList and activeInfoList, which both print paths later read: the copy
 * button through PrintDataService and Tools.printBillMsg, and sendReceipt through GpService. The
 * flags leftbtn, rightbtn and one hold state between callbacks: the first two gate the action
 * buttons, and one stops a second GpService print from starting while one is in progress.
 */
package com.alvalix.ui.topgrade;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.gprinter.command.GpCom;
import com.gprinter.service.GpPrintService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.OrderDetailActiveAdapter;
import com.alvalix.bluetooth.BluetoothService;
import com.alvalix.bluetooth.PrintDataService;
import com.alvalix.dialog.TimeDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ActiveInfo;
import com.alvalix.entity.BillInfo;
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
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsTopGrateActivity extends Activity implements OnClickListener
{
	private ImageView imageView;
	private ImageView telimageView;
	private String receivePhone;
	private Button leftBTn,rightBTn,copyBTn,peisong;
	private OrderDetailsListView menuListView,activeInfoListView;
	private String mobiles;
	/**
	 * Created afresh each time the dispatch button is tapped; its listener stores the chosen time
	 * in takeMealTime before calling peisong().
	 */
	TimeDialog oneTimeSelectorDialog;
	private TextView orderNum,createTime,address,mobile,userName,settleType,
			orderStatusTV,totalPrice,remark,serviceTime,boxPriceView,fapiao,
			packPriceView,dPriceView,deliveryName,receiveNameView,receivePhoneView,peopleNum;
	private LinearLayout boxPriceLin,packPriceLin,dPriceLin,receiveNameLin,fapiaoLin;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private OrderDetailMenuTopGradeAdapter detailMenuAdapter;
	private OrderDetailActiveAdapter activeInfoAdapter;
	private List<MenuInfo> menuList = new ArrayList<MenuInfo>();
	private List<ActiveInfo> activeInfoList = new ArrayList<ActiveInfo>();
	private MenuInfo menuInfo;
	private ActiveInfo activeInfo;
	private String copyState,copyNum,orderId,type,orderStatus;
	private WaitDialog waitDialog;
	private String receiveState,takeMealTime;
	/**
	 * Invoice label printed on the GpService receipt; it keeps this default unless loaddata finds
	 * a bill entry.
	 */
	private String fapiaoStr = "不开发票";
	/**
	 * Order snapshot filled by loaddata and read by both print paths; initView runs with a fresh
	 * instance each time, so no fields carry over from a previous order.
	 */
	private OrderInfo orderinfo = new OrderInfo();
	/**
	 * Gates the cancel button: its dialog only opens while this is true, and a successful cancel
	 * clears it.
	 */
	private boolean leftbtn = false;
	/**
	 * Gates the accept button in onClick; initView sets it from the order type, loaddata can
	 * enable it from forceOrder, and a successful status change clears it.
	 */
	private boolean rightbtn = false;
    PrintDataService printDataService;
    private String blueAddress,businessName,receiveAutoSend;
    /**
     * Server flag read in loaddata: "1" together with orderStatus "1" switches the right button to
     * the confirm-accept label, and "0" or "2" enables it.
     */
    private String forceOrder;
    
    /**
     * Bound printer service, set and cleared only by PrinterServiceConnection; every GpService
     * call below dereferences it.
     */
    private GpService mGpService = null;
    private PrinterServiceConnection conn = null;
    /**
     * Printer slot used for status queries and sending; mHandler and opHandler pass a literal 0
     * instead.
     */
    private int mPrinterIndex = 0;
    /**
     * Guard against overlapping GpService prints: copyOK starts a print only while it is true and
     * clears it first. cheack's error branches, a status-0 broadcast and a completed sendReceipt
     * set it back to true.
     */
    private boolean one = true;

	/**
	 * Broadcast action that PrinterStatusBroadcastReceiver listens for once registerBroadcast has
	 * run.
	 */
	public static final String ACTION_CONNECT_STATUS = "action.connect.status";
	/**
	 * Raw settleType from the server ("1" means online payment). changeStatus sends it back and
	 * uses it to choose the refund label.
	 */
	private String settleTypes ;
	/**
	 * onClick runs copyOK on accept only when this equals "1".
	 */
	private String open = "0";
	private Timer mTimer;
	
	private String priname = "";
	/**
	 * Printer address for openPort. copyOK refuses to print while it is shorter than 15
	 * characters, so an empty value always blocks; a colon-separated Bluetooth MAC is 17
	 * characters.
	 */
	private String priaddress = "";
	
	/**
	 * How many status checks, and therefore receipts, mHandler queues per print when the printer
	 * is already connected.
	 */
	private int pagenum=1;
	/**
	 * Any exception during setup, including missing intent extras, sends the user to BootActivity
	 * instead of leaving a half-built screen.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_grate_order_details);
		try {
			if(getDeviceAddress()!=null){
				
				// Only created when a printer address has been saved; the copy button checks the
				// address again before printing.
				printDataService =  new PrintDataService(this,getDeviceAddress());
			}
			orderinfo = new OrderInfo();
			initView();
			
			SharedPreferences ck = getSharedPreferences("User",MODE_PRIVATE);//获取保存在配置文件（SharePreferences）中的数据
			// "0" lets the accept handlers show the dispatch button for delivery orders; any other
			// value keeps it hidden.
			receiveAutoSend = ck.getString("receiveAutoSend", "0");
			
			AppHolder.replase = false;
			
		} catch (Exception e) {
			
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}
	
  @Override
protected void onNewIntent(Intent intent) {
	  super.onNewIntent(intent);
	  setIntent(intent);
	  setContentView(R.layout.top_grate_order_details);
		try {
			if(getDeviceAddress()!=null){
				
				printDataService =  new PrintDataService(this,getDeviceAddress());
			}
			orderinfo = new OrderInfo();
			initView();
			
		} catch (Exception e) {
			
			Intent intent1 = new Intent(this, BootActivity.class);
			startActivity(intent1);
		}
}
  @SuppressWarnings("deprecation")
private void initView()
  {
	  imageView = (ImageView)findViewById(R.id.order_details_top_left);
	  telimageView = (ImageView)findViewById(R.id.order_details_telImg);
	  leftBTn = (Button)findViewById(R.id.order_details_left_btn);
	  rightBTn = (Button)findViewById(R.id.order_details_right_btn);
	  copyBTn = (Button)findViewById(R.id.order_details_copy_btn);
	  peisong = (Button)findViewById(R.id.order_details_peisong_btn);
	  menuListView = (OrderDetailsListView)findViewById(R.id.order_details_menu);
	  activeInfoListView = (OrderDetailsListView)findViewById(R.id.order_details_activeInfo);
	  orderNum = (TextView)findViewById(R.id.order_details_orderNum);
	  createTime = (TextView)findViewById(R.id.order_details_createTime);
	  address = (TextView)findViewById(R.id.order_details_address);
	  mobile = (TextView)findViewById(R.id.order_details_mobile);
	  userName = (TextView)findViewById(R.id.order_details_userName);
	  settleType = (TextView)findViewById(R.id.order_details_settleType);
	  orderStatusTV = (TextView)findViewById(R.id.order_details_orderStatus);
	  totalPrice = (TextView)findViewById(R.id.order_details_totalPrice);
	  remark = (TextView)findViewById(R.id.order_details_beizhu);
	  serviceTime = (TextView)findViewById(R.id.order_details_time);
	  boxPriceView = (TextView)findViewById(R.id.order_details_boxPrice);
	  packPriceView = (TextView)findViewById(R.id.order_details_packPrice);
	  dPriceView = (TextView)findViewById(R.id.order_details_dPrice);
	  fapiao = (TextView)findViewById(R.id.order_details_orderfapiao);
	  deliveryName = (TextView)findViewById(R.id.order_details_deliveryName);
	  receiveNameView = (TextView)findViewById(R.id.order_details_receiveName);
	  receivePhoneView = (TextView)findViewById(R.id.order_details_receiveMobile);
	  receiveNameLin = (LinearLayout)findViewById(R.id.order_details_receiveName_Lin);
	  boxPriceLin = (LinearLayout)findViewById(R.id.order_details_boxPrice_lin);
	  packPriceLin = (LinearLayout)findViewById(R.id.order_details_packPrice_lin);
	  dPriceLin = (LinearLayout)findViewById(R.id.order_details_dPrice_lin);
	  fapiaoLin = (LinearLayout)findViewById(R.id.fapiao_lin);
	  peopleNum = (TextView)findViewById(R.id.order_details_peopleNum);
	  waitDialog = new WaitDialog(this);
	  // Cleared so that a reload through onNewIntent does not append the new order's rows to the
	  // old ones.
	  menuList.clear();
	  activeInfoList.clear();
	  detailMenuAdapter = new OrderDetailMenuTopGradeAdapter(this);
	  activeInfoAdapter = new OrderDetailActiveAdapter(this);
	  menuListView.setDivider(null);
	  activeInfoListView.setDivider(null);
	  
	  	  
		
	  // getExtras returns null when the intent has no extras, and the resulting
	  // NullPointerException ends up in the caller's catch, which opens BootActivity.
	  Bundle extras = getIntent().getExtras();
	   orderId = extras.getString("id");
	   if(orderId !=null && orderinfo!=null){
			 
			 orderinfo.setOrderId(orderId);
	   }
	   type = extras.getString("type");
	   receiveState = extras.getString("receiveState");
	 
	   // A missing type defaults to the failed-order label, which falls into the last branch below
	   // and disables both action buttons; it also keeps the later equals calls from failing on
	   // null.
	   if(type==null){
		   type = "失败订单";
	   }
	   if(receiveState == null){
		   receiveState = "";
	   }
	   // Orders already out for delivery can still be cancelled (left button) but not accepted, so
	   // only the right button is greyed out.
	   if(type.equals("货到付款配送中")||type.equals("在线支付配送中")){
		   leftbtn = true;
		   rightbtn= false;
		   rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
	   }else if(type.equals("催单")||type.equals("新订单")){
		   leftbtn = true;
		   rightbtn = true;
	   }else{
		   leftbtn = false;
		   rightbtn = false;
		   rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
		   leftBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
	   }
	  initLinstener();
	  loaddata();
  }
  private void initLinstener()
  {
	  // mobiles and receivePhone are filled by loaddata; before its response arrives, call()
	  // receives null.
	  mobile.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			call(mobiles);
		}
	});
	  receivePhoneView.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				call(receivePhone);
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
	  
	  
	  leftBTn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The dialog cannot be dismissed by tapping outside or pressing back, so the user must
			// answer yes or no.
			if (leftbtn) {
				AlertDialog dialog = new AlertDialog.Builder(
						OrderDetailsTopGrateActivity.this)
						.setMessage("确认取消该订单吗?")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										// "0" is the cancel action in changeStatus. The dispatch
										// button is hidden right away, before the server has
										// answered.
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
	  
	  // Reprints the order through PrintDataService. The checks run in order: Bluetooth on, a
	  // saved printer address, a successful connect, then the print itself. Any exception is
	  // reported as a connection failure.
	  copyBTn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			try {
									if(!BluetoothService.isOpen()){
										Toast.makeText(OrderDetailsTopGrateActivity.this, "蓝牙没打开", Toast.LENGTH_LONG).show();
										return;
									}else if(getDeviceAddress()!=null){
										boolean flag;
										flag = PrintDataService.connect();
										if(!flag){
											
											Toast.makeText(OrderDetailsTopGrateActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
										}else{
											Tools.printBillMsg(orderinfo,menuList,true);
										}
									}else{
										Toast.makeText(OrderDetailsTopGrateActivity.this, "请设置打印机", 200).show();
									}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(OrderDetailsTopGrateActivity.this,"连接失败,请重新连接", Toast.LENGTH_SHORT).show();
			}
			
		}
	});
	  
	  // Asks for a meal pickup time first; only after the dialog returns a value is the dispatch
	  // request sent.
	  peisong.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			oneTimeSelectorDialog = new TimeDialog(OrderDetailsTopGrateActivity.this);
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
   * Posts the order id and chosen pickup time as a single-quoted JSON-like string. Result "2200"
   * hides the dispatch button; any other result shows it again with the server's error text. The
   * wait dialog is dismissed on every response path.
   */
  private void  peisong(){
	  try {
		  	RequestParams params = new RequestParams();
		  	waitDialog.show();
			params.put("data", "{'orderId':'"+orderId+"','takeMealTime':'"+takeMealTime+"'}");
			mClient.post("http://www.orders.example/zPartnerOrderCenter/5102", params, new AsyncHttpResponseHandler() {
	    		
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
	    			// The body is decoded with the platform default charset, and a body that is
	    			// not JSON lands in the catch, which only closes the dialog.
	    			String str2 = new String(responseBytes);
	    			 
	    			try
	    			{
	    				JSONObject response = new JSONObject(str2);
						String success = response.optString("result");
						String error = response.optString("error");
					
						if(success.equals("2200")||success == "2200"){
							peisong.setVisibility(View.GONE);
							waitDialog.dismiss();
							
						}else{
							waitDialog.dismiss();
							peisong.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						}
	    			}
	    			catch (Exception e)
	    			{
	    				waitDialog.dismiss();
	    				e.printStackTrace();
	    			}
	    		}
	    		
	    		@Override
	    		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
	    			waitDialog.dismiss();
	    			peisong.setVisibility(View.VISIBLE);
	    			Toast.makeText(getApplicationContext(),"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
	    		}
	    	});
			
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	  
  }

  	/**
  	 * Entry point for a GpService print. It needs a Bluetooth adapter, Bluetooth turned on and a
  	 * printer address of at least 15 characters; failing any of these shows a message or asks to
  	 * enable Bluetooth, and nothing prints.
  	 */
  	private void copyOK() {
	        
    	BluetoothAdapter  mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	if (mBluetoothAdapter == null) {
			
    		Toast.makeText(getApplicationContext(), "本机没有找到蓝牙硬件或驱动！",Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()){
			Intent mIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// After asking the user to enable Bluetooth, the method ends; it does not wait for the
			// answer, so the print is not retried.
			startActivityForResult(mIntent, 0);
		}
		else if(priaddress.length()<15){
			
			Toast.makeText(getApplicationContext(), "请先设置打印机",Toast.LENGTH_SHORT).show();
		}
		
		else{
			
				// Clearing one before the hand-off means a second tap does nothing until a status
				// error or a finished send sets it back.
				if (one) {
					one = false;
					// Calling handleMessage directly runs the handler's code at once on the
					// current thread rather than posting a message, so msg is null.
					mHandler.handleMessage(null);	
				}
			
		}
	}

	
	
	/**
	 * Starts the printer service and then blocks the calling thread for one second, giving the
	 * service time to come up before it is used.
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
   * Loads the order by id. On result "2200" it fills the views and orderinfo and builds the
   * discount and menu lists for the adapters and printers; any other result shows the server
   * error. Parse errors only close the wait dialog, which can leave part of the screen filled.
   */
  private void loaddata(){
	  try {
		  	RequestParams params = new RequestParams();
		  	waitDialog.show();
			params.put("data", "{'orderId':'"+orderId+"'}");
			mClient.post("https://www.orders.example/zPartnerOrderCenter/5101", params, new AsyncHttpResponseHandler() {
	    		
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
	    			String str2 = new String(responseBytes);
	    			 
	    			try
	    			{
	    				JSONObject response = new JSONObject(str2);
						String success = response.optString("result");
						String error = response.optString("error");
						
						if(success.equals("2200")||success == "2200"){
							
							orderNum.setText(response.optString("orderNum"));
							
							orderinfo.setOrderNo(response.optString("orderNum"));
							orderinfo.setPayTime(response.optString("payTime"));
							// A blank payTime means the order is shown with its creation time
							// instead; sendReceipt makes the same choice.
							if(response.optString("payTime").trim().equals("")){
								
								createTime.setText(response.optString("createTime"));
							}else{
								createTime.setText(response.optString("payTime"));
							}
							String peopleNumStr = response.optString("peopleNum");
							orderinfo.setPeopleNum(peopleNumStr);
							peopleNum.setText(peopleNumStr);
							orderinfo.setCreateTime(response.optString("createTime"));
							address.setText(response.optString("address"));
							orderinfo.setAddress(response.optString("address"));
							mobile.setText(response.optString("mobile"));
							orderinfo.setMobile(response.optString("mobile"));
							mobiles = response.optString("mobile");
							receivePhone = response.optString("receiveMobile");
							// The separate receiver row appears only when both the name and the
							// mobile are non-blank.
							if(response.optString("receiveName").trim().equals("")||response.optString("receiveMobile").trim().equals("")){
								receiveNameLin.setVisibility(View.GONE);
							}else{
								receiveNameLin.setVisibility(View.VISIBLE);
								receiveNameView.setText(response.optString("receiveName"));
								receivePhoneView.setText(response.optString("receiveMobile"));
							}
							userName.setText(response.optString("userName"));
							orderinfo.setUserName(response.optString("userName"));
							orderinfo.setDelivery(response.optString("delivery"));
							settleTypes = response.optString("settleType");
							remark.setText(response.optString("remark"));
							orderinfo.setRemark(response.optString("remark"));
							serviceTime.setText(response.optString("serviceTime"));
							orderinfo.setServiceTime(response.optString("serviceTime"));
							// optDouble returns NaN for a missing key, which formats as "NaN" and
							// is shown. A value of 3 becomes "3.00" and is shown, while 0 becomes
							// "0.00" and leaves the row as the layout sets it.
							String boxPrice=String.format("%.2f",response.optDouble("boxPrice"));
							orderinfo.setBoxPrice(response.optDouble("boxPrice"));
							forceOrder = response.optString("forceOrder");
							if(boxPrice.equals("0.00")||boxPrice.equals("")){
								
								
							}else{
								boxPriceView.setText(boxPrice);
								boxPriceLin.setVisibility(View.VISIBLE);
							}
							String packPrice=String.format("%.2f",response.optDouble("packPrice"));
							orderinfo.setPackPrice(response.optDouble("packPrice"));
							if(packPrice.equals("0.00") || packPrice.equals("")){
								
							}else{
								packPriceView.setText(packPrice);
								packPriceLin.setVisibility(View.VISIBLE);
							}
							String dPrice=String.format("%.2f",response.optDouble("dPrice"));
							if(dPrice.equals("0.00")||dPrice.equals("")){
								
							}else{
								dPriceView.setText(dPrice);
								dPriceLin.setVisibility(View.VISIBLE);
							}
							orderinfo.setdPrice(response.optDouble("dPrice"));
	    					String totalPricee = String.format("%.2f", response.optDouble("totalPrice"));
	    					orderinfo.setTotalPrice(response.optDouble("totalPrice"));
	    					orderinfo.setCostPrice(response.optString("costPrice"));
	    					// Only "1" counts as online payment. For example, totalPrice 25.5
	    					// prints as the paid label with "25.50"; every other value shows the
	    					// unpaid cash-on-delivery text.
	    					if(response.optString("settleType") != null && response.optString("settleType").equals("1")){
	    						settleType.setText("在线支付");
	    						totalPrice.setText("已支付"+totalPricee+"元");
	    						orderinfo.setSettleType("在线支付");
	    						
	    					}else{
	    						settleType.setText("餐到付款");
	    						totalPrice.setText("未支付"+totalPricee+"元");
	    						orderinfo.setSettleType("餐到付款");
	    					}
	    					orderStatus = response.optString("orderStatus");
	    					if(orderStatus!= null&&orderStatus.equals("1")){
	    						orderStatusTV.setText("订单已处理");
	    						
	    					}else{
	    						orderStatusTV.setText("订单未处理");
	    					}
	    					// The dispatch button appears only for delivery orders ("1") that are
	    					// in an in-delivery type and have no receiveState yet.
	    					if(orderinfo.getDelivery().equals("1") && (type.equals("货到付款配送中") || type.equals("在线支付配送中")) && receiveState.trim().equals("")){
	    						peisong.setVisibility(View.VISIBLE);
	    					}else{
	    						peisong.setVisibility(View.GONE);
	    					}
	    					// A forced order that is already processed switches the right button
	    					// to the confirm-accept label. onClick branches on this label text, so
	    					// it routes the tap to forceChangeStatus.
	    					if(forceOrder.equals("1")&&orderStatus.equals("1")){
	    						rightbtn=true;
	    						rightBTn.setText("确认接单");
	    						rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn_normal);
	    						peisong.setVisibility(View.GONE);
	    					}
	    					// These forceOrder values enable accepting even when the order type
	    					// disabled it in initView.
	    					if(forceOrder.equals("2")||forceOrder.equals("0")){
	    						rightbtn=true;
	    					}
	    					
	    					deliveryName.setText(response.optString("deliveryName"));
	    					orderinfo.setDeliveryName(response.optString("deliveryName"));
	    					BillInfo billInfo = new BillInfo();
	    					// Only the first bill entry is used. Type "0" opens the plain invoice
	    					// screen and any other type opens the VAT screen; both carry the same
	    					// filled BillInfo as an extra.
	    					JSONArray billInfoList = response.optJSONArray("billInfoList");
	    					if(billInfoList != null && billInfoList.length()>0){
	    						JSONObject billJson = (JSONObject) billInfoList.get(0);
	    						String billtype = billJson.optString("type");
	    						if(billtype.equals("0")){
									fapiao.setText("普通发票");
									fapiaoStr = "普通发票";
									billInfo.setAddress(billJson.optString("address"));
									billInfo.setBank(billJson.optString("bank"));
									billInfo.setBankAccount(billJson.optString("bankAccount"));
									billInfo.setBillForm(billJson.optString("billForm"));
									billInfo.setCompanyName(billJson.optString("companyName"));
									billInfo.setMobile(billJson.optString("mobile"));
									billInfo.setRePhone(billJson.optString("rePhone"));
									billInfo.setTaker(billJson.optString("taker"));
									billInfo.setTaxerid(billJson.optString("taxerid"));
									billInfo.setTitle(billJson.optString("title"));
									billInfo.setBillPrice(billJson.optDouble("billPrice"));
									fapiaoLin.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(OrderDetailsTopGrateActivity.this, PlainInvoice.class);
											intent.putExtra("billInfo", billInfo);
											startActivity(intent);
										}
									});
								}else{
									fapiao.setText("增值税发票");
									fapiaoStr = "增值税发票";
									billInfo.setAddress(billJson.optString("address"));
									billInfo.setBank(billJson.optString("bank"));
									billInfo.setBankAccount(billJson.optString("bankAccount"));
									billInfo.setBillForm(billJson.optString("billForm"));
									billInfo.setCompanyName(billJson.optString("companyName"));
									billInfo.setMobile(billJson.optString("mobile"));
									billInfo.setRePhone(billJson.optString("rePhone"));
									billInfo.setTaker(billJson.optString("taker"));
									billInfo.setTaxerid(billJson.optString("taxerid"));
									billInfo.setTitle(billJson.optString("title"));
									billInfo.setBillPrice(billJson.optDouble("billPrice"));
									fapiaoLin.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(OrderDetailsTopGrateActivity.this, VATInvoicActivity.class);
											intent.putExtra("billInfo", billInfo);
											startActivity(intent);
										}
									});
								}
	    					}
	    					// Only discounts with a positive price are kept, so an entry of 0 or
	    					// NaN is dropped. The adapter is attached only when the array has
	    					// entries.
	    					JSONArray manjian = (JSONArray) response.opt("activeInfo");
	    					if(manjian!=null && manjian.length()>0){
	    						for (int i = 0; i < manjian.length(); i++) {
	    							activeInfo = new ActiveInfo();
		    						JSONObject jo = (JSONObject) manjian.get(i);
		    						activeInfo.setActiveName(jo.optString("activeName"));
									activeInfo.setActivePrice(jo.optDouble("activePrice")+"");
									if(jo.optDouble("activePrice")>0){
										
										activeInfoList.add(activeInfo);
									}
								}
	    						activeInfoAdapter.setData(activeInfoList);
	    						activeInfoListView.setAdapter(activeInfoAdapter);
	    					}
	    					
							// opt returns null when "menuInfo" is absent, and ja.length() then
							// throws into the catch, which closes the dialog without showing any
							// menu rows.
							JSONArray ja = (JSONArray) response.opt("menuInfo");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = (JSONObject) ja.get(i);
								
								// Both price fields are read from "menuCount" and the quantity
								// from "count". optString never returns null, so every one of
								// these setters runs.
								menuInfo = new MenuInfo();
								if (jo.optString("title") != null) {
									menuInfo.setDishName(jo.optString("title"));
								}
								if (jo.optString("price") != null) {
									menuInfo.setDishPrice(jo.optDouble("menuCount"));
								}
								if (jo.optString("yprice") != null) {
									menuInfo.setDishYPrice(jo.optDouble("menuCount"));
								}
								if (jo.optString("num") != null) {
									menuInfo.setDishNum(jo.optString("count"));
								}
								if (jo.optString("remark") != null) {
									menuInfo.setRemark(jo.optString("remark"));
								}
								menuList.add(menuInfo);
							}
							detailMenuAdapter.setData(menuList);
							menuListView.setAdapter(detailMenuAdapter);
							
							// Dismissed only after both adapters are set, so the user cannot act
							// on a partly built list during the load.
							waitDialog.dismiss();
						}else{
							
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						}
	    			}
	    			catch (Exception e)
	    			{
	    				waitDialog.dismiss();
	    				e.printStackTrace();
	    			}
	    		}
	    		
	    		@Override
	    		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
	    			waitDialog.dismiss();
	    			Toast.makeText(getApplicationContext(),"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
	    		}
	    	});
			
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
  }
  
  /**
   * Sends a status change: callers pass "0" to cancel and "1" to accept. The action is inserted
   * unquoted while the other values are quoted. On "2200" it stores a status label in
   * AppHolder.statu and disables the buttons that no longer apply.
   */
  private void changeStatus(String action) {
	try {
		RequestParams params = new RequestParams();
		waitDialog.show();
		params.put("data",
				"{'orderId':'" + orderId + "','settleType':'"+settleTypes+"','action':" + action + "}");
		mClient.post("http://www.orders.example/partnerOrderCenter/2203",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBytes) {
						String str2 = new String(responseBytes);

						try {
							JSONObject response = new JSONObject(str2);
							String success = response.optString("result");
							String error = response.optString("error");

							if (success.equals("2200") || success == "2200") {
					
								// A failed online-paid order (settleType "1") is recorded with the
								// refund-in-progress label instead of the server's state.
								if(response.optString("orderState").equals("失败订单")&&settleTypes.equals("1")){
									AppHolder.statu = "退款中";
								}else{
									AppHolder.statu = response.optString("orderState");
								}
								
								// A cancel disables both buttons; an accept disables only the
								// right one, so the order can still be cancelled.
								if(action.equals("0")){
									leftbtn = false;
									rightbtn = false;
									rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
									leftBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
								}else{
									rightbtn = false;
									rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
								}
								waitDialog.dismiss();
							} else {
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(),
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
						Toast.makeText(getApplicationContext(),
								"网络连接失败。请检查网络", Toast.LENGTH_SHORT)
								.show();
					}
				});

	} catch (Exception e) {
		Intent intent = new Intent(this, BootActivity.class);
		startActivity(intent);
	}
}
  
  /**
   * ACTION_DIAL only opens the dialer with the number filled in, so the user still places the
   * call. An exception redirects to BootActivity.
   */
  private void call(String tel) {
	  try {
		  
		  Intent intent=new Intent("android.intent.action.DIAL",Uri.parse("tel:"+tel));
		  startActivity(intent);
	} catch (Exception e) {
		Intent intent = new Intent(this, BootActivity.class);
		startActivity(intent);
	}
  }

@Override
public void onClick(View arg0) {
	switch (arg0.getId())
	{
		case R.id.order_details_right_btn:
			if (rightBTn.getText().equals("接单")) {
				if (rightbtn) {
					// The dispatch button is shown after accepting only when auto-send is "0" and
					// the order is a delivery ("1").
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
						
						copyOK();
					}
					changeStatus("1");
				}
			}else if(rightBTn.getText().equals("确认接单")){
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
						
						copyOK();
					}
					forceChangeStatus();
				}
			}
			break;

	}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode)
	{
		case 1:
			if (resultCode == Activity.RESULT_OK)
			{
				Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
			} else	if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			
			break;
	}
}

/**
 * Publishes the bound GpService to the activity and clears it when the service process drops, so
 * later calls on mGpService depend on the binding being alive.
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
 * Binds to the printer service by action string. Any exception is swallowed, which leaves
 * mGpService null.
 */
private void connection() {
    try {

        conn = new PrinterServiceConnection();
        Intent intent = new Intent("com.gprinter.aidl.GpPrintService");
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    } catch (Exception e) {
    }
}
@SuppressWarnings("deprecation")
private void registerBroadcast() {
	IntentFilter filter = new IntentFilter();
	filter.addAction(ACTION_CONNECT_STATUS);
	registerReceiver(PrinterStatusBroadcastReceiver, filter);
}
/**
 * Queries the printer status with a 500 ms timeout. 0 sends the receipt; otherwise the first set
 * bit, in the order 0x01, 0x02, 0x04, 0x08, 0x10, picks the message shown. For example, rel 0x06
 * shows only the 0x02 message. Each reported error sets one back to true; a value with only higher
 * bits set, or a RemoteException, leaves it false.
 */
private void cheack(){
	int rel;
	
	try {
		one=false;
		
		rel = mGpService.queryPrinterStatus(mPrinterIndex, 500);
		if (rel == 0) {
			send.handleMessage(null);
		}else if((byte) (rel & (0x01)) > 0){
				String str="";
				str = "打印机脱机";
				one=true;
			Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
		}else if ((byte) (rel & (0x02)) > 0) {
			String str = "";
			str = "打印机缺纸";
			one=true;
			Toast.makeText(getApplicationContext(),str, Toast.LENGTH_SHORT).show();
		}else if ((byte) (rel & (0x04)) > 0)
		{
			String str = "";
			str = "打印机开盖";
			one=true;
			Toast.makeText(getApplicationContext(),str, Toast.LENGTH_SHORT).show();
		}else if ((byte) (rel & (0x08)) > 0)
		{
			String str = "";
			str = "打印机出错";
			one=true;
			Toast.makeText(getApplicationContext(),str, Toast.LENGTH_SHORT).show();
		}else if ((byte) (rel & (0x10)) > 0)
		{
			String str = "";
			str = "打印机连接超时";
			one=true;
			Toast.makeText(getApplicationContext(),str, Toast.LENGTH_SHORT).show();
		}
	} catch (RemoteException e) {
		e.printStackTrace();
	}


}


/**
 * Reacts to printer connection broadcasts by their "connect.status" code: 2 clears one, 0 sets it
 * and shows a not-connected message, and 4 or 5 run a status check that can lead to printing.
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
                Toast.makeText(getApplicationContext(), "打印机未连接",Toast.LENGTH_SHORT).show();
            }else if (type ==5) {
            	
            	
            	cheack();
            	
            	
            }else if (type ==4) {
            	
            	
            	cheack();
            	
            	
            }
        }
    }
};


    @SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

	        	int rel;
				try {
					rel = mGpService.getPrinterConnectStatus(0);
					if (rel == 0) {
						 opHandler.handleMessage(null);	
					}else {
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
	 * Builds an ESC/POS receipt from orderinfo, menuList, activeInfoList and fapiaoStr,
	 * Base64-encodes the bytes and sends them to GpService. It then sets one back to true so that
	 * a later print can start.
	 */
	void sendReceipt() {
		EscCommand esc = new EscCommand();
     	esc.addSelectPrintModes(FONT.FONTA, ENABLE.ON, ENABLE.ON, ENABLE.OFF, ENABLE.OFF);
     	esc.addSelectJustification(JUSTIFICATION.CENTER);
     	esc.addText("优选外卖*品质正餐\n\n");
     	esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
     	esc.addText(businessName+"\n");
		esc.addText("-----------------------------\n");
		esc.addSelectJustification(JUSTIFICATION.LEFT);
		esc.addText("订单编号："+orderinfo.getOrderNo()+"\n");
		esc.addText("-----------------------------\n");
		// A payTime of one character or less counts as blank, and the creation time is printed
		// instead.
		if(orderinfo.getPayTime().trim().length()>1){
			
			esc.addText("下单时间："+orderinfo.getPayTime()+"\n");
		}else{
			esc.addText("下单时间："+orderinfo.getCreateTime()+"\n");
		}
		esc.addText("-----------------------------\n");
		esc.addText("菜品名称           数量    小计"+"\n\n");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON, ENABLE.OFF, ENABLE.OFF);
				
     	for(int i = 0;i<menuList.size();i++){
     		MenuInfo menuInfo = new MenuInfo();
     		menuInfo = menuList.get(i);
     		// Names are stripped of all whitespace before measuring. A name shorter than 9 gets
     		// (10 - length) pairs of spaces, because the loop runs from 9-length down to 0
     		// inclusive; for example, 4 characters get 6 pairs (12 spaces). Names of exactly 9
     		// characters get no padding.
     		if(menuInfo.getDishName().replaceAll("\\s*","").length()<9){
         	   String name = menuInfo.getDishName().replaceAll("\\s*","");
         	   for (int j = 9- name.length(); j >=0; j--) {
         		   name +="  ";
         	   }
         	   
         	   esc.addText(name+"x"+menuInfo.getDishNum()+"     "+menuInfo.getDishPrice()+"\n");
         	}else if(menuInfo.getDishName().replaceAll("\\s*","").length()==9){
         		esc.addText(menuInfo.getDishName().replaceAll("\\s*","")+"x"+menuInfo.getDishNum()+"     "+menuInfo.getDishPrice()+"\n");
         	}else{
         		
         		// Longer names print their first 9 characters on the item line and the rest in
         		// 9-character chunks. For 20 characters: 9 on the item line, the remaining 11 give
         		// one 9-character chunk, and the last 2 print on their own line because that
         		// length is over 1.
         		String name = menuInfo.getDishName().replaceAll("\\s*","");
     	   	    esc.addText(name.substring(0, 9)+"  x"+menuInfo.getDishNum()+"     "+menuInfo.getDishPrice()+"\n");
     	   		String secondname = name.substring(9,name.length());
     	   		if(secondname.replaceAll("\\s*","").length()>=9){
     	   			do {
	     	   			esc.addText(secondname.substring(0, 9)+"\n");
	     	   			secondname = secondname.substring(9, secondname.length());
     	   			} while (secondname.length()>9);
			
     	   		}
     	   		if(secondname.replaceAll("\\s*","").length()<9 && secondname.replaceAll("\\s*","").length()>1){
     	   			
     	   			esc.addText(secondname+"\n");
     	   		}
         		
         	}
         	   esc.addText("\n");
         	   // An item remark prints only when its trimmed length exceeds 1.
         	   if(menuInfo.getRemark().trim().length()>1){
         		   
         		   esc.addText("备注:"+menuInfo.getRemark()+"\n");
         	   }
         	   
          }
     	 esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
     	 // Each fee line prints only when its value is above zero.
     	 if(orderinfo.getBoxPrice()>0.0){
     		 
     	     esc.addText("餐盒费:                    "+orderinfo.getBoxPrice()+"\n");
     	 }
     	 
     	 if(orderinfo.getdPrice()>0.0){
         	
         	esc.addText("配送费:                    "+orderinfo.getdPrice()+"\n");
     	}
     	 if(orderinfo.getPackPrice()>0.0){
     		 
     	     esc.addText("打包费:                    "+orderinfo.getPackPrice()+"\n");
     	 }
     	 
     	 // The separator is printed only when something above it was printed: items or any fee.
     	 if(menuList.size()>0||orderinfo.getBoxPrice()>0.0 || orderinfo.getdPrice() > 0.0 || orderinfo.getPackPrice()>0.0){
     		 
     	     esc.addText("-------------------------------\n");
     	 }
     	 for(int i = 0;i<activeInfoList.size();i++){
    		 ActiveInfo activeInfo = new ActiveInfo();
     		 activeInfo = activeInfoList.get(i);
     		// Discounts print with a leading minus sign, using the string stored by loaddata.
     		esc.addText(activeInfo.getActiveName()+"             -"+activeInfo.getActivePrice()+"\n");
         }
     	
     	 if(activeInfoList.size()>0 ){
     		 
     	     esc.addText("-------------------------------\n");
     	 }
     	 
     	esc.addText("合计                    "+orderinfo.getTotalPrice()+"元"+"\n");
     	// A whole-order remark longer than one character prints in the emphasised mode set just
     	// above it, and the normal mode is restored afterwards.
     	if(orderinfo.getRemark().length()>1){
     		esc.addSelectPrintModes(FONT.FONTA, ENABLE.ON, ENABLE.ON, ENABLE.OFF, ENABLE.OFF);
     		esc.addText("-------------------------------\n");
     		esc.addText("整单备注："+orderinfo.getRemark()+"\n");
     		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
     	}
		esc.addText("-------------------------------\n");
		esc.addSelectJustification(JUSTIFICATION.LEFT);
		esc.addText("送餐时间："+orderinfo.getServiceTime()+"\n");
		esc.addText("-------------------------------\n");
		esc.addText("姓名："+orderinfo.getUserName()+"\n");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.ON, ENABLE.ON, ENABLE.OFF, ENABLE.OFF);
		esc.addText("电话："+orderinfo.getMobile()+"\n");
		esc.addText("地址："+orderinfo.getAddress()+"\n");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
		esc.addText("-------------------------------\n");
		esc.addText("是否开发票："+fapiaoStr+"\n");
		esc.addText("配送方式："+orderinfo.getDeliveryName()+"\n");
		esc.addText("-------------------------------\n");
		esc.addSelectJustification(JUSTIFICATION.CENTER);
		esc.addText("****"+orderinfo.getSettleType()+"订单****"+"\n\n");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.ON, ENABLE.ON, ENABLE.OFF, ENABLE.OFF);
		esc.addText("优选外卖*品质正餐"+"\n");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
		// Feeds eight blank lines after the content.
		esc.addPrintAndFeedLines((byte) 8);
     	
     	Vector<Byte> datas = esc.getCommand();
     	// The command Vector of boxed bytes is unboxed through ArrayUtils, because
     	// Base64.encodeToString takes a primitive byte array.
     	Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
     	String str = Base64.encodeToString(ArrayUtils.toPrimitive(Bytes), Base64.DEFAULT);
     	int rel;
     	try {
     		rel = mGpService.sendEscCommand(mPrinterIndex, str);
     		// The returned code indexes the ERROR_CODE enum. A code outside its range throws,
     		// which the send handler catches and logs.
     		GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
     		if (r != GpCom.ERROR_CODE.SUCCESS) {
     			Toast.makeText(getApplicationContext(), GpCom.getErrorText(r), Toast.LENGTH_SHORT).show();
     		}
			// Runs after any returned code, success or not; only a RemoteException skips it.
			one=true;
     	} catch (RemoteException e) {
     		e.printStackTrace();
     	}
	}	
    
		/**
		 * Confirms a forced order. This endpoint reports success as "2000", not "2200". Success
		 * disables the accept button. The wait dialog is dismissed again after the try, so it
		 * closes on every response path.
		 */
		private void forceChangeStatus() {
			
			RequestParams params = new RequestParams();
			waitDialog.show();
			params.put("data", "{'orderId':'"+orderId+"'}");
			mClient.post("http://www.orders.example/partnerHome/2003", params, new AsyncHttpResponseHandler() {
	    		
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
	    			String str2 = new String(responseBytes);
	    			 
	    			try
	    			{
	    				JSONObject response = new JSONObject(str2);
						String success = response.optString("result");
						String error = response.optString("error");
						if(success.equals("2000")){
							Toast.makeText(OrderDetailsTopGrateActivity.this, "已确认接单", Toast.LENGTH_SHORT).show();
							rightBTn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
							rightbtn = false;
							waitDialog.dismiss();
						}else{
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						}
	    			}
					catch (Exception e)
					{
						waitDialog.dismiss();
					}
	    			waitDialog.dismiss();
	    		}
	    		
	    		@Override
	    		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
	    			waitDialog.dismiss();
	    			Toast.makeText(getApplicationContext(),"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
	    		}
	    	});
	}
	/**
	 * Reads the printer address saved under "deviceAddress" in the "deviceAdr" preferences; it
	 * returns null when none has been saved.
	 */
	private String getDeviceAddress() {
		SharedPreferences preferences = getSharedPreferences("deviceAdr",
				MODE_PRIVATE);
		String address = preferences.getString("deviceAddress", null);
		return address == null ? null : address;
	}
	
	/**
	 * Handler on a given Looper. For message code 1 it runs the same Bluetooth print sequence as
	 * the copy button; other codes are ignored.
	 */
	private class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);

		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				
				try {
										if(!BluetoothService.isOpen()){
											Toast.makeText(OrderDetailsTopGrateActivity.this, "蓝牙没打开", Toast.LENGTH_LONG).show();
											return;
										}else if(getDeviceAddress()!=null){
											boolean flag;
											flag = PrintDataService.connect();
											if(!flag){
												
												Toast.makeText(OrderDetailsTopGrateActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
											}else{
												Tools.printBillMsg(orderinfo,menuList,true);
											}
										}else{
											Toast.makeText(OrderDetailsTopGrateActivity.this, "请设置打印机", 200).show();
										}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(OrderDetailsTopGrateActivity.this,"连接失败,请重新连接", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
