/*
 * Performs a certificate login with the CA service. It opens a local certificate store on external
 * storage, checks the PIN, selects a certificate by ID and signs a random challenge fetched from
 * the service. It then posts the certificate, challenge and signature back to the service. The
 * login succeeds only when a non-empty token comes back. doInBackground returns "success" or a
 * message, and onPostExecute reports it under METHOD_NAME.
 */
package com.dravilix.npc.asynctask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.lnca.LNCAReq;
import com.dravilix.npc.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CA认证
 */
public class CAAsyncTask extends AsyncTask<String, Boolean, String> {

	private BaseActivity activity;

	private boolean isShowLoading;

	/**
	 * onPostExecute tests for this exact value; every other string is shown as a failure message.
	 */
	private final String RESULT_SUCCESS = "success";
	private final String RESULT_FAIL = "CA验证失败";

	public static final String METHOD_NAME = "CAtest";

	public CAAsyncTask(BaseActivity activity, boolean isShowLoading) {
		this.activity = activity;
		this.isShowLoading = isShowLoading;
	}

	@Override
	protected void onPreExecute() {
		if (isShowLoading) {
			activity.showLoadingDialog();
		}
		super.onPreExecute();
	}

	// 监测网络是否连接，true为通，false为不通
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		}
		return false;
	}

	/**
	 * CA证书验证过程
	 */
	@Override
	protected String doInBackground(String... params) {
		String cmd = "";
		// The service URL can be overridden through a system property; otherwise the built-in
		// default is used.
		String sendUrl = System.getProperty("npc.ca.url", "http://203.0.113.10:2010/ssoworker");
		int nRet = 0;

		// Every LNCAReq call returns 0 on success, and any nonzero step leaves this failure
		// message as the result.
		String result = RESULT_FAIL;

		if (!isNetworkConnected()) {// 检测网络是否通
			result = "没有网络连接，请检查您的网络";
		} else {
			try {
				// 证书库路径（SD卡）
				String dbpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rendadaibiao/db/";

				LNCAReq req = new LNCAReq();

				// 初始化数据
				nRet = req.InitwithPath(dbpath);
				if (nRet != 0) {
					return result;
				}

				nRet = req.CheckPIN("PIN_PLACEHOLDER".getBytes());
				if (0 != nRet) {
					return result;
				}

				// No certificates in the store (count 0) skips the rest and keeps RESULT_FAIL.
				nRet = req.GetCertNum();
				String theStrCertID = "Vh2Ayp+qlaEYsgRUtv8XE4NlKhI=";
				if (nRet > 0) {
					// On success the selected certificate is read from req.bytecert, and after
					// SignData the signature is read from req.bytesigned.
					nRet = req.GetCertByid(theStrCertID.getBytes(), 1);
					if (nRet == 0) {
						// 从CA服务获取随机数并签名
						String theStrRand = sendPostWithParmsAndGetResult(sendUrl, "cmd=getrand", "rand");
						nRet = req.SignData(req.bytecert, theStrRand.getBytes());
						if (nRet == 0) {
							// NO_WRAP keeps the Base64 text on one line, and the cert and
							// signature are URL-encoded because Base64 uses '+', '/' and '='.
							String szCertB64 = Base64.encodeToString(
									req.bytecert, Base64.NO_WRAP);
							String szData = Base64.encodeToString(
									req.bytesigned, Base64.NO_WRAP);
							// 执行CA服务登陆
							cmd = "cmd=certlogin";
							cmd += "&cert=";
							cmd += URLEncoder.encode(szCertB64, "utf-8");
							cmd += "&rand=";
							cmd += theStrRand; 
							cmd += "&signed=";
							cmd += URLEncoder.encode(szData, "utf-8");
							
							String token = sendPostWithParmsAndGetResult(sendUrl, cmd, "token");
							// A missing or empty token leaves the result at RESULT_FAIL.
							if (token != null && !token.equals("")) {
								//认证通过
								result = RESULT_SUCCESS;
							}

						}
					}
				}
			} catch (Exception e) {
				// Any exception, including a JSONException from the helper, is reported as the
				// network-failure message.
				String Ex = e.getMessage();
				Log.d("st", String.valueOf(Ex));
				return "接口调用异常，请检查您的网络状况";
			}
		}
		return result;
	}
	
	/**
	 * Posts param as the raw body with 3-second connect and read timeouts and parses the response
	 * as JSON. It returns the string form of the field named by token, or "" on a non-200 status
	 * or an I/O error. A missing field makes JSONObject.get throw JSONException, which reaches the
	 * caller.
	 */
	private String sendPostWithParmsAndGetResult(String Url,String param,String token) throws JSONException {
		String Result = "";

		URL verifyBindUrl = null;
		try {
			verifyBindUrl = new URL(Url);
			HttpURLConnection Conn = (HttpURLConnection) verifyBindUrl.openConnection();
			Conn.setRequestMethod("POST");
			Conn.setConnectTimeout(3000);	//设置连接超时时间
			Conn.setReadTimeout(3000);
	        Conn.setDoOutput(true);			      
	        byte[] mydata=param.toString().getBytes();
	        Conn.getOutputStream().write(mydata);
			int code = Conn.getResponseCode();
			if(code == 200){
				InputStream inStream = Conn.getInputStream();  
		        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		        byte[] buffer = new byte[1024]; 
		        int len = 0;  
		        // Reads in 1024-byte chunks until read returns -1, so responses of any length are
		        // fully collected.
		        while( (len = inStream.read(buffer)) != -1 ){  
		            outStream.write(buffer, 0, len);  
		        }  
		        inStream.close();			        
		        byte[] data = outStream.toByteArray();//网页的二进制数据  
		        outStream.close();  
		        // Decoded with the platform default charset.
		        String json = new String(data);
		        JSONObject jsonObject = new JSONObject(json);
				Result = jsonObject.get(token).toString();
			  }

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
			}
		return Result;
	}

	@Override
	protected void onPostExecute(String result) {
		activity.dismissLoadingDialog();

		if (RESULT_SUCCESS.equals(result) ) {
			activity.onAsyncTaskResult(METHOD_NAME, result);
		} else {
			activity.onAsyncTaskFail(METHOD_NAME);
			activity.showToastMsg(result);
		}

		super.onPostExecute(result);
	}
}
