/*
 * Shows a six-cell grid of news categories, each a caption with an icon above it, and opens a web
 * list for the tapped category. init fills the names and images arrays, and both the adapter and
 * onItemClick read them, with one index standing for one category. The top bar's left button
 * closes the screen.
 */
package com.dravilix.npc.activity.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.view.TopBarHolder;

/**
 * 知情知政
 *
 */
public class NewsActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener, AdapterView.OnItemClickListener {

	private LayoutInflater inflater;

	private String[] names;

	private int[] images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news);

		super.onCreate(savedInstanceState);

		// init runs after the layout is set and super.onCreate has returned, since it uses the
		// inherited top and bottom bars and looks up the grid in that layout.
		init();
	}

	private void init() {
		inflater = LayoutInflater.from(this);

		topBarHolder.setTitle("知情知政");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);

		// Both arrays must keep the same length and order: getCount uses names.length, and getView
		// reads images at the same position.
		names = new String[] { "人大要闻", "人民代表大会", "常委会公告", "常委会会议", "人大信息", "其他" };
		images = new int[] { R.drawable.news_important, R.drawable.news_congress, R.drawable.news_announcement, R.drawable.news_conference, R.drawable.news_information,
				R.drawable.news_other };

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String type = null;
		// Positions 0 to 5 are the six grid cells, so every cell the grid can show sets type; the
		// codes are passed on as given.
		switch (position) {
		case 0:
			type = "010401";
			break;
		case 1:
			type = "010402";
			break;
		case 2:
			type = "010404";
			break;
		case 3:
			type = "010403";
			break;
		case 4:
			type = "010405";
			break;
		case 5:
			type = "010406";
			break;
		}

		// 如果是人大则进入人大功能
		String addr;
		// Calling equals on the literal means a null member type picks the GZRY page instead of
		// throwing.
		if ("301".equals(userInfo.getMember_Type())) {
			addr = "RDDB_zhiqingzhizhenglist.aspx";
		} else {
			addr = "GZRY_zhiqingzhizhenglist.aspx";
		}
		startH5Activity(addr + "?newstype=" + type + "&", names[position], 1);
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are, so the text and the top drawable must both be
			// set again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.item_text);
			textView.setText(names[position]);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, images[position], 0, 0);
			return convertView;
		}
	};
}
