/*
 * Lets the user set or change the gesture unlock pattern for the logged-in user, which is stored
 * in UserLoginDB under the login name. If a pattern is already stored, the view first checks the
 * old pattern through onGestureEvent, and a match clears the answer before the new pattern is
 * taken. onGestureSet then takes the new pattern twice. The first drawing is kept in the gesture
 * field and the second is compared with it. After every attempt the handler resets the view
 * DELAY_TIME milliseconds later, so the drawn pattern stays visible briefly.
 */
package com.dravilix.npc.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.data.db.UserLoginDB;
import com.dravilix.npc.data.db.UserLoginInfo;
import com.dravilix.npc.view.TopBarHolder;
import com.dravilix.npc.view.gesturelock.GestureLockViewGroup;

/**
 * 设置手势密码
 */
public class SetGestureActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener,
		GestureLockViewGroup.OnGestureLockViewListener {

	/**
	 * Delay in milliseconds between a gesture result and clearing the drawing from the view.
	 */
	private final int DELAY_TIME = 500;

	private TextView text;
	private GestureLockViewGroup gestureLockViewGroup;
	/**
	 * First drawing of the new pattern; null means the next onGestureSet call is the first
	 * drawing.
	 */
	private int[] gesture;

	private UserLoginDB db;

	/**
	 * Created without a looper, so it runs on the thread that builds the activity, the UI thread;
	 * every message just resets the view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			gestureLockViewGroup.reset();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so BaseActivity's onCreate already sees this
		// content view.
		setContentView(R.layout.activity_set_gesture);
		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		topBarHolder.setTitle("修改手势密码");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(4);

		text = (TextView) findViewById(R.id.text);
		gestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.gestureview);
		gestureLockViewGroup.setOnGestureLockViewListener(this);

		db = new UserLoginDB(this);
		UserLoginInfo info = db.getUserInfo(userInfo.getLoginname());
		// No stored record, or an empty stored array, skips checking the old pattern and goes
		// straight to drawing a new one.
		if (info == null || info.getArray().length <= 0) {
			text.setText("绘制解锁图案");
		} else {
			gestureLockViewGroup.setAnswer(info.getArray());
			text.setText("请绘制旧的解锁图案");
		}
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void onBlockSelected(int cId) {
	}

	@Override
	public void onGestureEvent(boolean matched) {
		if (matched) {
			// 清空之前的图案
			gestureLockViewGroup.setAnswer(null);

			handler.sendEmptyMessageDelayed(0, DELAY_TIME);
			text.setText("请绘制新的解锁图案");
		} else {
			handler.sendEmptyMessageDelayed(0, DELAY_TIME);
			text.setText("密码错误，请重新输入");
		}
	}

	@Override
	public void onUnmatchedExceedBoundary() {

	}

	@Override
	public void onGestureSet(int[] gesture) {
		// On the first drawing the pattern is only remembered; nothing is saved until a second
		// drawing matches it.
		if (this.gesture == null) {
			this.gesture = gesture;
			handler.sendEmptyMessageDelayed(0, DELAY_TIME);
			text.setText("请再一次绘制解锁图案");
		} else {
			// 密码一致
			if (isMatch(this.gesture, gesture)) {
				// The record is read again and updated rather than replaced, so the user keeps a
				// row under the same login name.
				UserLoginInfo info = db.getUserInfo(userInfo.getLoginname());
				if (info == null) {
					info = new UserLoginInfo();
					info.setUsername(userInfo.getLoginname());
				}
				info.setArray(gesture);
				db.insertOrUpdate(info);

				showToastMsg("修改成功");
				finish();
			} else { // 密码不一致
				// A mismatch discards the first drawing, so the user must start the two-step entry
				// again.
				this.gesture = null;
				handler.sendEmptyMessageDelayed(0, DELAY_TIME);
				text.setText("两次密码不一致");
			}
		}
	}

	/**
	 * Compares two patterns element by element; both must be non-null, e.g. {1,2,3} vs {1,2,4}
	 * fails at index 2 and {1,2} vs {1,2,3} fails on length.
	 */
	private boolean isMatch(int[] gesture1, int[] gesture2) {
		if (gesture1.length == gesture2.length) {
			for (int i = 0; i < gesture1.length; i++) {
				if (gesture1[i] != gesture2[i])
					return false;
			}
		} else {
			return false;
		}
		return true;
	}

}
