/*
 * Bridges a Unity game to the DkPlatform SDK. Unity-side calls arrive through the IUnityPlugin
 * methods, which open SDK login and payment screens with Intents and register a floating-window
 * callback. Each result becomes a JSON string of the form {status, errorMsg, data}. It goes back
 * by posting a Runnable to Platform.handler, which sends that handler a Message: the what field
 * marks the kind (1 init, 2 login, 3 logout or user change, 4 pay) and the bundle carries the JSON
 * and the callback name. setActivity must run before pluginOnCreate, Login or Pay, because every
 * SDK call and Intent uses mActivity as its context. The user id that Login stores is later put
 * into Pay's payment description.
 */
package com.pelderio.baidudkunityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.pelderio.unityplugin.IUnityPlugin;
import com.pelderio.unityplugin.Platform;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduDkPluginActivity extends Activity implements IUnityPlugin  {
    public static String gameObj = "";
    /**
     * The host Platform given by setActivity, used as context for SDK init, SDK destroy and every
     * Intent built here.
     */
    public Platform mActivity;

    /**
     * Callback names kept from the latest Login and Pay calls; each new call overwrites the stored
     * name.
     */
    private String loginCallback = "";
    private String payCallback = "";
    /**
     * Set from the login response and read by Pay; it stays null until a login response carries a
     * user_id.
     */
    private String _userId = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void setActivity(Platform activity) {
        this.mActivity = activity;
    }

    @Override
    public void Init(String loginType, String appId, String appKey, String appSecret,
                     String callback) {
        // Only the floating-window listener is registered here; the SDK itself is set up in
        // pluginOnCreate.
        setDkSuspendWindowCallBack();
    }

    @Override
    public void Login(final String callback) {
    	Log.d("Cookie", "DKPlugin will login");
        // Saved because the SDK answers later through onResponse, which reads the name from this
        // field.
        loginCallback = callback;
        
    	// Opens the SDK login screen; the result arrives asynchronously in onResponse below.
    	DkPlatform.invokeActivity(this.mActivity, getLoginIntent(),
				new IDKSDKCallBack() {
					public void onResponse(String rawData) {
						Log.d("Cookie", "DKPlugin in loginOnResponse");
						int loginState = 0;
						String userName = null;
						String userSessionId = null;
						String tip = "";
						int successType = -1; // 0表示成功, -1表示失败或取消登录, 1表示需要重新登录
						
						// Keys are read in order, so a missing key stops parsing at that point:
						// state_code may already be set while later values stay null, and _userId
						// keeps its previous value if the exception comes before user_id is read.
						try {
							JSONObject jsonObj = new JSONObject(rawData);
							loginState = jsonObj.getInt("state_code");
							userName = jsonObj.getString("user_name");
							_userId = jsonObj.getString("user_id");
							userSessionId = jsonObj.getString("user_sessionid");
							Log.d("Cookie", "userName-->"+userName);
							Log.d("Cookie", "_userId-->"+_userId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Maps SDK codes to status: 1021 gives 0 with a success tip, 1106 gives -1
						// for a cancel, and 1004 gives 1 for re-login. Any other code, including
						// the 0 left by a parse failure, keeps -1 with an empty tip.
						if (1021 == loginState) {
							tip = "登录成功";
							successType = 0;
						} else if (1106 == loginState) {
							tip = "用户取消登录";
							successType = -1;
						} else if (1004 == loginState) {
							tip = "用户登录状态失效";
							successType = 1;
						}
						
						// 生成{uid:xx, uname:xx, session:xx}格式的json, 用来传给data
						JSONObject jo1 = new JSONObject();
						
						try {
							// org.json removes a key whose value is null, so fields missing from
							// the response are left out of the data object.
							jo1.put("uid", _userId);
							jo1.put("uname", userName);
							jo1.put("session", userSessionId);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final String info = jo1.toString();
						
						// 生成{status:xx, errorMsg:xx, data:xx}的json
						JSONObject jo2 = new JSONObject();
						try {
							jo2.put("status", successType); // 0表示成功, -1表示失败或取消登录, 1表示需要重新登录
							jo2.put("errorMsg", tip);
							// data holds the inner object as a string, so Unity receives nested
							// escaped JSON such as
							// {"status":0,"errorMsg":"…","data":"{\"uid\":\"…\"}"}.
							jo2.put("data", info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final String info2 = jo2.toString();
						
						// Captured when the response arrives, so the posted Runnable uses the name
						// current at that moment.
						final String callbackFunc = loginCallback;
						// The post moves the work onto the handler's thread; the Message sent from
						// there is delivered to the same handler's handleMessage with its what and
						// bundle.
						Platform.handler.post(new Runnable() {

							public void run() {
								Message msg = new Message();
								msg.what = 2; // login callback id
								Bundle b = new Bundle();
								b.putString("data", info2);
								b.putString("callback", callbackFunc);
								msg.setData(b);
								Platform.handler.sendMessage(msg);
								
							}
							
						});
					}
				});
    	

    }

    @Override
    public void Logout(final String callback) {
    	// The SDK's logout result is only logged; Unity is told status 0 with empty data whatever
    	// the flag is.
    	boolean loggedOut = DkPlatform.doDKUserLogout();
    	Log.d("Cookie", "Logout flag"+loggedOut);
    	Platform.handler.post(new Runnable(){
			public void run() {
				// 生成{status:xx, errorMsg:xx, data:xx}的json
				JSONObject jo2 = new JSONObject();
				try {
					jo2.put("status", 0);
					jo2.put("errorMsg", "");
					jo2.put("data", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String info = jo2.toString();
				
				Message msg = new Message();
				msg.what = 3; // logout callback id
				Bundle b = new Bundle();
				b.putString("data", info);
				// Uses the method's own callback parameter; no field is stored for logout.
				b.putString("callback", callback);
				msg.setData(b);
				Platform.handler.sendMessage(msg);
			}
    	});
    }

    @Override
    public void Pay(String json, final String callback) {
    	Log.d("Cookie", "plugin paying");
        // Stored before parsing because both the error path below and the SDK pay response report
        // to this name.
        payCallback = callback; // 给全局变量赋值, 在充值完回调中会使用

        // 解析json: orderId, productId, productName, productPrice, serverName
        String productId = "";
        String productPrice = "0";
        String orderId = "";
        // A missing key, a malformed number or a fractional price ends in the catch below, which
        // reports status -1 and never opens the payment screen.
        try {
        	Log.d("Cookie", "json"+json.toString());
			JSONObject jsonObj = new JSONObject(json);
			orderId = jsonObj.getString("orderId");
			Log.d("Cookie", "orderId--->"+orderId);
			productId = jsonObj.getString("productId");
			Log.d("Cookie", "productId--->"+productId);
			String productName = jsonObj.getString("productName");
			Log.d("Cookie", "productName--->"+productName);
			productPrice = jsonObj.getString("productPrice");
			// 价格须为整数元, "6.00"记为"6", 带角分的价格按参数错误处理
			productPrice = new BigDecimal(productPrice).intValueExact() + "";
			Log.d("Cookie", "productPrice--->"+productPrice);
			String serverName = jsonObj.getString("serverName");
			Log.d("Cookie", "serverName--->"+serverName);
		} catch (JSONException | NumberFormatException | ArithmeticException e) {
			e.printStackTrace();
			// 生成{status:xx, errorMsg:xx, data:xx}的json
			JSONObject jo2 = new JSONObject();
			try {
				jo2.put("status", -1);
				jo2.put("errorMsg", "json pay params wrong");
				jo2.put("data", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			final String info = jo2.toString();
			final String callbackFunc = payCallback;
			
			Platform.handler.post(new Runnable(){
				public void run() {
					Message msg = new Message();
					msg.what = 4;
					Bundle b = new Bundle();
					b.putString("data", info);
					b.putString("callback", callbackFunc);
					msg.setData(b);
					Platform.handler.sendMessage(msg);
				}
			});
			// Returning here keeps a payment Intent from being built from partly parsed values.
			return;
		}
                 
        // This parse cannot fail, since productPrice was already normalised to an int string. For
        // "6.00", amount is 6, and with ratio 10 the bundle carries "6" and "10".
        int amount = Integer.parseInt(productPrice); //根据计费点条目设置充值金额，单位为人民币元
        int exchangeRatio = 10;
        
        // 生成充值的intent
        DkPlatform.invokeActivity(mActivity, getRechargeIntent(amount, exchangeRatio, "勾玉", orderId,
        		this._userId+","+productId), new IDKSDKCallBack() {
        	public void onResponse(final String rawData) {
        		Log.d("Cookie", "on pay response");
				Log.i(getClass().getName(), rawData);
				try {
					JSONObject jsonObject = new JSONObject(rawData);
					final int stateCode = jsonObject
							.getInt("state_code");
					// 读取时若字段缺失会抛出异常
					jsonObject.getString("message");
					if (!jsonObject
							.isNull("cp_order_id")) {
						jsonObject.getString("cp_order_id");
					}

					// Only state codes 0 and -1 post a message; any other code, or an exception
					// caught below, sends nothing to Unity.
					if (stateCode == 0) {// 充值成功
						Log.d("Cookie", "rechange success");
						
						Platform.handler.post(new Runnable(){
							public void run() {
								// 生成{status:xx, errorMsg:xx, data:xx}的json
								JSONObject jo2 = new JSONObject();
								try {
									jo2.put("status", 0);
									jo2.put("errorMsg", "");
									jo2.put("data", "");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final String info = jo2.toString();
								
								Message msg = new Message();
								msg.what = 4; // pay callback id
								Bundle b = new Bundle();
								b.putString("data", info);
								b.putString("callback", payCallback);
								msg.setData(b);
								Platform.handler.sendMessage(msg);
							}
						});
					} else if (stateCode == -1) {// 充值失败、取消
						Log.d("Cookie", "rechange cancel or failed");
						
						Platform.handler.post(new Runnable(){
							public void run() {
								// 生成{status:xx, errorMsg:xx, data:xx}的json
								JSONObject jo2 = new JSONObject();
								try {
									jo2.put("status", -1);
									jo2.put("errorMsg", "");
									jo2.put("data", "");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final String info = jo2.toString();
								
								Message msg = new Message();
								msg.what = 4; // pay callback id
								Bundle b = new Bundle();
								b.putString("data", info);
								b.putString("callback", payCallback);
								msg.setData(b);
								Platform.handler.sendMessage(msg);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
        		
        	}
        });
    }

    /**
     * Quit and the other hooks with empty bodies below send no message back to Unity.
     */
    @Override
    public void Quit(String callback) {
    }

    @Override
    public void pluginHandleIntent(Intent intent) {
    }

    @Override
    public void pluginOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void pluginOnCreate() {
    	// Initialises the SDK for a landscape online game using mActivity. It then reports status
    	// 0 to the fixed Unity callback OnInitCallback, separate from any name passed to Init.
    	Log.d("Cookie", "It's initing BaiduDKSDK now");
		DkPlatformSettings appInfo = new DkPlatformSettings();
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		appInfo.setAppid("YOUR_APP_ID");
		appInfo.setAppkey("YOUR_APP_KEY");
		appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
		DkPlatform.init(mActivity, appInfo);
		
		
		// 生成{status:xx, errorMsg:xx, data:xx}的json
		JSONObject jo2 = new JSONObject();
		try {
			jo2.put("status", 0);
			jo2.put("errorMsg", "");
			jo2.put("data", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String info = jo2.toString();
		final String callbackFunc = "OnInitCallback";
		
		Platform.handler.post(new Runnable() {
	            public void run() {
	                Message msg = new Message();
	                msg.what = 1; // init callback id
	                Bundle b = new Bundle();
	                b.putString("data", info);
	                b.putString("callback", callbackFunc);
	                msg.setData(b);
	                Platform.handler.sendMessage(msg);
	            }
	     });
		
    }

    @Override
    public void pluginOnDestroy() {
    	Log.d("Cookie", "BaiduDK OnDestroy");
    	// Releases the SDK with the same context that was passed to init.
    	DkPlatform.destroy(mActivity);
    }

    @Override
    public void pluginOnNewIntent(Intent intent) {
    }

    @Override
    public void pluginOnPause() {
    }

    @Override
    public void pluginOnResume() {
    }
    
    /*
     * 设置平台的悬浮球响应回调函数.
     */
    private void setDkSuspendWindowCallBack() {
		// The state code defaults to 0, so a response that cannot be parsed matches no branch and
		// is ignored. Only 2005 triggers the user-change message.
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {

			public void onResponse(String rawData) {
				int stateCode = 0;
				try {
					JSONObject jsonResult = new JSONObject(rawData);
					stateCode = jsonResult.getInt("state_code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 返回的是重新登陆请求
				if (stateCode == 2005) {
					Platform.handler.post(new Runnable(){

						public void run() {
							Log.d("Cookie", "Change User");
							// 用户切换账号, 以logout消息带"OnChangeUser"的callback通知Unity
							// 生成{status:xx, errorMsg:xx, data:xx}的json
							JSONObject jo2 = new JSONObject();
							try {
								jo2.put("status", 0);
								jo2.put("errorMsg", "");
								jo2.put("data", "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final String info = jo2.toString();
							
							Message msg = new Message();
							msg.what = 3; // logout callback id
							Bundle b = new Bundle();
							b.putString("data", info);
							b.putString("callback", "OnChangeUser");
							msg.setData(b);
							Platform.handler.sendMessage(msg);
						}
						
					});
					
				}
			}
		});
	}
    
    public Intent getLoginIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 1001);
		// DKContainerActivity receives function_code 1001 in the extras for the login screen.
		Intent intent = new Intent(mActivity, DKContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
    
    /**
     * 得到充值界面的Intent
     */
    private Intent getRechargeIntent(int amount,int exchangeRatio,String strGamebiName ,String strOrderId,String strPayDesc){
    	Bundle bundle = new Bundle();
    	// The pay center Intent takes function_code 2001. Amount and ratio are turned into decimal
    	// strings, e.g. 6 becomes "6".
    	bundle.putInt("function_code", 2001);
    	bundle.putString("cp_amount", amount+"");
    	bundle.putString("cp_exchange_ratio", exchangeRatio+"");
    	bundle.putString("cp_order_id", strOrderId);
    	bundle.putString("cp_pay_desc", strPayDesc);
    	bundle.putString("cp_gamebi_name", strGamebiName);
    	Intent intent = new Intent(mActivity, DKPaycenterActivity.class);
    	intent.putExtras(bundle);
    	
    	
    	return intent;
    }

    /**
     * openForum and the other interface methods below it have empty bodies, so these calls send no
     * message back to Unity.
     */
    @Override
    public void openForum(String strParam) {
    }

    @Override
    public void OpenGameUserCenter(String strParam) {
    }

    @Override
    public void hideFloatBtn(String strParam) {
    }

    @Override
    public void showFloatBtn(String strParam) {
    }

    @Override
    public void realNameRegist(String userId, String encryInfo) {
    	
    }

    @Override
    public void requestAntiAddition(String userId, String callBackInfo) {
    	
    }

    @Override
    public void openPausePage(String callBackInfo) {
    }

    @Override
    public void openExitPage(String callBackInfo) {
    }

}
