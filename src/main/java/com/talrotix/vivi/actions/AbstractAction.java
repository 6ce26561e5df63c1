/*
 * Runs one JSON HTTP request as a background task and hands the decoded result to optional
 * callbacks. executeOnExecutor stores the callbacks and starts the task. doInBackground delegates
 * to an IBackgroundProcessor, by default NetworkBackgroundProcessor, which sends either a signed
 * POST envelope built by createJSONRequest or a plain GET, then turns the response into an
 * ActionResult. parseJSONResponse checks the server's code and can verify the signature against
 * mGsonObject, which was captured while the response was parsed. It then passes the body to the
 * subclass's createRespObject. The BackgroundCallBack runs inside doInBackground, while the
 * UICallBack runs from onPostExecute unless cancel() was called first.
 */
package com.talrotix.vivi.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.talrotix.vivi.R;
import com.talrotix.vivi.util.PreferenceUtil;
import com.talrotix.vivi.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Subclasses supply getRequestBody, used only for POST envelopes, and createRespObject, which
 * turns the response body into Result. The setters configure method, URL, signing and filtering,
 * and must be called before execute.
 */
public abstract class AbstractAction<Result> extends ParallelTask<AbstractAction.ActionResult<Result>> {
	
	private static final String tag = "TT-AbstractRequest";
	/**
	 * Within this class it is used only to log the outgoing envelope in readable form.
	 */
	public static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	
	private Method method = Method.POST;
	/**
	 * Gson copy of the last top-level response object. The handler's parseResponse writes it and
	 * signature verification reads it. It is null when the response was a JSON array.
	 */
	private JsonObject mGsonObject;
	
	/**
	 * Called from onPostExecute. Any exception thrown here is caught there and reported with a
	 * toast.
	 */
	public static interface UICallBack<T> {
		void onSuccess(T result, ActionResult respResult) throws JSONException;
		void onFailure(ActionError error, ActionResult<T> respResult);
	}
	
	/**
	 * Called on whatever thread runs doInBackground, before the result is returned. Overriding
	 * onFailure is optional.
	 */
	public static abstract class BackgroundCallBack<T> {
		public abstract void onSuccess(T result);
		public void onFailure(ActionError error) {}
	}
	
	private UICallBack<Result> mUICallback;
	private BackgroundCallBack<Result> mBackgroundCallBack;
	/**
	 * Replaced only by a non-null processor passed to the constructor or to
	 * setBackgroundProcessor.
	 */
	private IBackgroundProcessor<Result> mBackgroundProcessor = new NetworkBackgroundProcessor();
	protected Context mAppContext;
	protected String mServiceId;
	protected String mURL;
	private String mEncryptKey;
	private boolean mSecurity = false;
	private boolean mCancelled = false;
	/**
	 * When true, a non-zero server code still records the error, but parsing continues and the
	 * body is attached as well.
	 */
	private boolean mIgnoreRespCode = false;//需要服务器响应码校验
	/**
	 * When true, parseJSONResponse returns SUCC with no object and never reads code, msg or body.
	 */
	private boolean mIgnoreRespBody = false;//需要服务器响应body

	/**
	 * When true, createJSONRequest URL-encodes the body's primitive values before signing.
	 */
	private boolean encodeBody = false;
	/**
	 * When true, removeInvalidKeys drops null values and blank-string values.
	 */
	private boolean removeEmptyField = true;
	
	public static enum Method {
		GET, POST
	}
	
	public static enum ErrorCode {
		APPLICATOIN_ERROR, INVALID_REQUEST,
		INVALID_RESPONSE, SERVER_ERROR,SECURITY_ERROR,
		NETWORK_TIMEOUT, NETWORK_DISCONNECTED, NETWORK_ERROR, 
	}

	protected abstract Result createRespObject(JSONObject jobj) throws JSONException;
	protected abstract JSONObject getRequestBody(String timestr) throws JSONException;
	
