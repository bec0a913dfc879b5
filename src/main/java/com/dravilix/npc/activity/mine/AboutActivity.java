/*
 * Shows the About screen: the top bar's left button closes it and the text view shows the
 * installed app's versionName.
 */
package com.dravilix.npc.activity.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.view.TopBarHolder;

/**
 * 关于：显示当前版本
 */
public class AboutActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		topBarHolder.setTitle("关于");
		topBarHolder.setListener(this);

		TextView version = (TextView) findViewById(R.id.tv_version);
		try {
			// Looks up the app's own package; if that fails, the exception is only logged and the
			// view keeps its layout text.
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
	}
}
