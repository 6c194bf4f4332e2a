/*
 * Sends WeChat login, payment, web-page share and mini-program requests from static methods, and
 * receives WeChat's answers as this activity. Each static method creates and registers the shared
 * IWXAPI on first use with ExtensionApi.appActivity, checks that WeChat is installed, then builds
 * and sends one request. WeChat later starts this activity; onCreate or onNewIntent passes the
 * intent to handleIntent, which calls onReq or onResp here. onResp turns login and share results
 * into a message string for ExtensionApi.callBackOnGLThread and then closes the activity.
 */
package com.melnevo.fish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.cocos2dx.javascript.extension.ExtensionApi;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Shared by the static entry points, which create and register it on first use. onCreate
	 * closes at once while it is null, and onNewIntent only follows an onCreate that used it.
	 */
	public static IWXAPI mWXapi;

	/**
	 * Width and height in pixels of the share thumbnail; both sides are forced to it, so a 600x400
	 * picture becomes 150x150 and loses its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("heartbeatfishoverseas","WXEntryActivity  onCreate"); 
		// WeChat may answer a new process after this one was killed: nothing was asked in it, and
		// no game runs to take the answer.
		if (mWXapi == null) {
			finish();
			return;
		}
		// handleIntent reads the WeChat data in the intent and calls back onReq or onResp on this
		// activity.
		mWXapi.handleIntent(this.getIntent(), this);
	}

	@Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      Log.d("heartbeatfishoverseas","WXEntryActivity  onNewIntent"); 
      // Stores the new intent so that a later getIntent returns it rather than the one that first
      // started the activity.
      setIntent(intent);
      mWXapi.handleIntent(intent, this);
  }
	
	@Override
	public void onReq(BaseReq req) {
		// Requests that WeChat starts itself are only logged, and nothing is sent to the game.
		Log.d("heartbeatfishoverseas","++++++++++++++++++onReq: "+ req.getType()); 
	

	}


	@Override
	public void onResp(BaseResp resp) {
		Log.d("heartbeatfishoverseas","==================onResp: "+ resp.getType()); 
    
	// Only types 1 (login) and 2 (share) send a message to the game; types 5 and 19 and any other
	// type send nothing, but every type still reaches the finish below.
	if(resp.getType() == 1)//登录返回
	{
		Log.d("heartbeatfishoverseas","微信登录授权返回"); 
		Log.d("heartbeatfishoverseas"," onResp: " + resp.errCode); 
		
	   switch (resp.errCode){
		case BaseResp.ErrCode.ERR_OK:
			// The cast holds because a type 1 response is the answer to the SendAuth.Req sent by
			// wxLogin; state comes back as the value set there and is only logged, not compared.
			SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
			String code = sendAuthResp.code;
			Log.d("heartbeatfishoverseas", "country:" + sendAuthResp.country);
			Log.d("heartbeatfishoverseas", "lang:" + sendAuthResp.lang);
			Log.d("heartbeatfishoverseas", "state:" + sendAuthResp.state);
			Log.d("heartbeatfishoverseas", "url:" + sendAuthResp.url);
		    //{type:"wx_type_login", "status":success fail cancel, "code":"code"}
		    ExtensionApi.callBackOnGLThread(bindMsg(ExtensionApi.EXTENSION_WX_TYPE_LOGIN, 1, code));
			break;// 授权成功
		// Cancel, communication error and any other code all send status 0 with the error code as
		// text, so bindMsg(type, 0, "-2") gives {type:"…", "status":0, "code":"-2"}.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.d("heartbeatfishoverseas", "授权取消");
			//{type:"wx_type_login", "status":0, "code":"code"}
			ExtensionApi.callBackOnGLThread(bindMsg(ExtensionApi.EXTENSION_WX_TYPE_LOGIN, 0, "" + resp.errCode));
			break;// 授权取消
		case BaseResp.ErrCode.ERR_COMM:
			Log.d("heartbeatfishoverseas", "授权失败");
			//{type:"wx_type_login", "status":0, "code":"code"}
			ExtensionApi.callBackOnGLThread(bindMsg(ExtensionApi.EXTENSION_WX_TYPE_LOGIN, 0, "" + resp.errCode));
			break;// 授权失败
		default:
			ExtensionApi.callBackOnGLThread(bindMsg(ExtensionApi.EXTENSION_WX_TYPE_LOGIN, 0, "" + resp.errCode));
			break;
		   }

	}else if (resp.getType() == 5) 
	{

	}else if (resp.getType() == 2)//分享回调
	{
		
		Log.d("heartbeatfishoverseas","微信分享返回"); 
		Log.d("heartbeatfishoverseas"," onResp: " + resp.errCode); 
		
		// On success the code field carries fixed text instead of a number; every other error code
		// gives status 0 with the code as text.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) 
		{
			//{type:"wx_type_share", "status":1 0, "code":"code"}
			ExtensionApi.callBackOnGLThread(bindMsg(ExtensionApi.EXTENSION_WX_TYPE_SHARE, 1, "分享成功"));
		} else 
		{
			//{type:"wx_type_share", "status":1 0, "code":"code"}
			ExtensionApi.callBackOnGLThread(bindMsg(ExtensionApi.EXTENSION_WX_TYPE_SHARE, 0, "" + resp.errCode));
		}
	}else if (resp.getType() == 19)//打开小程序返回
	{


		WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
		String extMsg = launchMiniProgramResp.extMsg;
		
	}
	// Closes the activity after every response so the game screen shows again.
	finish();
	}
	//微信登录授权
	public static void wxLogin()
	{
		Log.d("heartbeatfishoverseas", "wxLogin ");
		
		// The first static call, whichever it is, creates the shared API; later calls reuse it.
		if(mWXapi == null)
		{
			Log.d("heartbeatfishoverseas", "createWXAPI ");
			mWXapi = WXAPIFactory.createWXAPI(ExtensionApi.appActivity, "YOUR_WECHAT_APP_ID", false);
			mWXapi.registerApp("YOUR_WECHAT_APP_ID");	
		}
		
		if (!mWXapi.isWXAppInstalled()) {
			 showToast("您尚未安装微信客户端");
	         //{type:"wx_type_login", "status":0, "code":"code"}
	         ExtensionApi.callBackOnGLThread("{type:\"wx_type_login\", \"status\":0, \"code\":\"\"}");
              
	         return;
	     }
		
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo asks for access to the user's profile; the code from onResp is what the
		// server exchanges for it.
		req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mWXapi.sendReq(req);
        Log.d("heartbeatfishoverseas", "拉起微信授权");
	}


	//微信支付
	public static void buyGoods(String partnerId ,String nonceStr, String prepayId, String sign, String timeStamp) 
	{

		
		if(mWXapi == null)
		{
			Log.d("heartbeatfishoverseas", "createWXAPI ");
			mWXapi = WXAPIFactory.createWXAPI(ExtensionApi.appActivity, "YOUR_WECHAT_APP_ID", false);
	        mWXapi.registerApp("YOUR_WECHAT_APP_ID");	
		}
		
		// Unlike wxLogin, a failure here only shows a toast and sends no message to the game.
		if (!mWXapi.isWXAppInstalled()) {
			 showToast("您尚未安装微信客户端");
			 return;
	      }
		// Compares the API level that the installed WeChat reports with a fixed minimum; older
		// clients stop here with a toast.
		int wxSdkVersion = mWXapi.getWXAppSupportAPI();
       // 最低支持微信支付的客户端版本
       if (wxSdkVersion < 570425345) {
    	   showToast("微信客户端不支持微信支付");
           return;
        }

      // partnerId, prepayId, nonceStr, timeStamp and sign must come from the same server-side
      // order and signature; packageValue is a fixed string.
      PayReq req = new PayReq();

      req.appId = "YOUR_WECHAT_APP_ID";

      req.partnerId = partnerId;
      req.nonceStr = nonceStr;
      req.prepayId = prepayId;
      req.packageValue = "Sign=WXPay";
      req.timeStamp = timeStamp;
      req.sign = sign;

      mWXapi.sendReq(req);
    }       
	
	//分享到微信和朋友圈
		public static void wxshare(int share_to_wx, String wx_shareweb_title, String wx_shareweb_txt,
		       String wx_shareweb_link, String wx_shareweb_filepath ) 
	{

			if(mWXapi == null)
			{
				Log.d("heartbeatfishoverseas", "createWXAPI ");
				mWXapi = WXAPIFactory.createWXAPI(ExtensionApi.appActivity, "YOUR_WECHAT_APP_ID", false);
		        mWXapi.registerApp("YOUR_WECHAT_APP_ID");	
			}
			
			if (!mWXapi.isWXAppInstalled()) 
			{
			   showToast("您尚未安装微信客户端");
			   return;
		    }
			
			//初始化一个WXWebpageObject对象
			   WXWebpageObject webpage = new WXWebpageObject();
			   
			   webpage.webpageUrl = wx_shareweb_link;

			//用WXWebpageObject对象初始化一个WXMediaMessage对象
			  WXMediaMessage msg = new WXMediaMessage(webpage);
			  msg.title = wx_shareweb_title;
			  msg.description = wx_shareweb_txt;
			  String pathsrc = wx_shareweb_filepath;
			   //在本地文件找到图片
			  
			  if(fileIsExists(pathsrc))
			  {
	
				  //生成一个原始的bitmap图片
				  Bitmap bmp = BitmapFactory.decodeFile(pathsrc);
				  //生成一个缩略图，以保证进程间通信不会超过最大值
				  Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				  // A bitmap already of that size comes back as it is, and is recycled below.
				  if (thumbBmp != bmp) {
					  // Frees the full-size image once the thumbnail exists; the thumbnail itself
					  // is freed by bmpToByteArray.
					  bmp.recycle();
				  }
				  msg.thumbData = bmpToByteArray(thumbBmp, true);
		  
			  }else
			  {
				  //从资源文件夹取图片
				  //从应用包的资源获取图标
				  ApplicationInfo appInfo = ExtensionApi.appActivity.getApplicationInfo();
				  int icon_id = ExtensionApi.appActivity.getResources().getIdentifier("ic_launcher", "mipmap",appInfo.packageName);

				
				  Bitmap thumbBmp = BitmapFactory.decodeResource(ExtensionApi.appActivity.getResources(), icon_id);
				
				  msg.thumbData = bmpToByteArray(thumbBmp, true);
			  }
			  
		  
			
			 //构造一个Req
			 SendMessageToWX.Req req = new SendMessageToWX.Req();
			 // A unique transaction id, "webpage" followed by the current millisecond time, which
			 // WeChat returns with the response.
			 req.transaction = buildTransaction("webpage");
			 req.message = msg;
			 // 1 shares to a chat and 2 to the timeline; any other value, such as 0 or 3, falls
			 // back to a chat.
			 if(share_to_wx == 1)
			 {
				   req.scene = SendMessageToWX.Req.WXSceneSession;
			 }else  if(share_to_wx == 2)
		     {
				   req.scene = SendMessageToWX.Req.WXSceneTimeline;
			  }else
			  {
		    	  req.scene = SendMessageToWX.Req.WXSceneSession;
			  }
			  //调用api接口发送数据到微信
			  mWXapi.sendReq(req);
				
	}

		//打开小程序
		public static void openMiniProgram(String userName , String path)
		{
            if(mWXapi == null)
			{
				Log.d("heartbeatfishoverseas", "createWXAPI ");
				mWXapi = WXAPIFactory.createWXAPI(ExtensionApi.appActivity, "YOUR_WECHAT_APP_ID", false);
		        mWXapi.registerApp("YOUR_WECHAT_APP_ID");	
			}
			
			if (!mWXapi.isWXAppInstalled()) {
				 showToast("您尚未安装微信客户端");
				 return;
		      }
			// Uses the same minimum API level and toast text as buyGoods.
			int wxSdkVersion = mWXapi.getWXAppSupportAPI();
	       if (wxSdkVersion < 570425345) {
	    	   showToast("微信客户端不支持微信支付");
	           return;
	        }

	         WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
	         // userName is the mini program's original id, and path may be empty to open its home
	         // page; the release build is always opened.
	         req.userName = userName; // 填小程序原始id
	         req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
	         Log.d("heartbeatfishoverseas", "path = "+path);
	         req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
	         mWXapi.sendReq(req);
		}
	
	
	    /**
	     * Puts the values into the text without quoting or escaping them.
	     */
	    private String bindMsg(String type, int status, String code){
			//type:
			//wx_type_login：微信登录， 返回code，code用于去后台请求token
			// wx_type_share：微信分享   返回 分享成功 或者分享失败 文案
	    	return "{type:\"" + type + "\", \"status\":" + status +", \"code\":\""+ code + "\"}";
		}	


	   private static  void showToast(final String str) 
	    { 
	        // runOnUiThread lets callers on the game thread show a toast, which has to be created
	        // on the UI thread.
	        ExtensionApi.appActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(ExtensionApi.appActivity, str, Toast.LENGTH_SHORT).show();
	            }
	        });
	        
	     } 
	   
	   /**
	    * Returns false for a missing file and also for any exception, such as the
	    * NullPointerException that new File(null) throws, so a null path falls back to the
	    * launcher icon.
	    */
	   public static boolean fileIsExists(String strFile)
	    {
	        try
	        {
	            File f=new File(strFile);
	            if(!f.exists())
	            {
	                return false;
	            }
	        }
	        catch (Exception e)
	        {
	            return false;
	        }

	        return true;
	    }
	   
	   public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	 		ByteArrayOutputStream output = new ByteArrayOutputStream();
	 		// PNG is lossless, so the quality value of 100 has no effect; the bytes are written
	 		// before the bitmap is recycled, because a recycled bitmap cannot be compressed.
	 		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	 		if (needRecycle) {
	 			bmp.recycle();
	 		}

	 		byte[] result = output.toByteArray();
	 		try {
	 			output.close();
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}

	 		return result;
	 	}
	 	
	   /**
	    * With a null type the id is just the millisecond time.
	    */
	   public static String buildTransaction(final String type) {
		   return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	   }
}
