/*
 * Runs a four-button bottom bar as tabs, where exactly one button is marked selected. The
 * constructor wires all four TextViews to this one click handler. onClick maps the view id to a
 * 1-based index and calls setSelected to update the highlight. Only when the tab actually changes
 * does it notify the listener.
 */
package com.dravilix.npc.view;

import android.view.View;
import android.widget.TextView;

import com.dravilix.npc.R;

public class BottomBarHolder implements View.OnClickListener {

	private BottomBarListener listener;
	private TextView TV1, TV2, TV3, TV4;
	/**
	 * Starts at 0, which matches no button, so the first click on any button fires the listener.
	 */
	private int curIndex;
	
	public interface BottomBarListener {
		void onBottomBarClick(int curIndex);
	}
	
	public BottomBarHolder(View v, BottomBarListener listener) {
		this.listener = listener;
		TV1 = (TextView) v.findViewById(R.id.button1);
		TV2 = (TextView) v.findViewById(R.id.button2);
		TV3 = (TextView) v.findViewById(R.id.button3);
		TV4 = (TextView) v.findViewById(R.id.button4);
		
		TV1.setOnClickListener(this);
		TV2.setOnClickListener(this);
		TV3.setOnClickListener(this);
		TV4.setOnClickListener(this);
	}
	
	public void setSelected(int curIndex) {
		this.curIndex = curIndex;
		
		// An index outside 1 to 4 is still stored in curIndex but leaves every button's selected
		// state as it was.
		switch (curIndex) {
		case 1:
			TV1.setSelected(true);
			TV2.setSelected(false);
			TV3.setSelected(false);
			TV4.setSelected(false);
			break;
		case 2:
			TV1.setSelected(false);
			TV2.setSelected(true);
			TV3.setSelected(false);
			TV4.setSelected(false);
			break;
		case 3:
			TV1.setSelected(false);
			TV2.setSelected(false);
			TV3.setSelected(true);
			TV4.setSelected(false);
			break;
		case 4:
			TV1.setSelected(false);
			TV2.setSelected(false);
			TV3.setSelected(false);
			TV4.setSelected(true);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Stays 0 if the id matches none of the four buttons.
		int tempIndex = 0;
		switch (v.getId()) {
		case R.id.button1:
			tempIndex = 1;
			break;
		case R.id.button2:
			tempIndex = 2;
			break;
		case R.id.button3:
			tempIndex = 3;
			break;
		case R.id.button4:
			tempIndex = 4;
			break;
		}
		
		// Clicking the tab that is already selected does nothing, so the listener hears only real
		// changes.
		if (curIndex != tempIndex) {
			curIndex = tempIndex;
			setSelected(curIndex);
			// Called after setSelected, so the highlight already shows the new tab when the
			// callback runs.
			listener.onBottomBarClick(curIndex);
		}
	}
}
