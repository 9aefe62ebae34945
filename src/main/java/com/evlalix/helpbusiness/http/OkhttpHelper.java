/*
 * Sends blocking HTTP requests through one lazily built OkHttpClient and hands the outcome back as
 * an Android Handler message, an EventBus post or a returned string. post_handler and post_Event
 * follow the same path: build a POST, run it on the calling thread, URL-decode the body, parse it
 * as JSON and branch on its integer "code", passing the "data" text on when the code is 200.
 * getDataSynFromNet is an instance method that returns the decoded body of a GET, or a built-in
 * JSON error string when the call throws. Each call blocks until a response arrives or a timeout
 * expires.
 */
package com.evlalix.helpbusiness.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OkhttpHelper {

    /**
     * Each line the interceptor produces goes to Logcat at info level. No setLevel call is made
     * here, so how much gets logged depends on the interceptor's default level.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.i("lbc",message);
        }
    });
    private static OkHttpClient client;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Double-checked lazy creation: the outer check skips the lock once the client exists, and the
     * inner check ensures that two threads racing past the outer check build only one client. The
     * losing thread's builder is simply discarded. Every method here shares the 15 s connect and
     * 20 s read/write timeouts set below.
     */
    public static OkHttpClient getInstance(){
        if(client==null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    //设置连接超时时间
                    .connectTimeout(15, TimeUnit.SECONDS)
                    //设置写入超时时间
                    .writeTimeout(20, TimeUnit.SECONDS)
                    //设置读取超时时间
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor);
            synchronized (OkhttpHelper.class){
                if(client==null){
                    client = builder.build();
                }
            }
        }
        return client;
    }

    /**
     * post提交信息，返回是handler消息。访问回调和错误
     * what平台专用值，用以判断不同的接口回调
     */
    public static void post_handler(String url,RequestBody body,Handler handler,int what){
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Each path below ends by sending this one Message, so the handler gets one reply per
        // call.
        Message msg = new Message();

        try {
            // body().string() reads the whole body and closes it, which is why only the non-2xx
            // branch needs an explicit close().
            Response response = getInstance().newCall(request).execute();
            if(response.isSuccessful()){
                // URL-decoding the whole body turns %XX sequences and '+' into characters before
                // JSON parsing. A '+' inside the data therefore becomes a space, and a malformed %
                // sequence throws IllegalArgumentException, which the outer catch reports as
                // what=3.
                String result =  URLDecoder.decode(response.body().string() , "UTF-8");
                Log.d("OkhttpHelper.response=>",result);
                // An empty body, or a JSON body without an int "code" or without a "data" field,
                // sends what=3 like any other failure.
                if(result == null || "".equals(result)){
                    msg.what=3;
                    handler.sendMessage(msg);
                    return;
                }
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // getInt also accepts a numeric string such as "200". getString returns a
                    // nested object or a number as its text form.
                    int code=jsonObject.getInt("code");
                    String message=jsonObject.getString("data");
                    // The handler receives the caller's what for code 200 and what=2 for any other
                    // code, with "data" as obj in both cases. It receives what=3, with obj left
                    // null, for a non-2xx status, a body it cannot read or an exception.
                    if(code==200){
                        msg.what=what;
                    }else{
                        msg.what=2;
                    }
                    msg.obj=message;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    msg.what=3;
                    handler.sendMessage(msg);
                }
            }else{
                response.close();
                msg.what=3;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            msg.what=3;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * post提交信息，返回出发事件。访问回调和错误
     * EventType判断不同接口回调
     */
    public static void post_Event(String url, RequestBody body,ApiEventMessage.EventType event){
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            Response response = getInstance().newCall(request).execute();
            if(response.isSuccessful()){
                String result =  URLDecoder.decode(response.body().string() , "UTF-8");
                Log.d("OkhttpHelper.response=>",result);
                // An empty or unreadable body posts ERROR, as a transport failure does.
                if(result == null || "".equals(result)){
                    // The error paths post the bare EventType constant rather than an
                    // ApiEventMessage. Because EventBus dispatches by event class, subscribers
                    // must listen for both types to see successes and failures.
                    EventBus.getDefault().post(ApiEventMessage.EventType.ERROR);
                    return;
                }
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int code=jsonObject.getInt("code");
                    String message=jsonObject.getString("data");
                    // Only code 200 wraps the caller's event together with the "data" text. Every
                    // other code, -2 included, posts EXCEPTION.
                    if(code==200){
                        ApiEventMessage eventMessage = new ApiEventMessage(event,message);
                        EventBus.getDefault().post(eventMessage);
                    }else if(code==-2){
                        EventBus.getDefault().post(ApiEventMessage.EventType.EXCEPTION);
                    }else{
                        EventBus.getDefault().post(ApiEventMessage.EventType.EXCEPTION);
                    }
                } catch (JSONException e) {
                    EventBus.getDefault().post(ApiEventMessage.EventType.ERROR);
                }
            }else{
                response.close();
                EventBus.getDefault().post(ApiEventMessage.EventType.ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(ApiEventMessage.EventType.ERROR);
        }
    }

    /**
     * 同步获取请求，成功返回json字符串，失败返回json错误字符串
     */
    public String getDataSynFromNet(final String url) {
        // The first fallback survives a non-2xx status, because only the success branch overwrites
        // result. A thrown exception replaces it with the second error string. Its keys are
        // "result" and "info", not the "code" and "data" that the post methods read.
        String result = "{\"result\":\"1\",\"info\":\"网络不给力请求超时\"}"; //默认表示网络不通的
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Response response = null;
        try {
            response = getInstance().newCall(request).execute();
            if(response.isSuccessful()){
                String s =  response.body().string();
                result=URLDecoder.decode(s , "UTF-8");
                Log.d("77777777777777777",result);
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = "{\"result\":\"1\",\"info\":\"网络请求出错\"}";
        }
        return result;
    }

}