	public static interface IBackgroundProcessor<T> {
		ActionResult<T> doInBackground();
	}
	
	public static class ActionError {
		private ErrorCode mError;
		private String mMessage;
		
		public ActionError(ErrorCode error, String message) {
			super();
			this.mError = error;
			this.mMessage = message;
		}

		public ErrorCode getError() {
			return mError;
		}

		public void setError(ErrorCode error) {
			this.mError = error;
		}

		public String getMessage() {
			return mMessage;
		}

		public void setMessage(String message) {
			this.mMessage = message;
		}
	}
	
	/**
	 * code is set only by parseJSONResponse. Results built for network, HTTP-status or
	 * response-parsing failures leave it null, so hasError() is the test that holds on every path.
	 */
	public static class ActionResult<T> {
		public ActionResult() {}
		
		public ActionResult(T t) {
			this.mObject = t;
		}
		
		public ActionResult(ActionError e) {
            this.mError = e;
        }

		private ActionError mError;
		private T mObject;
		private Code	code;
		public static enum Code {
			SUCC, FAIL
		}
		
		public Code getCode() {
			return code;
		}

		/**
		 * The private setters return this so parseJSONResponse can chain them and return in one
		 * expression.
		 */
		private ActionResult setCode(Code code) {
			this.code = code;
			return this;
		}

		public ActionError getError() {
			return mError;
		}
		
		private ActionResult setError(ActionError error) {
		    this.mError = error;
            return this;
		}
		
		public boolean hasError() {
            return (this.mError != null);
        }
		
		public T getObject() {
			return mObject;
		}
		
		private ActionResult setObject(T t) {
		    this.mObject = t;
            return this;
        }
	}
	
	public void setBackgroundProcessor(IBackgroundProcessor<Result> mBackgroundProcessor) {
		this.mBackgroundProcessor = mBackgroundProcessor;
	}

	public AbstractAction(Context cxt, IBackgroundProcessor<Result> processor) {
		mAppContext = cxt;
		if (processor != null) {
			mBackgroundProcessor = processor;
		}
	}

	public AbstractAction(Context cxt) {
		this(cxt, null);
	}

	@Override
	protected ActionResult<Result> doInBackground(Void... params) {
		return mBackgroundProcessor.doInBackground();
	}

