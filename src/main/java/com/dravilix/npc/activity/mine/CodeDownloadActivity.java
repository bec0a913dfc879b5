/*
 * Shows the QR-code download screen from its layout with no logic of its own: it sets the top-bar
 * title, marks bottom-bar tab 4 and finishes when the left top-bar button is pressed.
 */
package com.dravilix.npc.activity.mine;

import android.os.Bundle;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.view.TopBarHolder;

public class CodeDownloadActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_code_download);
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		topBarHolder.setTitle("下载二维码");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(4);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {}

}
