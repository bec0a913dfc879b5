// Stand-in for the ThinkAndroid http request parameters: a thin subclass of loopj's RequestParams
// (put(String, String), put(String, File) for multipart uploads).
package com.ta.util.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
