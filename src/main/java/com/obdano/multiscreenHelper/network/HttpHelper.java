/*
 * Wraps one shared OkHttp client with 10-second connect, read and write timeouts for three jobs: a
 * blocking GET that returns the body text, a blocking multipart upload, and an asynchronous
 * download to a file. Uploads and downloads report byte counts through notifyProgress, which posts
 * each update to a main-looper Handler so onProgress runs on the UI thread, while success and
 * failure callbacks run on whichever thread finished the call. An upload goes from upLoadFile
 * through createProgressRequestBody for each File entry to requestAction, which runs the request
 * synchronously on a copy of the client with a longer write timeout.
 */
package com.obdano.multiscreenHelper.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class HttpHelper {

	private static final String TAG = HttpHelper.class.getSimpleName();
	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	private OkHttpClient client;
	/**
	 * Created lazily by getInstance with double-checked locking; volatile so other threads see a
	 * fully built object.
	 */
	private static volatile HttpHelper instance;
	/**
	 * Bound to the main looper; every progress update is posted through it.
	 */
	private Handler mainHandler;

	/**
	 * In this class the value handed to onReqSuccess is always a String cast to T, so callers only
	 * get a correctly typed result when T is String.
	 */
	public interface RequestCallback<T> {
		void onReqSuccess(T result);
		void onReqFailed(String error);
	}

	/**
	 * total and current are byte counts; onProgress is always delivered on the main thread by
	 * notifyProgress.
	 */
	public interface ProgressCallback<T> extends RequestCallback<T> {
		void onProgress(long total, long current);
	}

	/**
	 * The context only supplies the main looper; calling this constructor directly builds a
	 * separate client instead of sharing the singleton.
	 */
	public HttpHelper(Context context) {
		client = new OkHttpClient().newBuilder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.build();
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * The first caller's application context is kept; later calls ignore their argument and return
	 * the same object.
	 */
	public static HttpHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (HttpHelper.class) {
				if (instance == null) {
					instance = new HttpHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * 请求执行
	 */
	public Response requestAction(Request request) {
		// newBuilder shares the base client's connection pool and dispatcher and changes only the
		// write timeout, to 50 seconds.
		OkHttpClient client = this.client.newBuilder()
				.writeTimeout(50, TimeUnit.SECONDS)
				.build();
		Call call = client.newCall(request);
		Response response = null;
		try {
			// An IOException is printed and swallowed, so callers get null on network failure and
			// must check it; a non-2xx response is still returned as is.
			response = call.execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 发送一个同步GET请求
	 */
	public String requestGetBySyn(String reqAPI) {
		String result = null;
		try {
			// 构造完整url
			String url = String.format("%s", reqAPI);

			Request request = new Request.Builder()
					.url(url)
					.build();
			// Blocks the calling thread; on the main thread Android throws
			// NetworkOnMainThreadException, which the catch below turns into a null result.
			Response response = client.newCall(request).execute();
			// Non-2xx responses still return their body text; only an exception leaves the result
			// null.
			result = response.body().string();

			response.body().close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	/**
	 * 提交文件和参数
	 */
	public <T> boolean upLoadFile(String reqAPI, HashMap<String, Object> paramsMap, ProgressCallback<T> callback) {
		boolean isSuccess = false;
		try {
			String url = String.format("%s", reqAPI);

			MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
			requestBodyBuilder.setType(MultipartBody.FORM);
			// Each map entry becomes one form part: File values are streamed with progress and
			// anything else is sent as its toString(); a null value throws NullPointerException,
			// lands in the catch below and returns false without calling the callback.
			for (String key : paramsMap.keySet()) {
				Object object = paramsMap.get(key);
				if (!(object instanceof File)) {
					requestBodyBuilder.addFormDataPart(key, object.toString());
				} else {
					File file = (File) object;
					// Every file part reports through the same callback with its own length as
					// total, so with several files the progress restarts for each file.
					requestBodyBuilder.addFormDataPart(key, file.getName(), createProgressRequestBody(OCTET_STREAM, file, callback));
				}
			}
			MultipartBody requestBody = requestBodyBuilder.build();
			Request request = new Request.Builder()
					.url(url)
					.post(requestBody)
					.build();
			// Runs on the caller's thread; a null response means an IOException already happened
			// inside requestAction.
			Response response = requestAction(request);
			if (response != null && response.isSuccessful()) {
				isSuccess = true;
				// onReqSuccess runs on the caller's thread, not the main thread, before true is
				// returned.
				callback.onReqSuccess((T) response.body().string());
				response.body().close();
				//重点:此处返回true
				return true;
			} else {
				isSuccess = false;
				if (response != null) response.close();
				// Reached both for a null response and for a non-2xx status, which share one
				// message.
				callback.onReqFailed("upload error");
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * 下载文件
	 */
	public <T> void downLoadFile(String url, String destFileDir, String destFileName, final ProgressCallback<T> callback) {
		// If the directory cannot be created, opening the output stream later throws and the
		// failure reaches onReqFailed.
		File dir = new File(destFileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final File file = new File(destFileDir, destFileName);
		// An existing file with that name ends the method with no request and no callback of
		// either kind.
		if (!file.exists()) {
			Request request = new Request.Builder().url(url).build();
			// enqueue runs these callbacks on an OkHttp worker thread, so onReqSuccess and
			// onReqFailed are not on the main thread.
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					callback.onReqFailed(call.request().toString());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (!response.isSuccessful()) {
						response.close();
						callback.onReqFailed("download error " + response.code());
						return;
					}
					InputStream is = null;
					byte[] buf = new byte[2048];
					FileOutputStream fos = null;
					try {
						// contentLength is -1 when the server sends no length, and that -1 is
						// passed on as total in every progress update.
						long total = response.body().contentLength();
						Log.e(TAG, "total------>" + total);
						long current = 0;

						is = response.body().byteStream();
						fos = new FileOutputStream(file);
						int len;
						// Each read of at most 2048 bytes posts one progress message; a
						// 10,000-byte body yields at least five posts, the last with current equal
						// to 10,000.
						while ((len = is.read(buf)) != -1) {
							current += len;
							fos.write(buf, 0, len);
							Log.e(TAG, "current------>" + current);
							notifyProgress(total, current, callback);
						}
						fos.flush();
						//it is important to close the response
						response.body().close();
						// 下载完成
						callback.onReqSuccess((T) "success");
					} catch (IOException e) {
						e.printStackTrace();
						// Closed before delete so the partial file is removed; the finally block
						// closes it again, which FileOutputStream tolerates.
						if (fos != null) fos.close();
						file.delete();
						callback.onReqFailed(e.getMessage());
					} finally {
						try {
							if (is != null) is.close();
							if (fos != null) fos.close();
						} catch (IOException e) {
							Log.e(TAG, e.toString());
						}
					}
				}
			});
		}
	}

	/**
	 * The body reads the file in chunks of up to 2048 bytes into the sink and posts progress after
	 * each; contentLength reports the file size so the multipart body can declare it.
	 */
	public <T> RequestBody createProgressRequestBody(final MediaType mediaType, final File file, final ProgressCallback<T> callback) {
		Logger.debug(TAG + " createProgressRequestBody ");
		return new RequestBody() {

			@Override
			public MediaType contentType() {
				return mediaType;
			}

			@Override
			public long contentLength() {
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Source source = null;
				try {
					source = Okio.source(file);
					Buffer buf = new Buffer();
					// Holds the full file length, not a countdown; it is used as the total in
					// every progress update.
					long remaining = contentLength();
					long current = 0;
					for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
						sink.write(buf, readCount);
						current += readCount;
						notifyProgress(remaining, current, callback);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Rethrown so OkHttp fails the call; the source is still closed in finally.
					throw e;
				} finally {
					if (source != null) source.close();
				}
			}
		};
	}

	/**
	 * Posts rather than calling directly, so onProgress runs on the main thread after the current
	 * chunk; the null check happens at delivery time.
	 */
	private  <T> void notifyProgress(final long total, final long current, final ProgressCallback<T> callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback !=null)
					callback.onProgress(total,current);
			}
		});
	}
}
