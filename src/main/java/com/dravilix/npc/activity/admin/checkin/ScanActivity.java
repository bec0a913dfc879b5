/*
 * Scans a QR code from the live camera preview and returns its text to the caller. The camera is
 * opened in onResume and released in onPause. The preview is attached to the SurfaceView's holder
 * both on resume and when the surface is created, because the surface may not exist yet on resume.
 * Each preview frame is decoded whole, and the first frame that yields a code ends the screen with
 * RESULT_OK.
 */
package com.dravilix.npc.activity.admin.checkin;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.view.TopBarHolder;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 扫一扫：识别到二维码后以SCAN_RESULT返回其文字
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		TopBarHolder.OnTopBarClickListener {

	public static final String SCAN_RESULT = "scan_result";
	public static final String PARAM_TAB_INDEX = "param_tab_index";

	private SurfaceHolder holder;
	private Camera camera;
	private Hashtable<DecodeHintType, Object> hints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_checkin_scan);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		topBarHolder.setTitle("扫一扫");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(getIntent().getIntExtra(PARAM_TAB_INDEX, 1));

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.zxing_preview_view);
		holder = surfaceView.getHolder();
		holder.addCallback(this);

		hints = new Hashtable<DecodeHintType, Object>();
		// The hint tells the QR reader to read byte-mode text as UTF-8.
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Camera.open() returns null when the device has no back-facing camera; the screen then
		// stays open without a preview.
		if (camera == null) {
			showToastMsg("无法打开摄像头");
			return;
		}
		setPreviewDisplay();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before stopping so no frame reaches a released camera, and
			// release frees the camera for other apps.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 界面可见后预览画面才有地方显示
		if (camera != null) {
			setPreviewDisplay();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the luminance plane is read: the first width*height bytes of the frame, for example
		// 307200 for a 640x480 preview, cropped to the full frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = new QRCodeReader().decode(bitmap, hints);
			// Removing the callback first stops later frames from being decoded and finishing the
			// screen a second time.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, result.getText()));
			doFinish();
		} catch (NotFoundException e) {
			// 本帧没有二维码，等待下一帧
		} catch (ChecksumException e) {
		} catch (FormatException e) {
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