	@Override
	final protected void onPostExecute(ActionResult<Result> result) {
		// Once cancel() has set this flag, the result is dropped silently even if the background
		// work finished. The background callback may still have run.
		if (mCancelled) {
			Log.i(tag, "Action has been cancelled: " + mServiceId);
			return;
		}

		if (mUICallback != null) {
			try {
				if (result.hasError()) {
					mUICallback.onFailure(result.getError(), result);
				} else {
					mUICallback.onSuccess(result.getObject(), result);
				}
			} catch (Exception e) {
				Log.e(tag, "Failed to updating the view...", e);
				if (result.hasError()) {
					Toast.makeText(mAppContext, result.getError().getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mAppContext, "Failed rendering data...",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void execute() {
		execute(null, null);
	}

	public void execute(BackgroundCallBack<Result> backgroundCallback) {
		execute(backgroundCallback, null);
	}

	public void execute(UICallBack<Result> uiCallback) {
		execute(null, uiCallback);
	}

	@SuppressLint("NewApi")
	public void execute(BackgroundCallBack<Result> backgroundCallback,
			UICallBack<Result> uiCallback) {
		this.executeOnExecutor(backgroundCallback, uiCallback, null);
	}

	public void executeOnExecutor(BackgroundCallBack<Result> backgroundCallback, Executor exec) {
		this.executeOnExecutor(backgroundCallback, null, exec);
	}

	public void executeOnExecutor(UICallBack<Result> uiCallback, Executor exec) {
		this.executeOnExecutor(null, uiCallback, exec);
	}

	@SuppressLint("NewApi")
	public void executeOnExecutor(BackgroundCallBack<Result> backgroundCallback,
			UICallBack<Result> uiCallback, Executor exec) {
		// Both callbacks are stored before the task starts, because doInBackground reads
		// mBackgroundCallBack on the worker thread.
		mUICallback = uiCallback;
		mBackgroundCallBack = backgroundCallback;
		if (exec != null) {
			super.executeOnExecutor(exec);
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			super.execute();
		} else {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Inner, non-static class, so the handler can reach the action's settings, mAppContext and
	 * mGsonObject. mResult is filled only by the handler's callbacks or by the catch in
	 * doInBackground.
	 */
	public class NetworkBackgroundProcessor implements IBackgroundProcessor<Result> {
		private ActionResult<Result> mResult;

		/**
		 * SyncHttpClient invokes these callbacks on the thread that issued the request, so mResult
		 * is already set by the time post or get returns.
		 */
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// parseJSONResponse catches JSONException itself. Only other exceptions, for
				// example runtime errors from createRespObject, reach the catch below and become
				// INVALID_RESPONSE.
				try {
					Header[] requestHeaders = getRequestHeaders();
					if (requestHeaders != null) {
						for (int i = 0; i < requestHeaders.length; i++) {
							Log.d(tag, requestHeaders[i].getName() + ": " + requestHeaders[i].getValue());
						}
					}
					Log.d(tag, "Received JSON response : " + response.toString(4));
					super.onSuccess(statusCode, headers, response);
					mResult = parseJSONResponse(response);
				} catch (Exception e) {
					Log.e(tag, "Failed to process response message.", e);
					mResult = new ActionResult<Result>(
							new ActionError(ErrorCode.INVALID_RESPONSE,
									e.getMessage()));
				}
			}

			// A top-level JSON array is not accepted as a reply and always becomes
			// INVALID_RESPONSE.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray timeline) {
				super.onSuccess(statusCode, headers, timeline);
				mResult = new ActionResult<Result>(new ActionError(ErrorCode.INVALID_RESPONSE,
						mAppContext.getString(R.string.unknown_error)));
			}

			// Reached when parseResponse returned a plain string, meaning the body held neither
			// '{' nor '['.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				mResult = new ActionResult<Result>(new ActionError(ErrorCode.INVALID_RESPONSE,
						mAppContext.getString(R.string.unknown_error)));
			}

			// The JSON and array failure overloads render the payload as text, using "" for null,
			// and share the string overload below.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable,
					JSONObject errorResponse) {
				onFailure(statusCode, headers, 
						errorResponse == null ? "" : errorResponse.toString(), 
						throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable,
					JSONArray errorResponse) {
				onFailure(statusCode, headers, 
						errorResponse == null ? "" : errorResponse.toString(), 
						throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.e(tag, "Received Error response : StatusCode: " + statusCode + ", Received response : " + responseString, throwable);
				try {
					// Status mapping: 404 gives INVALID_REQUEST with the raw body as message, 503
					// gives SERVER_ERROR, and anything below 400 gives NETWORK_ERROR with the
					// localized network message.
					if (statusCode >= 400 && statusCode < 500) {
						mResult = new ActionResult<Result>(new ActionError(
								ErrorCode.INVALID_REQUEST, responseString));
					} else if (statusCode >= 500) {
						mResult = new ActionResult<Result>(new ActionError(
								ErrorCode.SERVER_ERROR, responseString));
					} else {
						mResult = new ActionResult<Result>(
								new ActionError(ErrorCode.NETWORK_ERROR, mAppContext.getString(R.string.network_error)));
					}
				} catch (Exception e) {
					Log.e(tag, "Failed to process response message.", e);
					mResult = new ActionResult<Result>(
							new ActionError(ErrorCode.INVALID_RESPONSE,
									mAppContext.getString(R.string.unknown_error)));
				}
			}

			// The type returned here decides which overload runs. A JSONObject or JSONArray goes
			// to the JSON overloads, and a String goes to the string ones.
			@Override
			protected Object parseResponse(byte[] responseBody) throws JSONException {
				if (null == responseBody) {
					return null;
				}
				Object result = null;
				
				String jsonString = getResponseString(responseBody, getCharset());
				if (null != jsonString) {
					Log.d(tag, "Original jsonString: " + jsonString);
					// Trim response string
					jsonString = jsonString.trim();
					// Leading characters are dropped one at a time. For example, abc{"code":0}
					// becomes {"code":0}. Text with no brace shrinks to its last character, so OK
					// becomes K and is returned as a string.
					while (jsonString.length() > 1
							&& !jsonString.startsWith("{")
							&& !jsonString.startsWith("[")) {
						// Remove invalid prefix characters
						jsonString = jsonString.substring(1);
					}

					if (jsonString.startsWith("{")
							|| jsonString.startsWith("[")) {
						// The same text is parsed twice: the org.json value drives the handler,
						// and the Gson tree is kept so verification can re-serialize the body.
						result = new JSONTokener(jsonString).nextValue();
						JsonElement gsonEle = new JsonParser().parse(jsonString);
						AbstractAction.this.mGsonObject = gsonEle.isJsonObject() ? gsonEle.getAsJsonObject() : null;
					}
				}
				if (null != result) {
					return result;
				} else {
					return jsonString;
				}
			}
		};

		@Override
		public ActionResult<Result> doInBackground() {
			try {
				SyncHttpClient httpClient = new SyncHttpClient();
				// 10 * 60 * 1000 = 600,000 ms, a ten-minute timeout.
				httpClient.setTimeout(10 * 60 * 1000);
				if (getMethod().equals(Method.POST)) {
					// A non-null getCustomizeEntity is sent exactly as returned, bypassing
					// createJSONRequest, its timestr and its signature.
					JsonObject customizeEntity = getCustomizeEntity();
					if(customizeEntity == null) {
						customizeEntity = createJSONRequest();
					}
					Log.d(tag, "Sending JSON request to " + getUrl() + "\n" + AbstractAction.gson.toJson(customizeEntity));
					StringEntity entity = new StringEntity(
							customizeEntity.toString(), "UTF-8");
					String url = getUrl();
					httpClient.post(mAppContext, url, entity,"application/json;charset=utf-8",
							responseHandler);
				} else {
					Log.d(tag, "Executing Get request: " + getUrl());
					httpClient.get(mAppContext, getUrl(), responseHandler);
				}
			} catch (Exception e) {
				Log.e(tag, "Failed to process action : " + mServiceId + "\n" + null, e);
				mResult = new ActionResult<Result>(new ActionError(
						ErrorCode.NETWORK_ERROR, mAppContext.getString(R.string.network_error)));
			} 
			// The background callback sees the same ActionResult that is later passed to
			// onPostExecute.
			if(mBackgroundCallBack != null) {
				if(mResult.hasError()) {
					mBackgroundCallBack.onFailure(mResult.getError());
				} else {
					mBackgroundCallBack.onSuccess(mResult.getObject());
				}
			}
			return mResult;
		}

	}

	/**
	 * Order of checks: null response, then ignoreRespBody, then the presence of code, then a
	 * non-zero code, then the signature, then the body. Only the body step calls the subclass.
	 */
	private ActionResult parseJSONResponse(final JSONObject response) {
		if(response == null) {
			ActionError e = new ActionError(ErrorCode.SERVER_ERROR, "服务器未返回结果");
			return new ActionResult<Result>(e);
		}

		try {
			ActionResult respResult = new ActionResult();
			respResult.setCode(ActionResult.Code.SUCC);
			if(getIgnoreRespBody()) {
				return respResult;
			}
			// On this return, setError adds the error while the code stays SUCC.
			if(!response.has("code")) {
				return respResult.setError(new ActionError(ErrorCode.SERVER_ERROR, "服务器未返回响应码"));
			}
				
			int code = response.getInt("code");
			String msg = "";
			if(response.has("msg")) {
				msg = response.getString("msg");
			}
			// Example: {"code":3,"msg":"x"} gives APPLICATOIN_ERROR with message x and Code.FAIL.
			// It returns here unless ignoreRespCode is set.
			if(code != 0) {
				respResult.setError(new ActionError(ErrorCode.APPLICATOIN_ERROR, msg)).setCode(ActionResult.Code.FAIL);
				if(!getIgnoreRespCode()) {
					return respResult;
				}
			}

			if(!getSecurity()) {
				Log.i(tag, "Verification for response message is disabled!");
			} else {
				Log.d(tag, "Verifying the data...");
				String signature = response.optString("signature");
				String timestr = response.optString("timestr");
				String bodyJson = "";
				// The body is taken from the Gson tree, not the org.json object, so the string fed
				// to the digest follows Gson's serialization.
				JsonElement body = mGsonObject.getAsJsonObject().get("body");
				if(body != null) {
					bodyJson = body.toString();
				}
				// The formula matches the one createJSONRequest uses: Utils.md5 of body + timestr
				// + key. A mismatch sets SECURITY_ERROR but does not return, so the body is still
				// converted below.
				if(!Utils.md5(bodyJson + timestr + getEncryptKey()).equals(signature)) {
					Log.e(tag, "Verification failed, the data might be modified！！！");
					respResult.setError(new ActionError(ErrorCode.SECURITY_ERROR, "数据校验未通过！！！"));
				}
			}
			if(response.has("body")) {
				JSONObject body = response.getJSONObject("body");
				// Only the top level of the body is filtered. Nested objects are passed on as
				// received.
				return respResult.setObject(this.createRespObject(removeInvalidKeys(body)));
			}
			return respResult;
		} catch (JSONException e) {
			Log.e(tag, "Failed to parse Json response for request: " + mServiceId, e);
			ActionError error = new ActionError(ErrorCode.SERVER_ERROR, "服务器数据格式不对： ");
			return new ActionResult<Result>(error);
		}
	}
	
	/**
	 * The flag is set before cancel(true), so onPostExecute ignores a result that arrives after
	 * this call.
	 */
	public void cancel() {
		Log.i(tag, "Cancelling action: " + mServiceId);
		mCancelled = true;
		cancel(true);
	}
	
	/**
	 * Builds {"timestr": ..., "signature": ..., "body": {...}}. The timestr is formatted as
	 * yyyy-MM-dd HH:mm:ss by Utils.formatCNDate and is also passed to getRequestBody. The
	 * signature covers the body after any URL encoding.
	 */
	private JsonObject createJSONRequest() throws JSONException, UnsupportedEncodingException {
		JsonObject jsonObj = new JsonObject();
		String timestr = Utils.formatCNDate("yyyy-MM-dd HH:mm:ss", new Date());
		JSONObject body = removeInvalidKeys(getRequestBody(timestr));
		// Converting from org.json to a Gson tree lets encodeBody edit the tree in place and lets
		// the envelope embed it.
		JsonObject entryBody = new JsonParser().parse(body.toString()).getAsJsonObject();
		if(getEncodeBody()) {
			encodeBody(entryBody);
		}
		jsonObj.add("timestr", new JsonPrimitive(timestr));
		jsonObj.add("signature", new JsonPrimitive(
				Utils.md5(entryBody.toString() + timestr + getEncryptKey())));
		jsonObj.add("body", entryBody);
		return jsonObj;
	}
	
	/**
	 * Example with the default filtering: {"a":"  ","b":5,"c":[],"d":{}} becomes {"b":"5","d":{}}.
	 * Empty arrays are always dropped, and numbers and booleans become strings. With filtering
	 * off, JSONObject.NULL becomes the string "null".
	 */
	protected JSONObject removeInvalidKeys(JSONObject source) throws JSONException {
		JSONObject destObj = new JSONObject();
		
		Iterator<String> keys = source.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			Object value = source.get(key);
			if(shouldRemoveEmptyField()) {//如果需要删除空字段（默认需要
				if(value == null || value == JSONObject.NULL) {
					Log.w(tag, "Found empty parameter: " + key + " for " + mServiceId);
					continue;
				} else if(value instanceof String && TextUtils.isEmpty(((String)value).trim())) {
					Log.w(tag, "Found empty parameter: " + key + " for " + mServiceId);
					continue;
				}
			}
			if(value instanceof JSONArray) {
				if(((JSONArray)value).length() > 0) {
					destObj.put(key, value);
				} else {
					Log.w(tag, "Found empty json array: " + key + " for " + mServiceId);
				}
			} else if(value instanceof JSONObject) {
				destObj.put(key, value);
			} else {
				destObj.put(key, value.toString());
			}
		}
		
		return destObj;
	}

	// URL-encodes every primitive value, recursing into nested objects and arrays
	private void encodeBody(JsonElement parent) throws JSONException, UnsupportedEncodingException {
		// Example: "a b&c" becomes "a+b%26c". An array element goes through neither branch unless
		// it is itself an object or an array, so primitives held directly in arrays, and JSON
		// nulls, are left unchanged.
		if(parent.isJsonObject()) {
			JsonObject parentObject = (JsonObject)parent;
			Set<Map.Entry<String, JsonElement>> details = parentObject.entrySet();//使用entrySet比keySet效率高些，推荐使用
			for (Map.Entry<String, JsonElement> entry : details) {
				JsonElement value = entry.getValue();
				if (value.isJsonPrimitive()) {
					// Adding under an existing key replaces that entry's value in place.
					parentObject.add(entry.getKey(), new JsonPrimitive(URLEncoder.encode(value.getAsString(), "utf-8")));
				}else {
					encodeBody(value);
				}
			}
		}else if (parent instanceof JsonArray){
			JsonArray array = (JsonArray)parent;
			for (int i = 0; i < array.size(); i++) {
				encodeBody(array.get(i));
			}
		}

	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public String getUrl() {
		// The stored URL is passed through Utils.applyServerSetting on every call, so each log
		// line and request computes it again.
		return Utils.applyServerSetting(mURL);
	}

	public void setUrl(String url) {
		this.mURL = url;
	}

	public String getEncryptKey() {
		// With no explicit key set, the key is read from the app_user_binding_key preference on
		// each call, with a built-in fallback.
		if (mEncryptKey == null) {
			return PreferenceUtil.getString(mAppContext, "app_user_binding_key", "YOUR_DEFAULT_BINDING_KEY");
		}
		return mEncryptKey;
	}

	public void setEncryptKey(String encryptKey) {
		this.mEncryptKey = encryptKey;
	}

	public boolean getSecurity() {
		return mSecurity;
	}

	public void setSecurity(boolean security) {
		this.mSecurity = security;
	}
	
	public boolean getIgnoreRespCode() {
		return mIgnoreRespCode;
	}

	public void setIgnoreRespCode(boolean ignoreRespCode) {
		this.mIgnoreRespCode = ignoreRespCode;
	}
	
	public boolean getIgnoreRespBody() {
		return mIgnoreRespBody;
	}
	
	public void setIgnoreRespBody(boolean ignoreRespBody) {
		this.mIgnoreRespBody = ignoreRespBody;
	}

	public boolean getEncodeBody() {
		return encodeBody;
	}

	public void setEncodeBody(boolean encodeBody) {
		this.encodeBody = encodeBody;
	}

	public boolean shouldRemoveEmptyField() {
		return removeEmptyField;
	}

	public void setRemoveEmptyField(boolean removeEmptyField) {
		this.removeEmptyField = removeEmptyField;
	}
	
	/**
	 * Hook for POST subclasses. Any non-null return replaces the signed envelope.
	 */
	public JsonObject getCustomizeEntity() {
		return null;
	}
}
