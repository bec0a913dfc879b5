/*
 * Shows the guide images in a swipeable ViewPager. Each page is an ImageView tagged with its
 * index, and tapping the last page opens the login screen and closes this one.
 */
package com.dravilix.npc.activity.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;

/**
 * 引导页，点击最后一页进入登录
 *
 */
public class GuideActivity extends BaseActivity {
	
	/**
	 * Page order; the last entry is the page whose tap leads to login.
	 */
	private final int[] imgs = {
		R.drawable.guide_page1,
		R.drawable.guide_page2,
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		ViewPager viewPager = (ViewPager)findViewById(R.id.ViewPager);
		viewPager.setAdapter(adapter);
	}
	
	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so comparing identity is enough to
			// pair a page with its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GuideActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(imgs[position]);
			// The tag carries the page index to the click listener; with two images, only a tap on
			// tag 1 goes on to login.
			imageView.setTag(position);
			imageView.setOnClickListener(onClickListener);
			container.addView(imageView);
			return imageView;
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if((Integer)v.getTag() == imgs.length - 1) {
				doStartActivity(LoginActivity.class);
				doFinish();
			}
		}
	};
}
