/*
 * Drives the performance-record screens end to end after a login. openList opens the list from the
 * main grid, open picks a row, and takePhoto and longPress act on the detail screen's photo grid.
 * The row order the tests rely on is the posted record at position 0 and the unposted one at 1,
 * with new records landing at 0. Camera capture works without a camera: MediaScanner answers the
 * media-store call, and takePhoto writes a real JPEG where the camera intent asks. The tests cover
 * submit with a failing upload, draft saves, deletes, server photo download and form validation.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.activity.member.performanceRecord.ImageViewActivity;
import com.dravilix.npc.activity.member.performanceRecord.PerformanceDetailActivity;
import com.dravilix.npc.activity.member.performanceRecord.PerformanceRecordListActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

import npcstub.NpcServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PerformanceRecordTest extends AppTestBase {

	/**
	 * Logs in, opens the grid's second cell (position 1) and returns only once the seeded posted
	 * record is listed.
	 */
	private static PerformanceRecordListActivity openList() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		// The grid may not exist yet right after login, so the code waits for it before clicking.
		until(() -> main.findViewById(R.id.gridview) != null);
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 1, 0);
		PerformanceRecordListActivity list = follow(PerformanceRecordListActivity.class);
		until(() -> rows(list).contains("参加市人大常委会会议"));
		return list;
	}

	/**
	 * Clicks a row with a null view; only the position decides which record the detail screen
	 * shows.
	 */
	private static PerformanceDetailActivity open(Activity list, int position) throws Exception {
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, position, 0);
		return follow(PerformanceDetailActivity.class);
	}

	/**
	 * Checks only the newest dialog, so call it right after the action that raises the dialog; the
	 * positive button accepts.
	 */
	private static void confirm(String message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The media scanner Android asks about a camera's file URI (target SDK below 30); it hands the file URI back. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any method by wrapping the path in arg as a file URI under EXTRA_STREAM. For
		 * example, arg "/x/a.jpg" comes back as a file URI for /x/a.jpg.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Reports a successful load; the other members are no-ops returning null or 0.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the add-photo cell, takes a picture and hands the camera's file back. */
	private static void takePhoto(Activity detail) throws Exception {
		GridView photos = (GridView) detail.findViewById(R.id.gridview);
		// Waits until every adapter item has a view, so the last child is the add-photo cell; with
		// 3 items it is index 2.
		until(() -> photos.getChildCount() == photos.getAdapter().getCount());
		int last = photos.getChildCount() - 1;
		photos.performItemClick(photos.getChildAt(last), last, 0);
		// The scanner must be registered under the media-store authority before the take button is
		// pressed.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		popup(R.id.take).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output URI is the file the app chose and will read back after the result.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 64×48 image with a filled rectangle gives the app a real, decodable JPEG;
		// ImageIO.write returns false when no writer exists, hence the assert.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(8, 8, 32, 24);
		assertTrue(ImageIO.write(img, "jpg", new File(out.getPath())));
		// RESULT_OK comes with no data intent, so the app has to find the photo through its own
		// output URI.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Holds a finger on a grid cell past the long-press timeout, then lifts it. */
	private static void longPress(GridView grid, View cell) {
		// The centre of the cell in grid coordinates; a cell at left 0 and width 100 gives x = 50.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling twice the long-press timeout while the finger is down lets the long-press
		// callback fire before the lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the up event posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newRecordWithPhotoIsSubmittedUploadedAndBecomesReadOnly() throws Exception {
		PerformanceRecordListActivity list = openList();
		assertTrue(rows(list).contains("走访社区收集群众意见"));
		click(list, R.id.right_text);
		PerformanceDetailActivity detail = follow(PerformanceDetailActivity.class);
		pickType(detail, 1);
		assertEquals("视察调研", text(detail, R.id.type));
		type(detail, R.id.record_title, "调研农村公路建设");
		((TextView) detail.findViewById(R.id.time)).setText("2025-06-20");
		type(detail, R.id.content, "实地查看三条农村公路。");
		takePhoto(detail);
		// With uploads failing, the first commit must report the upload error; the second commit
		// runs once uploads are back.
		NpcServer.setUploadsDown(true);
		click(detail, R.id.commit);
		waitToast("upload down");
		NpcServer.setUploadsDown(false);
		click(detail, R.id.commit);
		waitToast("保存成功");
		returnResult(list, detail);
		until(() -> rows(list).contains("调研农村公路建设"));
		// The title must appear exactly once, so the failed attempt must not have left a second
		// record behind.
		assertEquals(1, Collections.frequency(rows(list), "调研农村公路建设"));
		assertTrue(rows(list).contains("未通过 已提交  2025-06-20"));

		// The new record is now at position 0; once posted, its save and commit buttons are
		// hidden.
		PerformanceDetailActivity posted = open(list, 0);
		GridView photos = (GridView) posted.findViewById(R.id.gridview);
		until(() -> photos.getAdapter().getCount() == 1);
		assertEquals(View.GONE, posted.findViewById(R.id.save).getVisibility());
		assertEquals(View.GONE, posted.findViewById(R.id.commit).getVisibility());
	}

	@Test
	public void unpostedRecordIsSavedAsDraftWithPhotoThenPhotoIsDeleted() throws Exception {
		PerformanceRecordListActivity list = openList();
		PerformanceDetailActivity detail = open(list, 1);
		assertEquals("走访社区收集群众意见", text(detail, R.id.record_title));
		type(detail, R.id.record_title, "走访社区收集意见");
		takePhoto(detail);
		click(detail, R.id.save);
		waitToast("保存成功");
		returnResult(list, detail);
		until(() -> rows(list).contains("走访社区收集意见"));
		assertTrue(rows(list).contains("未通过 未提交  2025-06-02"));

		// Reopens the same row to check that the photo was kept with the draft.
		PerformanceDetailActivity again = open(list, 1);
		GridView photos = (GridView) again.findViewById(R.id.gridview);
		// Both items need views before child 0 can be long-pressed.
		until(() -> photos.getAdapter().getCount() == 2 && photos.getChildCount() == 2);
		longPress(photos, photos.getChildAt(0));
		confirm("确定要删除该图片？");
		waitToast("删除成功");
		assertEquals(1, photos.getAdapter().getCount());
		// No activity was started, so the long press did not also open the full-screen viewer.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void unpostedRecordIsDeleted() throws Exception {
		PerformanceRecordListActivity list = openList();
		PerformanceDetailActivity detail = open(list, 1);
		click(detail, R.id.right_text);
		confirm("是否删除？");
		// The detail screen must finish before its result is handed back to the list.
		until(detail::isFinishing);
		returnResult(list, detail);
		until(() -> !rows(list).contains("走访社区收集群众意见"));
		assertTrue(rows(list).contains("参加市人大常委会会议"));
	}

	@Test
	public void serverPhotoIsDownloadedShownAndOpensFullScreen() throws Exception {
		PerformanceRecordListActivity list = openList();
		PerformanceDetailActivity detail = open(list, 0);
		GridView photos = (GridView) detail.findViewById(R.id.gridview);
		until(() -> photos.getChildCount() == 1
				&& ((ImageView) photos.getChildAt(0).findViewById(R.id.img)).getDrawable() != null);
		// The server photo is stored under photoDir with its server file name.
		assertTrue(new File(PerformanceDetailActivity.photoDir + "lvzhi-0001-1.jpg").exists());

		photos.performItemClick(photos.getChildAt(0), 0, 0);
		ImageViewActivity viewer = follow(ImageViewActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.ViewPager);
		until(() -> pager.getChildCount() == 1);
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
	}

	@Test
	public void newFormIsValidatedAndKeptAsDraftOnClose() throws Exception {
		PerformanceRecordListActivity list = openList();
		click(list, R.id.right_text);
		PerformanceDetailActivity detail = follow(PerformanceDetailActivity.class);
		// Validation runs in order: saving an empty form fails on the title first, and committing
		// without a type fails on the type.
		click(detail, R.id.save);
		waitToast("请输入标题");
		type(detail, R.id.record_title, "列席区人大会议");
		((TextView) detail.findViewById(R.id.time)).setText("2025-06-25");
		type(detail, R.id.content, "列席会议并发言。");
		click(detail, R.id.commit);
		waitToast("请选择类型");
		pickType(detail, 0);

		// Closing with unsaved input asks whether to save; accepting keeps a local draft, so the
		// list is unchanged.
		click(detail, R.id.left_text);
		confirm("是否保存？");
		until(detail::isFinishing);
		assertFalse(rows(list).contains("列席区人大会议"));
		click(list, R.id.right_text);
		PerformanceDetailActivity next = follow(PerformanceDetailActivity.class);
		assertEquals("列席区人大会议", text(next, R.id.record_title));
		assertEquals("2025-06-25", text(next, R.id.time));
		// Title and time are there at once, while the type is waited for.
		until(() -> "参加会议".equals(text(next, R.id.type)));
	}
}
