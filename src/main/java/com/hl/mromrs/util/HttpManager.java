/*
 * Provides one shared OkHttpClient with 10-second connect and read timeouts and an in-memory
 * cookie jar keyed by host, so cookies set by one response are sent on later requests to the same
 * host. GET, form POST and multipart upload each build a Request and hand it to enqueue, which
 * reports the outcome to the single HttpCallback stored by setCallback, together with the caller's
 * tag. getText is the only call that blocks and returns the body directly. setCallback must run
 * before any asynchronous request finishes, because the handlers in enqueue call the callback
 * without checking it for null.
 */
package com.hl.mromrs.util;

import com.hl.mromrs.map.HttpCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManager {
	
	/**
	 * Keyed by url.host(). A response's cookie list replaces the whole list under that key; the two
	 * are not merged.
	 */
	private Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<String, List<Cookie>>();
	
	private OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10000, TimeUnit.MILLISECONDS)
			.readTimeout(10000, TimeUnit.MILLISECONDS).cookieJar(new CookieJar() {

				@Override
				public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
					cookieStore.put(url.host(), cookies);
				}

				@Override
				public List<Cookie> loadForRequest(HttpUrl url) {
					List<Cookie> cookies = cookieStore.get(url.host());
					// Returns an empty list rather than null when nothing is stored for the host.
					return cookies != null ? cookies : new ArrayList<Cookie>();
				}
			}).build();
			
	private static HttpManager instance;
	private HttpCallback callback;
	
	private HttpManager() {
		
	}
	
	/**
	 * The first call creates the instance and every later call returns it. The lock is a string
	 * literal, which Java interns, so all callers synchronize on the same object.
	 */
	public static HttpManager getInstance() {
		if (instance == null) {
            synchronized ("lock"){
                if (instance == null)
                    instance = new HttpManager();
            }
        }
        return instance;
	}
	
	public OkHttpClient getClient() {
		return client;
	}
	
	public void setCallback(HttpCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * The result goes to the shared callback on an OkHttp background thread, tagged with tag.
	 */
	public void requestGet(String url, String tag) {
		DebugLog.logError("get请求", url);
		Request request = new Request.Builder().url(url).build();
		enqueue(request, tag);
	}
	
	/**
	 * Blocks the calling thread. Returns null on IOException or when response.isSuccessful() is false.
	 */
	public String getText(String url) {
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				// ResponseBody.string() reads the whole body and closes it, so only the
				// unsuccessful path needs the explicit close below.
				return response.body().string();
			}
			response.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A null array is treated as empty, which sends an empty form body. Pairs are added in array
	 * order, so {("a","1"),("b","2")} becomes a=1&b=2.
	 */
	public void postForm(final String url, NameValue[] keyValue, final String tag) {
		if (keyValue == null) {
			keyValue = new NameValue[0];
		}
		FormBody.Builder formBuilder = new FormBody.Builder();
		for (NameValue nv : keyValue) {
			formBuilder.add(nv.name, nv.value);
		}
		FormBody body = formBuilder.build();
		Request request = new Request.Builder().url(url).post(body).build();
		enqueue(request, tag);
	}
	
	/**
	 * Sends a two-part form: "file" carries the file's bytes as application/octet-stream under its
	 * own name, and "name" carries descrption URL-encoded as UTF-8.
	 */
	public void uploadFile(String filePath, final String url, String descrption, final String tag) throws UnsupportedEncodingException {  
	    File file = new File(filePath);  
	    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
	    builder.addFormDataPart("file", file.getName(), fileBody);
	    builder.addFormDataPart("name", URLEncoder.encode(descrption, "UTF-8"));
	    Request request = new Request.Builder().url(url).post(builder.build()).build();
	    enqueue(request, tag);
	}  
	
	/**
	 * The one callback serves every request, and the tag is passed through unchanged so it can
	 * tell them apart. OkHttp calls onResponse for any HTTP status, including 4xx and 5xx, and
	 * calls onFailure only for I/O errors or cancellation. The response is handed over unread, so
	 * the callback owns reading and closing it.
	 */
	private void enqueue(Request request, final String tag) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				call.cancel();
				callback.onFailure(call, e, tag);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				callback.onSuccess(call, response, tag);
			}
		});
	}
	
	/**
	 * postForm reads name and value directly, because both are package-private.
	 */
	public static class NameValue{
		String name;
		String value;
		public NameValue() {
			
		}
		public NameValue(String name, String value) {
			this.name=name;
			this.value=value;
		}
		
	}
	
}
