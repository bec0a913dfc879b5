// Stand-in for the chat SDK's callback of an asynchronous call (sign-in, sign-out): written from
// its callers in this app (LoginAsyncTask, DemoHelper).
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
