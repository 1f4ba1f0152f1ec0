/*
 * Sends HTTP requests that always carry a parameter list built from fixed parameters, common
 * parameters (app key, timestamp and an optional nonce with signature) and global parameters. The
 * get and postJson methods run synchronously through RequestExecutor using a lazily built shared
 * OkHttpClient. postAsync queues its request on a lazily created ApiClient. upload builds a
 * multipart form and sends it on its own client without the common headers. Exceptions are caught,
 * and in that case an empty string is returned.
 */
package app.net.util;

import android.text.TextUtils;

import app.sdk.net.ApiClient;
import app.sdk.net.NameValue;
import app.sdk.net.RequestExecutor;
import app.sdk.net.RequestParams;
import app.sdk.net.ResponseCallback;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	/**
	 * Created on first use by getHttpClient with 20-second timeouts and then shared by every
	 * synchronous call.
	 */
	protected static OkHttpClient okHttpClient;

	/** 对应Appkey */
	private static String appKey;

	private static String secret;

	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	/** 公共参数列表 */
	private static ArrayList<NameValue> globalParams = new ArrayList<>();

	/** 固定参数列表 */
	private static ArrayList<NameValue> fixedParams = new ArrayList<>();

	protected static ApiClient apiClient;

	/**
	 * Synchronized so that concurrent first callers all get the same instance.
	 */
	private static synchronized ApiClient getApiClient() {
		if (apiClient == null) {
			apiClient = new ApiClient();
		}
		return apiClient;
	}

	public static String get(String url, NameValue... nvs) {
		return getSync(url, false, nvs);
	}

	/**
	 * The parameter list is rebuilt on each call, so every request gets a fresh timestamp and
	 * nonce; on any exception the result stays "".
	 */
	public static String getSync(String url, boolean withCookies, NameValue... nvs) {
		RequestParams rp = new RequestParams(url, nvs);
		String response = "";
		ArrayList<NameValue> allParams = buildAllParams();
		try {
			response = RequestExecutor.execute(null, getHttpClient(), allParams, rp,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public static String postJson(String url,
                                  NameValue... nvs) {
		String response = "";
		try {
			// The NameValue pairs become a JSON object string used as the request body.
			RequestParams rp = new RequestParams(url, toJsonBody(nvs));
			response = RequestExecutor.execute(null, getHttpClient(), buildAllParams(), rp,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public static void postAsync(String url, ResponseCallback cb,
                                 NameValue... nvs) {
		// Parameters are built when the request is queued, so the timestamp is the time of
		// enqueueing, not of sending.
		getApiClient().enqueue(null, url, buildAllParams(), cb, toJsonBody(nvs));
	}

	/**
	 * 获取HttpClient
	 * 
	 * @return OkHttpClient
	 */
	protected synchronized static OkHttpClient getHttpClient() {
		if (okHttpClient == null) {
			OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
			TimeUnit timeUnit = TimeUnit.SECONDS;
			builder.connectTimeout(20l, timeUnit);
			builder.readTimeout(20l, timeUnit);
			builder.writeTimeout(20l, timeUnit);
			okHttpClient = builder.build();

		}
		return okHttpClient;
	}

	/**
	 * The order is fixed parameters, then common, then global; names are not merged, so a name
	 * present in more than one list appears more than once.
	 */
	private static ArrayList<NameValue> buildAllParams() {
		ArrayList<NameValue> allnvs = new ArrayList<>();
		for (int i = 0; i < fixedParams.size(); i++) {// 先放入固定参数
			allnvs.add(fixedParams.get(i));
		}
		ArrayList<NameValue> common = buildCommonParams();
		for (int i = 0, len = common.size(); i < len; i++) {
			allnvs.add(common.get(i));
		}

		for (int i = 0, len = globalParams.size(); i < len; i++) {
			allnvs.add(globalParams.get(i));
		}
		return allnvs;
	}

	private static ArrayList<NameValue> buildCommonParams() {
		// One timestamp value is used both as the Timestamp parameter and inside the signed
		// string, so the two always match.
		String timestamp = Long.toString(System.currentTimeMillis());
		ArrayList<NameValue> list = new ArrayList<>();
		list.add(new NameValue("Appkey", appKey));

		list.add(new NameValue("Timestamp", timestamp));
		// Without a secret, only Appkey and Timestamp are sent, with no Nonce or Signature.
		if (!TextUtils.isEmpty(secret)) {
			// nextInt(9000000) yields 0 to 8999999, so the nonce is always a seven-digit number
			// from 1000000 to 9999999.
			String nonce = Integer.toString(1000000 + NONCE_RANDOM.nextInt(9000000));
			// The signed input is secret, nonce and timestamp joined together; for example, secret
			// "s", nonce "1234567" and timestamp "1700000000000" give "s12345671700000000000".
			String signature = SignUtils.sign(new StringBuilder(String.valueOf(secret))
					.append(nonce).append(timestamp).toString());// SECRET+随机数+时间戳
			list.add(new NameValue("Nonce", nonce));
			list.add(new NameValue("Signature", signature));
		}
		return list;
	}

	/**
	 * Null or empty input yields "{}"; a repeated name overwrites the earlier value, and a
	 * JSONException stops adding but still returns the pairs already put.
	 */
	private static String toJsonBody(NameValue... nvs) {
		JSONObject jo = new JSONObject();
		if (nvs != null && nvs.length > 0) {
			try {
				for (NameValue nv : nvs) {
					jo.put(nv.getName(), nv.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jo.toString();
	}

	/**
	 * 取消当前所有请求，并且清除固定参数列表。
	 */
	public static void cancelAll() {
		ApiClient mc = getApiClient();
		// Fixed parameters are cleared after the pending requests are cancelled, so later requests
		// are sent without them.
		mc.cancelAll();
		if (fixedParams != null)
			fixedParams.clear();
	}

	/**
	 * Puts every parameter from buildAllParams into a request header, along with the connection
	 * and charset headers.
	 */
	private static Request.Builder buildRequest(String url) {

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		// 为每一个请求添加包头
		builder.addHeader("Connection", "Keep-Alive");
		builder.addHeader("Charset", "UTF-8");
		ArrayList<NameValue> list = buildAllParams();
		if (list != null) {
			for (int i = 0, len = list.size(); i < len; i++) {
				final NameValue nv = list.get(i);
				builder.addHeader(nv.getName(), nv.getValue());
			}
		} else
			return builder;
		return builder;
	}

	//上传
	public static String upload(UploadListener listener, final String url, final List<NameValue> files, NameValue... nvs) {
		try {
			if (buildRequest(url) == null) {
				return "";
			}
			MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
			bodyBuilder.setType(MultipartBody.FORM);
			// Plain pairs become text form fields; each entry in files holds a field name and a
			// file path.
			for (int i = 0; i < nvs.length; i++) {
				NameValue nv=nvs[i];
				bodyBuilder.addFormDataPart(nv.getName(), nv.getValue());
			}
			for (int i = 0, size = files.size(); i < size; i++) {
				NameValue nv = files.get(i);
				File f = new File(nv.getValue());
				// The part's file name is taken from the path, and no media type is set.
				bodyBuilder.addFormDataPart(nv.getName(), f.getName(), RequestBody.create(null, f));
			}
			MultipartBody requestBody = bodyBuilder.build();
			// 上传请求单独构建，不带公共包头
			Request.Builder builder = new Request.Builder();
			builder.url(url);
			builder.post(requestBody);
			Request request = builder.build();
			// Uploads use a separate client with 50-second connect and read timeouts and a
			// 20-second write timeout.
			OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
			clientBuilder.connectTimeout(50l, TimeUnit.SECONDS);
			clientBuilder.readTimeout(50l, TimeUnit.SECONDS);
			clientBuilder.writeTimeout(20l, TimeUnit.SECONDS);
			Response response = clientBuilder.build().newCall(request).execute();
			// A response that is not successful returns a fixed failure message, which differs
			// from the "" returned for an empty body or an exception.
			if (response != null && response.isSuccessful()) {
				ResponseBody body = response.body();
				if (body != null)
					return body.string();
				else
					return "";
			}
			return "上传失败";
		} catch (final Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public interface UploadListener {

	}
}
