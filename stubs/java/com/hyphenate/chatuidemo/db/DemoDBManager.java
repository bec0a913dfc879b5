// Stand-in for the chat UI's local database manager. The stand-in chat client keeps its data in
// memory, so there is no database file: closeDB has nothing to close.
package com.hyphenate.chatuidemo.db;

public class DemoDBManager {

	private static DemoDBManager instance;

	private DemoDBManager() {
	}

	public static synchronized DemoDBManager getInstance() {
		if (instance == null) {
			instance = new DemoDBManager();
		}
		return instance;
	}

	public void closeDB() {
	}
}
