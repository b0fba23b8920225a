/*
 * Runs one HTTP GET or POST per instance on a worker thread and delivers the outcome to a callback
 * on the handler's thread. create stores the request and pushes the instance into
 * ConnectionManager, which later calls run. run builds a fresh client, executes the request, posts
 * the response body or the text fail to the static handler, shuts the client down and calls
 * didComplete so the next queued request can start. The context is static and shared by all
 * instances, so the user agent uses whichever context was passed to the latest create.
 */
package com.lorbevio.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;

import com.lorbevio.sdk.PopApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * <p>
 * Http请求管理工具
 * </p>
 */
public class HttpConnection implements Runnable{
	
	/**
	 * run only ever sends DID_SUCCEED, for failures too; the handler treats the other two codes as
	 * no-ops.
	 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;


	/**
	 * run executes only GET and POST; other method codes send no message, so the listener is never
	 * called.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;
	public static final int BITMAP = 4;
	private static Context context;
	/**
	 * Created at class initialization with the no-argument constructor, so it binds to the Looper
	 * of the thread that first loads this class, and callBack runs on that thread.
	 */
	private final static Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			case DID_START:
				break;
			case DID_ERROR:
				break;
			case DID_SUCCEED:
				// The listener travels as the message object and the result string under the key
				// callbackkey; a null listener drops the result.
				CallbackListener listener = (CallbackListener) msg.obj;
				Bundle data = msg.getData();
				if (listener != null && data != null)
					listener.callBack(data.getString("callbackkey"));
				break;
		
			}
		}
	};


	/**
	 * The http client
	 */
	private HttpClient httpClient;
	/**
	 * The method
	 */
	private int method;
	/**
	 * The uri
	 */
	private String uri;
	/**
	 * The domain
	 */
	private String domain;
	/**
	 * The data
	 */
	private Map<String,Object>data;
	/**
	 * The callback listener
	 */
	private CallbackListener listener;
	
	/**
	 * <p>
	 * Get the http client object, set up timeout, and the rule
	 * </p>
	 * @return the default client
	 */
	@SuppressLint("NewApi")
	public static DefaultHttpClient getHttpClient()
	{
		// The connection and read timeouts are both 20000 ms, that is, 20 seconds.
		HttpParams params = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		/*
		 * JELLY_BEAN：API16 
		 * JELLY_BEAN_MR1:API17
		 */
		Log.d("SDK", "SDK_INT:"+Build.VERSION.SDK_INT+"-------JELLY_BEAN:16");
		// WebSettings.getDefaultUserAgent needs API 17, above JELLY_BEAN, and it also needs a context.
		// Otherwise the agent is just "androidsdk".
		HttpProtocolParams.setUserAgent(params,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && context != null
                		? WebSettings.getDefaultUserAgent(context) + " androidsdk"
                		: "androidsdk");
		
		DefaultHttpClient client;
		// In test mode the client uses the default schemes. Otherwise only https on port 443 is
		// registered, with SSLSocketFactory, so an http URL raises an exception in that mode,
		// which run reports as fail.
		if (PopApi.isTestflag()) {
			client=new DefaultHttpClient(params);
		}else {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("https",new SSLSocketFactory(), 443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			client = new DefaultHttpClient(cm,params);
		}
		
		return client;
	}
	
	
	/**
	 * <p>
	 * Checks whether the HTTP invocation was successful.
	 * </p>
	 * @param response
	 * @return true if the HTTP status code is in the 200-399 range, false otherwise.
	 * 
	 */
	public static boolean isHttpSuccessExecuted(HttpResponse response) {
		// For example, 200 and 302 count as success, while 199 and 404 do not.
		int statusCode=response.getStatusLine().getStatusCode();
		Log.d("SDK", "HttpConnection-statusCode:"+statusCode);
	    return 199 < statusCode && statusCode< 400;
	  }

	/**
	 * <p>
	 * 开启链接请求到线程池,接收连接回调数据。
	 * <p>
	 * 
	 *  @param method
	 * @param domain 域名
	 * @param uri 
	 * @param data 需要传的数据
	 * @param listener 回调接口
	 */
	public void create(Context mcontext ,int method,String domain,String uri,Map<String,Object>data, CallbackListener listener)
	{
		// run reads these fields later on another thread, so all of them are set before the push.
		this.method = method;
		this.uri = uri;
		this.domain = domain;
		this.data = data;
		this.listener = listener;
		HttpConnection.context=mcontext;
		
		// start the connection
		ConnectionManager.getInstance().push(this);
	}
	

	/* 
	 * 开启连接
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// get the http client
		 httpClient = HttpConnection.getHttpClient();
		
		 HttpGet httpGet;
		 HttpPost httpPost;

		 try
		 {
			switch (method) {
			case GET:
				// The URL is plain concatenation with no separator added, and data is not sent for
				// GET.
				httpGet=new HttpGet(domain+uri);		
				HttpResponse getResponse=httpClient.execute(httpGet);
				// Like POST: the body on success, else "fail".
				Message getMessage = Message.obtain(handler, DID_SUCCEED, listener);
				Bundle getBundle = new Bundle();
				// The body is read into a string here, while the client and its connection are
				// still open.
				getBundle.putString("callbackkey", isHttpSuccessExecuted(getResponse) ? EntityUtils.toString(getResponse.getEntity()) : "fail");
				getMessage.setData(getBundle);
				handler.sendMessage(getMessage);
				break;
			case POST:
				Log.d("SDK", "url:"+domain+uri);
				httpPost=new HttpPost(domain+uri);
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				if (data!=null) {
					for (String key : data.keySet()) {
						// Each value becomes text by concatenation, so a null becomes the string
						// null; for example, amount mapped to 5 is sent as amount=5, form-encoded
						// in UTF-8.
						NameValuePair localNameValuePair = new BasicNameValuePair(key, data.get(key)+"");
						postParameters.add(localNameValuePair);
					}
				}
				
				httpPost.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));
				HttpResponse httpResponse=httpClient.execute(httpPost);
				if (isHttpSuccessExecuted(httpResponse)) {
					String data=EntityUtils.toString(httpResponse.getEntity());
					Message message = Message.obtain(handler, DID_SUCCEED, listener);
					Bundle b = new Bundle();
					b.putString("callbackkey",data);
					message.setData(b);
					handler.sendMessage(message);
				}else {
					Message message = Message.obtain(handler, DID_SUCCEED, listener);
					Bundle b = new Bundle();
					b.putString("callbackkey","fail");
					message.setData(b);
					handler.sendMessage(message);
				}
				
				break;
			default:
				break;
			}
		 }
		
		 catch (Exception e)
		 {
			 e.printStackTrace();
			 Log.d("SDK", "HttpConnection-e:"+e.getMessage());
			 // Any exception, including timeouts and unknown hosts, reaches the listener as fail
			 // through the same success code.
			 Message message = Message.obtain(handler, DID_SUCCEED, listener);
			 Bundle b = new Bundle();
			 b.putString("callbackkey","fail");
			 message.setData(b);
			 handler.sendMessage(message);
		 }

		 // Each run builds its own client, so its connections are released here.
		 httpClient.getConnectionManager().shutdown();
		 //从线程管理队列中，移除当前链接
		 ConnectionManager.getInstance().didComplete(this);

	}

	/**
	 * <p>设置回调接口</p>
	 */
	public interface CallbackListener
	{
		/**
		 * Receives either the response body or fail, on the handler's thread.
		 */
		abstract public void callBack(String data);
	}



}
