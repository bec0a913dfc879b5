/*
 * Login record filled by UserLoginDB; getArray and setArray convert the stored gesture string to
 * and from cell ids.
 */
package com.dravilix.npc.data.db;

/**
 * 本机保存的一条登录信息：用户名、密码和手势密码
 * 手势密码以格子编号(1-9)连起来的数字串保存，没有设置时为""
 */
public class UserLoginInfo {

	private String username;
	private String password;
	private String gesture = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGesture() {
		return gesture;
	}

	void setGesture(String gesture) {
		this.gesture = gesture == null ? "" : gesture;
	}

	/**
	 * 手势密码的格子编号，没有设置时为空数组
	 */
	public int[] getArray() {
		int[] array = new int[gesture.length()];
		for (int i = 0; i < array.length; i++) {
			// Each digit minus '0' is a cell id: "1592" gives [1, 5, 9, 2].
			array[i] = gesture.charAt(i) - '0';
		}
		return array;
	}

	/**
	 * null清除手势密码
	 */
	public void setArray(int[] array) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (int i : array) {
				// Each id is written in decimal, so only ids 1 to 9 survive a round trip; [12]
				// would read back as [1, 2].
				sb.append(i);
			}
		}
		gesture = sb.toString();
	}
}
