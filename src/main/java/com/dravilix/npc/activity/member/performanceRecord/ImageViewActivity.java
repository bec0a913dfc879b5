/*
 * Full-screen pager over performance-record photos that closes on any tap. Stored photos arrive as
 * names under PerformanceDetailActivity.photoDir and newly added ones as full paths. Both become
 * one array of ImageViews before the pager is attached. Files already on disk are decoded at once,
 * scaled to the screen. A missing file keeps its path as a tag until an ACTION_DOWNLOAD_IMG
 * broadcast names it. init registers the receiver and onDestroy removes it.
 */
package com.dravilix.npc.activity.member.performanceRecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;

import java.io.File;
import java.util.List;

public class ImageViewActivity extends BaseActivity {

	public static final String PARAM_POSITION = "param_position";
	public static final String PARAM_PHOTO_LIST = "param_photo_list";
	public static final String PARAM_ADD_PHOTO_LIST = "param_add_photo_list";

	public static final String ACTION_DOWNLOAD_IMG = "com.dravilix.npc.action.download_img";
	public static final String PARAM_FILENAME = "filename";

	private List<String> photoList;
	private List<String> addPhotoList;

	private ImageView[] mImageViews;

	private int dw = 1080, dh = 1920;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);

		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		// Both extras must be present, because initImageViews reads the size of each list.
		photoList = getIntent().getStringArrayListExtra(PARAM_PHOTO_LIST);
		addPhotoList = getIntent().getStringArrayListExtra(PARAM_ADD_PHOTO_LIST);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The real screen size replaces the defaults before initImageViews, because showImg scales
		// against dw and dh.
		dw = dm.widthPixels;
		dh = dm.heightPixels;

		initImageViews();

		// 下载新照片的接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DOWNLOAD_IMG);
		registerReceiver(broadcastReceiver, intentFilter);

		ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(getIntent().getIntExtra(PARAM_POSITION, 0));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void initImageViews() {
		// Stored photos fill the first slots and added ones follow, so an added slot reads index i
		// minus photoList.size(). With 3 stored and 2 added, slot 4 shows addPhotoList.get(1).
		mImageViews = new ImageView[photoList.size() + addPhotoList.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setOnClickListener(onClickListener);
			String photoPath;
			if (i < photoList.size()) {
				photoPath = PerformanceDetailActivity.photoDir + photoList.get(i);
			} else {
				photoPath = addPhotoList.get(i - photoList.size());
			}
			File myCaptureFile = new File(photoPath);
			if (myCaptureFile.exists()) {
				showImg(imageView, photoPath);
			} else {
				// The tag is the full path, which the receiver compares against when a download
				// arrives.
				imageView.setTag(photoPath);
			}
			mImageViews[i] = imageView;
		}
	}

	private void showImg(ImageView imgView, String filename) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, bmpFactoryOptions);

		// Both ratios are rounded, and the smaller becomes inSampleSize only when both exceed 1. A
		// 4000x3000 file on a 1080x1920 screen gives a width ratio of 4 and a height ratio of 2,
		// so it is decoded at half size. If either ratio is 1 or less, the file is decoded at full
		// size.
		int heightRatio = Math.round((float) bmpFactoryOptions.outHeight / (float) dh);
		int widthRatio = Math.round((float) bmpFactoryOptions.outWidth / (float) dw);
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio >= widthRatio) {
				bmpFactoryOptions.inSampleSize = widthRatio;
			} else {
				// 按照高的进行缩放
				bmpFactoryOptions.inSampleSize = heightRatio;
			}
		}

		// RGB_565 stores two bytes per pixel and drops alpha.
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmpFactoryOptions.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(filename, bmpFactoryOptions);

		imgView.setImageBitmap(bmp);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_DOWNLOAD_IMG.equals(intent.getAction())) {
				String filename = intent.getStringExtra(PARAM_FILENAME);
				for (ImageView imageView : mImageViews) {
					// Only the first view with a matching tag is updated; a file that belongs to
					// no view here is ignored.
					if ((PerformanceDetailActivity.photoDir + filename).equals(imageView.getTag())) {
						showImg(imageView, PerformanceDetailActivity.photoDir + filename);
						break;
					}
				}
			}
		}
	};

	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
		}

		// All views exist up front, so this only attaches the prebuilt view and returns that view
		// as the key isViewFromObject compares.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mImageViews[position]);
			return mImageViews[position];
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
