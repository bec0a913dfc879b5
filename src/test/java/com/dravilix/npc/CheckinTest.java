/*
 * Covers check-in. A staff member opens the first activity from the sign-in list, sees its counts
 * and QR code, and checks members in by scanning. A representative checks himself in by scanning
 * an activity code from the mine page or the card screen. scan feeds ScanActivity's camera a
 * preview frame carrying a rendered QR code. After that frame the scanner has finished, and its
 * result goes back to the screen that opened it. NpcServer.checkedIn and alerts confirm what
 * reached the server.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravilix.npc.activity.admin.checkin.CheckinActivity;
import com.dravilix.npc.activity.admin.checkin.CheckinListActivity;
import com.dravilix.npc.activity.admin.checkin.NotCheckinListActivity;
import com.dravilix.npc.activity.admin.checkin.ScanActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.activity.mine.CardActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hyphenate.chatuidemo.ui.ChatActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import npcstub.NpcServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CheckinTest extends AppTestBase {
	/**
	 * Appended to an activity id to form an activity code; the tests put hd-0001 or hd-0003 in
	 * front of it.
	 */
	private static final String ACTIVITY_CODE = ":示例机构履职系统活动ID";

	/** Opens ScanActivity from the given view and holds a QR code of the text before its camera. */
	private static void scan(Activity screen, int id, String text) throws Exception {
		click(screen, id);
		ScanActivity scan = follow(ScanActivity.class);
		// Read by reflection because ScanActivity keeps its camera in a private field.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// The buffer is sized as a 4:2:0 frame of 1.5 bytes per pixel, so a 640x480 preview would
		// need 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 makes the chroma bytes neutral; the luma bytes at the start of the frame are
		// overwritten below.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				// The offsets centre the 400 by 400 code. With a 640 pixel wide preview, qx is x
				// minus 120, so columns 120 to 519 hold the code.
				int qx = x - (size.width - 400) / 2, qy = y - (size.height - 400) / 2;
				boolean dark = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
				// Each luma byte is black for a dark module and white everywhere else, including
				// outside the code.
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding happens inside the preview callback, so the scanner must already be finishing
		// here, or the code was not read.
		assertTrue(scan.isFinishing());
		returnResult(screen, scan);
	}

	private static CheckinActivity openCheckin() throws Exception {
		MainActivity main = login(STAFF, PASSWORD);
		until(() -> main.findViewById(R.id.signin) != null);
		click(main, R.id.signin);
		CheckinListActivity list = follow(CheckinListActivity.class);
		until(() -> rows(list).contains("代表集中视察城市建设"));
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		CheckinActivity checkin = follow(CheckinActivity.class);
		until(() -> "代表集中视察城市建设".equals(text(checkin, R.id.record_title)));
		return checkin;
	}

	private static void remind(Activity absent, int row, int choice) {
		ListView list = (ListView) absent.findViewById(R.id.listview);
		// A row click opens a popup of contact choices, and clicking the given choice id in that
		// popup acts on the row's member.
		list.performItemClick(list.getChildAt(row), row, 0);
		popup(choice).performClick();
	}

	@Test
	public void staffScansMemberCardAndCountsRefresh() throws Exception {
		CheckinActivity checkin = openCheckin();
		// Three members are due at this activity, and the reset data already has one checked in.
		assertEquals(Arrays.asList("应到：3人", "实到：1人", "未到：2人"), texts(checkin.findViewById(R.id.gridview)));
		Bitmap code = ((BitmapDrawable) ((ImageView) checkin.findViewById(R.id.code_img)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8");
		// The screen's code is the activity id followed by ACTIVITY_CODE; decoding the bitmap
		// proves the image holds exactly that text.
		assertEquals("hd-0001" + ACTIVITY_CODE, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))), hints).getText());

		// A product barcode text is refused, while a member card text of the form id:name checks
		// that member in.
		scan(checkin, R.id.right_text, "6901234567892");
		waitToast("二维码错误");
		scan(checkin, R.id.right_text, "rddb-0001:王建国");
		waitToast("王建国签到成功");
		until(() -> texts(checkin.findViewById(R.id.gridview)).contains("实到：2人"));
		assertTrue(texts(checkin.findViewById(R.id.gridview)).contains("未到：1人"));
		// The grid is checked first and the server record after, so the screen and the server must
		// both agree.
		assertTrue(NpcServer.checkedIn("hd-0001").contains("rddb-0001"));
	}

	@Test
	public void notCheckedInMembersAreRemindedCalledAndChatted() throws Exception {
		CheckinActivity checkin = openCheckin();
		click(checkin, R.id.not_checkin_layout);
		NotCheckinListActivity absent = follow(NotCheckinListActivity.class);
		until(() -> rows(absent).contains("赵敏"));
		// Each absent row shows three texts (name, delegation and phone), so the list holds two
		// members.
		assertEquals(Arrays.asList("王建国", "中山区代表团", "13800000001", "赵敏", "西岗区代表团", "13800000004"),
				rows(absent));

		remind(absent, 1, R.id.push);
		waitToast("发送提醒成功");
		remind(absent, 1, R.id.sms);
		until(() -> NpcServer.alerts().size() == 2);
		// Each alert records the member id and the channel. Only the SMS entry adds a phone
		// number; the push entry ends with a space.
		assertEquals(Arrays.asList("rddb-0004 tuisong ", "rddb-0004 duanxin 13800000004"), NpcServer.alerts());

		remind(absent, 1, R.id.call);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
		remind(absent, 0, R.id.im);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Chat opens with the member's chat id, which here is the phone number with an npc prefix.
		assertEquals("npc13800000001", chat.getStringExtra("userId"));
	}

	@Test
	public void representativeScansActivityCodeFromMineAndCard() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		((ViewPager) main.findViewById(R.id.ViewPager)).setCurrentItem(3);
		until(() -> main.findViewById(R.id.scan) != null);
		// On the representative's side a member card code is refused; only activity codes check
		// in.
		scan(main, R.id.scan, "rddb-0002:刘丽华");
		waitToast("二维码错误");
		scan(main, R.id.scan, "hd-0003" + ACTIVITY_CODE);
		waitToast("签到成功");
		assertTrue(NpcServer.checkedIn("hd-0003").contains("rddb-0001"));

		click(main, R.id.card);
		CardActivity card = follow(CardActivity.class);
		assertFalse(NpcServer.checkedIn("hd-0001").contains("rddb-0001"));
		// The earlier check-in left the same success text as the latest toast. Resetting it makes
		// waitToast wait for the card screen's own toast.
		ShadowToast.reset();
		scan(card, R.id.scan, "hd-0001" + ACTIVITY_CODE);
		waitToast("签到成功");
		assertTrue(NpcServer.checkedIn("hd-0001").contains("rddb-0001"));
	}
}
