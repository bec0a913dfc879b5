// Stand-in for the ThinkAndroid http client: a thin subclass of loopj's AsyncHttpClient
// (post(Context, String, RequestParams, handler), setTimeout(int)).
package com.ta.util.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
