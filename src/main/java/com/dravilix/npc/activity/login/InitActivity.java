/*
 * Runs once at start-up with no layout of its own. It initializes the push SDK, copies the bundled
 * lnca.db asset to external storage, and then routes to the guide on first launch or to the
 * welcome screen otherwise, finishing itself in both cases.
 */
package com.dravilix.npc.activity.login;

import android.os.Bundle;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.commen.SharedPreferenceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InitActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		
		// A failed copy only shows a toast; routing to the next screen still goes ahead.
		try {
			copyCADBToSD();
		} catch (IOException e) {
			showToastMsg("sd卡访问失败");
		}
		
		SharedPreferenceInfo sharedPreferenceInfo = new SharedPreferenceInfo(this);
		if(sharedPreferenceInfo.isFirst()) {
			// The first-launch flag is cleared before leaving, so the guide appears only on the
			// first start.
			sharedPreferenceInfo.setFirst(false);
			doStartActivity(GuideActivity.class);
		} else {
			doStartActivity(WelcomeActivity.class);
		}
		// Finishing here means pressing back on the next screen does not return to this one.
		finish();
	}
	
	private void copyCADBToSD() throws IOException
	{ 
		File d = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/rendadaibiao/db");
		
		// The directory is created if it is missing, so that the FileOutputStream below can create
		// the file inside it.
		if (!d.exists()) 
		{
			d.mkdirs();
		}
		// 定义OutputStream操作数据库
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/rendadaibiao/db/lnca.db");
		
		// FileOutputStream truncates any existing file, so the database copy is rewritten from the
		// asset on every launch.
		OutputStream myOutput = new FileOutputStream(f) ; 
		
		// 定义InputStream读入数据库
		InputStream myInput = this.getAssets().open("lnca.db") ; 
		
		// 拷贝数据库
		byte [] buffer = new byte[ 1024 ] ; 
		int length = myInput.read(buffer); 
		// The copy moves up to 1024 bytes per read and stops once read returns -1 at end of
		// stream.
		while (length > 0)
		{ 
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer); 
		} 
		myOutput.flush(); 
		myInput.close();
		myOutput.close();
	}

}
