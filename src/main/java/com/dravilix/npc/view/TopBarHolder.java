/*
 * Wraps a top bar made of a title and left and right TextView buttons. The setters change the text
 * and icons. Clicks on the two buttons are routed to one optional listener, which is set
 * separately with setListener. The right button's selected state lives on the view itself, so it
 * can serve as a toggle.
 */
package com.dravilix.npc.view;

import android.view.View;
import android.widget.TextView;

import com.dravilix.npc.R;

public class TopBarHolder implements View.OnClickListener {

	private OnTopBarClickListener listener;
	private TextView titleTV;
	private TextView leftTV;
	private TextView rightTV;

	public interface OnTopBarClickListener {
		void onLeftButtonClick();

		void onRightButtonClick();
	}

	/**
	 * No listener is set here, so clicks are ignored until setListener is called.
	 */
	public TopBarHolder(View v) {
		titleTV = (TextView) v.findViewById(R.id.title);
		leftTV = (TextView) v.findViewById(R.id.left_text);
		rightTV = (TextView) v.findViewById(R.id.right_text);
		leftTV.setOnClickListener(this);
		rightTV.setOnClickListener(this);
	}

	public void setTitle(String title) {
		titleTV.setText(title);
	}

	public void setLeftButton(String text, int imgId) {
		leftTV.setText(text);
		// Places the drawable to the left of the text; an imgId of 0 shows no icon.
		leftTV.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
	}

	public void setRightButton(String text, int imgId) {
		rightTV.setText(text);
		// The right button's icon also goes on the left side of its text.
		rightTV.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
	}

	public void setRightButtonSelected(boolean selected) {
		rightTV.setSelected(selected);
	}

	public boolean isRightButtonSelected() {
		// Reads the state from the view, so it reflects any setSelected call made on rightTV.
		return rightTV.isSelected();
	}

	public void setListener(OnTopBarClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			// The null check lets clicks arrive before a listener is attached without crashing.
			if (listener != null)
				listener.onLeftButtonClick();
			break;
		case R.id.right_text:
			if (listener != null)
				listener.onRightButtonClick();
			break;
		}
	}
}
