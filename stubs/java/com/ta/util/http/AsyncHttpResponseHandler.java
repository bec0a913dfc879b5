// Stand-in for the ThinkAndroid http response handler: a thin subclass of loopj's
// AsyncHttpResponseHandler (onSuccess(String), onFailure(Throwable, String)).
package com.ta.util.http;

public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
