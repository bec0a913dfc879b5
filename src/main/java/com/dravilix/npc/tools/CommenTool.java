/*
 * String emptiness checks and dp-to-pixel conversion.
 */
package com.dravilix.npc.tools;

import android.content.Context;

public class CommenTool {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 空、null或文字"null"都算空
	 */
	public static boolean isEmptyorNull(String s) {
		return isEmpty(s) || "null".equals(s);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
