/*
 * Makes captcha-style images. Each getBitmap call picks four new random characters, stores them as
 * the current code and draws them with random colours, a small vertical jitter and four random
 * lines. The single shared instance is what ties the image to getCode, so any check must read from
 * the same instance after the last getBitmap call.
 */
package com.dravilix.npc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dravilix.npc.tools.CommenTool;

import java.util.Random;

/**
 * 图形验证码：getBitmap生成新的4位验证码图片，getCode返回当前验证码
 */
public class ImageCodeUtil {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final int CODE_LENGTH = 4;
	private static final int LINE_COUNT = 4;

	private static ImageCodeUtil instance;

	private Random random = new Random();
	private String code = "";

	public static ImageCodeUtil getInstance() {
		if (instance == null) {
			instance = new ImageCodeUtil();
		}
		return instance;
	}

	public Bitmap getBitmap(Context context) {
		int width = CommenTool.dip2px(context, 80);
		int height = CommenTool.dip2px(context, 32);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			// Characters come from the 62 digits and letters, both cases.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(height * 0.65f);
		paint.setFakeBoldText(true);
		// 每个字符随机颜色、略微上下错开
		float charWidth = width / (float) CODE_LENGTH;
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// The baseline moves by up to a tenth of the height either way: for height 64, 44.8
			// plus 0..12 minus 6 gives 38.8 to 50.8.
			float y = height * 0.7f + random.nextInt(height / 5 + 1) - height / 10;
			canvas.drawText(String.valueOf(code.charAt(i)), charWidth * (i + 0.15f), y, paint);
		}

		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Channels stay below 160, so the marks stay dark on the white background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
