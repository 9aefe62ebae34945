/*
 * Builds blocking HTTP requests (form POSTs, GET, DELETE and PUT with query strings, and POST, PUT
 * and DELETE with JSON bodies) and returns the response body as a string. When a call fails, it
 * returns a built-in JSON string whose "code" is "-11". The requests carry a browser User-agent
 * and, depending on the method, the token and equipmentSn headers read from HelpBusiness's static
 * fields. Every method except isOnlineIP tags its request with HelpBusiness.http_tag, so that
 * cancelTag can cancel them as a group. The form, query and reachability calls share the client
 * built by getInstance, while the JSON methods create a fresh OkHttpClient on each call, so their
 * calls never appear in the dispatcher that cancelTag scans.
 */
package com.evlalix.helpbusiness.http;

import android.util.Log;

import com.evlalix.helpbusiness.HelpBusiness;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkhttpHelperNew {

    private static OkHttpClient client;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * This value is public and mutable: reassigning it changes the User-agent header of every
     * later request built here.
     */
    public static String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.66 Safari/537.36";

    /**
     * The shared client logs at Level.BODY, which means full request and response bodies and
     * header values, including the token header, go to Logcat. Redirects are not followed, so a
     * 3xx response counts as unsuccessful and callers get their fallback string. The lock is
     * OkhttpHelper.class, the same monitor OkhttpHelper.getInstance uses, although each class
     * keeps its own client field.
     */
    public static OkHttpClient getInstance(){
        if(client==null){
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLogger());
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    //设置连接超时时间
                    .connectTimeout(10, TimeUnit.SECONDS)
                    //设置写入超时时间
                    .writeTimeout(20, TimeUnit.SECONDS)
                    //设置读取超时时间
                    .readTimeout(20, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .addInterceptor(logInterceptor);
            synchronized (OkhttpHelper.class){
                if(client==null){
                    client = builder.build();
                }
            }
        }
        return client;
    }

    /**
     * Posts params as a form to baseUrl + method, joined by plain concatenation; for example,
     * baseUrl ".../api/" and method "login" give ".../api/login". Unlike the other form methods, a
     * non-2xx status and an exception both leave the initial fallback string as the result.
     */
    public static String net(String baseUrl,String method,Map params,String array) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        String result = "{\"code\":\"-11\",\"message\":\"失败\"}";
        //添加参数
        for (Object key : params.keySet()) {
            // Every value is sent via toString(), and fields follow the map's iteration order. A
            // null value throws NullPointerException here, before the try block, so it reaches the
            // caller instead of becoming a fallback string.
            form.add(key.toString(), params.get(key).toString());
            Log.e("key=" + key.toString(), "params.get(key).toString()=" + params.get(key).toString());
        }
        Request.Builder builder=new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        // The token header is added only when a token is set. equipmentSn is skipped when id is
        // null or equals the literal "00000000".
        if(HelpBusiness.token!=null){
            Log.e("lbc","the token is set");
            builder.addHeader("token", HelpBusiness.token);
        }
        if(HelpBusiness.id!=null&&!HelpBusiness.id.equals("00000000")){
            Log.e("lbc", "the equipmentSn is " + HelpBusiness.id);
            builder.addHeader("equipmentSn", HelpBusiness.id);
        }
        // 添加发送数据
            Request request = builder.url(baseUrl+method).post(form.build()).tag(HelpBusiness.http_tag).build();
            try {
                Response response = getInstance().newCall(request).execute();
                if(response.isSuccessful()){
                    String s =  response.body().string();
                    result=URLDecoder.decode(s , "UTF-8");
                }
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * post方法
     */
    public static String net_post(String url,Map params) throws Exception {
        // Failure results differ by cause: a non-2xx status returns the "请求失败" message, while an
        // exception such as a timeout or cancellation returns "网络异常". Both carry code "-11".
        FormBody.Builder form = new FormBody.Builder();
        String result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
        //添加参数
        for (Object key : params.keySet()) {
            form.add(key.toString(), params.get(key).toString());
            Log.e("key=" + key.toString(), "params.get(key).toString()=" + params.get(key).toString());
        }
        Request.Builder builder=new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        if(HelpBusiness.token!=null){
            Log.e("lbc","the token is set");
            builder.addHeader("token", HelpBusiness.token);
        }
        if(HelpBusiness.id!=null&&!HelpBusiness.id.equals("00000000")){
            Log.e("lbc", "the equipmentSn is " + HelpBusiness.id);
            builder.addHeader("equipmentSn", HelpBusiness.id);
        }
        // 添加发送数据
        Request request = builder.url(url).post(form.build()).tag(HelpBusiness.http_tag).build();
        try {
            Response response = getInstance().newCall(request).execute();
            if(response.isSuccessful()){
                String s =  response.body().string();
                result=URLDecoder.decode(s , "UTF-8");
            }else{
                response.close();
                result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "{\"code\":\"-11\",\"message\":\"网络异常\"}";
        }
        return result;
    }

    /**
     * post方法，特定给百度用
     */
    public static String net_post_baidu(String url,Map params) throws Exception {
        // Unlike net_post, this sends no User-agent, token or equipmentSn header. Only the
        // Content-Type header is set explicitly.
        FormBody.Builder form = new FormBody.Builder();
        String result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
        //添加参数
        for (Object key : params.keySet()) {
            form.add(key.toString(), params.get(key).toString());
            Log.e("key=" + key.toString(), "params.get(key).toString()=" + params.get(key).toString());
        }
        Request.Builder builder=new Request.Builder();
        builder.addHeader("Content-Type","application/x-www-form-urlencoded");
        // 添加发送数据
        Request request = builder.url(url).post(form.build()).tag(HelpBusiness.http_tag).build();
        try {
            Response response = getInstance().newCall(request).execute();
            if(response.isSuccessful()){
                String s =  response.body().string();
                result=URLDecoder.decode(s , "UTF-8");
            }else{
                response.close();
                result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "{\"code\":\"-11\",\"message\":\"网络异常\"}";
        }
        return result;
    }

    /**
     * 常用POST方法
     */
    public static String normal_post(String url,Map params) throws Exception {
        // Sends only the User-agent header, never the token or equipmentSn, for requests that need
        // no session.
        FormBody.Builder form = new FormBody.Builder();
        String result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
        //添加参数
        for (Object key : params.keySet()) {
            form.add(key.toString(), params.get(key).toString());
            Log.e("key=" + key.toString(), "params.get(key).toString()=" + params.get(key).toString());
        }
        Request.Builder builder=new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        Request request = builder.url(url).post(form.build()).tag(HelpBusiness.http_tag).build();
        try {
            Response response = getInstance().newCall(request).execute();
            if(response.isSuccessful()){
                String s =  response.body().string();
                result=URLDecoder.decode(s , "UTF-8");
            }else{
                response.close();
                result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "{\"code\":\"-11\",\"message\":\"网络异常\"}";
        }
        return result;
    }

    /**
     * 添加header的post方法
     */
    public static String add_header_post(String url,Map params) throws Exception {
        // Same as normal_post, with an explicit form Content-Type header added next to the
        // User-agent.
        FormBody.Builder form = new FormBody.Builder();
        String result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
        //添加参数
        for (Object key : params.keySet()) {
            form.add(key.toString(), params.get(key).toString());
            Log.e("key=" + key.toString(), "params.get(key).toString()=" + params.get(key).toString());
        }
        Request.Builder builder=new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        builder.addHeader("Content-Type","application/x-www-form-urlencoded");
        // 添加发送数据
        Request request = builder.url(url).post(form.build()).tag(HelpBusiness.http_tag).build();
        try {
            Response response = getInstance().newCall(request).execute();
            if(response.isSuccessful()){
                String s =  response.body().string();
                result=URLDecoder.decode(s , "UTF-8");
            }else{
                response.close();
                result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "{\"code\":\"-11\",\"message\":\"网络异常\"}";
        }
        return result;
    }

    /**
     * params go into the query string through urlencode. A non-null but empty map still appends
     * "?", leaving the url ending in "?". Unlike the POST methods, the body returned here is not
     * URL-decoded.
     */
    public static String net_get(String url,Map params) throws Exception{
        String result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
        Request.Builder builder = new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        // 添加请求头
        if(HelpBusiness.token!=null){
            Log.e("lbc","the token is set");
            builder.addHeader("token", HelpBusiness.token);
        }
        if(HelpBusiness.id!=null&&!HelpBusiness.id.equals("00000000")){
            Log.e("lbc","the equipmentSn is " + HelpBusiness.id);
            builder.addHeader("equipmentSn", HelpBusiness.id);
        }
        if(params!=null){
            url = url+"?"+urlencode(params);
        }
        Request request = builder.get().url(url).tag(HelpBusiness.http_tag).build();
        // Only header names are logged here, not their values.
        Log.e("lbc","request.headers() is " + request.headers().names().toString());
        try {
            Response response = getInstance().newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            }else{
                response.close();
                result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "{\"code\":\"-11\",\"message\":\"网络异常\"}";
        }
        return result;
    };

    /**
     * Mirrors net_get but issues a DELETE with no body. The parameters travel in the query string,
     * and the raw body text is returned undecoded.
     */
    public static String net_del(String url,Map params) throws Exception{
        String result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
        Request.Builder builder = new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        // 添加请求头
        if(HelpBusiness.token!=null){
            Log.e("lbc","the token is set");
            builder.addHeader("token", HelpBusiness.token);
        }
        if(HelpBusiness.id!=null&&!HelpBusiness.id.equals("00000000")){
            Log.e("lbc","the equipmentSn is " + HelpBusiness.id);
            builder.addHeader("equipmentSn", HelpBusiness.id);
        }
        if(params!=null){
            url = url+"?"+urlencode(params);
        }
        Request request = builder.delete().url(url).tag(HelpBusiness.http_tag).build();
        Log.e("lbc","request.headers() is " + request.headers().names().toString());
        try {
            Response response = getInstance().newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            }else{
                response.close();
                result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "{\"code\":\"-11\",\"message\":\"网络异常\"}";
        }
        return result;
    };

    /**
     * put修改方法，返回字符串
     */
    public static String net_put(String url,Map params) throws Exception {
        // The form stays empty, so the PUT carries an empty form body and all parameters go in the
        // query string. Unlike net_get, the response body is URL-decoded.
        FormBody.Builder form = new FormBody.Builder();
        String result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
        //和post不一样的地方，没有添加参数，参数放在url中

        Request.Builder builder=new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        if(HelpBusiness.token!=null){
            Log.e("lbc","the token is set");
            builder.addHeader("token", HelpBusiness.token);
        }
        if(HelpBusiness.id!=null&&!HelpBusiness.id.equals("00000000")){
            Log.e("lbc", "the equipmentSn is " + HelpBusiness.id);
            builder.addHeader("equipmentSn", HelpBusiness.id);
        }
        // 添加发送数据
        if(params!=null){
            url = url+"?"+urlencode(params);
        }
        Request request = builder.url(url).put(form.build()).tag(HelpBusiness.http_tag).build();
        try {
            Response response = getInstance().newCall(request).execute();
            if(response.isSuccessful()){
                String s =  response.body().string();
                result=URLDecoder.decode(s , "UTF-8");
            }else{
                response.close();
                result = "{\"code\":\"-11\",\"message\":\"请求失败\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "{\"code\":\"-11\",\"message\":\"网络异常\"}";
        }
        return result;
    }

    /**
     * Values are URL-encoded as UTF-8, while keys are appended as they are. A null value becomes
     * the text "null". The trailing '&' is trimmed; for example, {a=1, b="x y"} gives "a=1&b=x+y",
     * and an empty map gives "". Pair order follows the map's iteration order.
     */
    public static String urlencode(Map<String,Object> data) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry entry : data.entrySet()) {
            try {
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode("" + entry.getValue(), "UTF-8")).append("&");
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String str = sb.toString();
        String newStr = "";
        if(str.length()>0){
            newStr = str.substring(0,str.length()-1);
        }
        return newStr;
    }

    /**
     * 根据tag取消请求
     */
    public static void cancelTag(Object tag) {
        if (tag == null) return;

        if(tag!=null){
            Log.d("**************", "1111111 tag="+tag.getClass().getName());
        }
        for (Call call : getInstance().dispatcher().queuedCalls()) {
            if(tag.equals(call.request().tag())) {
                Log.d("**************", "2222222 tag="+tag.getClass().getName());
                call.cancel();
            }
        }
        for (Call call : getInstance().dispatcher().runningCalls()) {
            if(tag.equals(call.request().tag())) {
                Log.d("**************", "3333333 tag="+tag.getClass().getName());
                call.cancel();
            }
        }
    }

    /**
     * post方法，返回String类型
     */
    public static String postJson(String url, String json) {
        String result = "{\"code\":\"-11\",\"message\":\"失败\"}";
        // This fresh client has the library's default timeouts and no logging interceptor, and it
        // follows redirects, unlike the one from getInstance. It sends no equipmentSn header. A
        // non-2xx status or an exception returns the "失败" fallback.
        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder builder=new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        if(HelpBusiness.token!=null){
            Log.e("lbc","the token is set");
            builder.addHeader("token", HelpBusiness.token);
        }
        Request request = builder.url(url).post(body).tag(HelpBusiness.http_tag).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return URLDecoder.decode(response.body().string() , "UTF-8");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * put方法，返回String类型
     */
    public static String putJson(String url, String json) {
        String result = "{\"code\":\"-11\",\"message\":\"失败\"}";
        // Same construction as postJson, using PUT with the JSON body.
        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder builder=new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        if(HelpBusiness.token!=null){
            Log.e("lbc","the token is set");
            builder.addHeader("token", HelpBusiness.token);
        }
        Request request = builder.url(url).put(body).tag(HelpBusiness.http_tag).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return URLDecoder.decode(response.body().string() , "UTF-8");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * delete方法，返回String类型
     */
    public static String delJson(String url, String json) {
        String result = "{\"code\":\"-11\",\"message\":\"失败\"}";
        // Same construction as postJson, using DELETE with the JSON body attached.
        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder builder=new Request.Builder();
        builder.addHeader("User-agent",userAgent);
        if(HelpBusiness.token!=null){
            Log.e("lbc","the token is set");
            builder.addHeader("token", HelpBusiness.token);
        }
        Request request = builder.url(url).delete(body).tag(HelpBusiness.http_tag).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return URLDecoder.decode(response.body().string() , "UTF-8");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes every line from the shared client's BODY-level interceptor to Logcat at debug level.
     */
    public static class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            Log.d("lbc", message);
        }
    }

    /**
     * 判断是否在线
     */
    public static boolean isOnlineIP(final String routIp) {
        boolean isLive = false;
        Request request = new Request.Builder()
                .url(routIp)
                .get().build();
        //执行
        Response response = null;
        try {
            response = getInstance().newCall(request).execute();
            if(response.isSuccessful()){
                isLive = true;
            }else{
                isLive = false;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            isLive = false;
        }
        Log.d("routIp-isOnline-->{}", "routIp-isOnline==" + isLive);

        return isLive;
    }


}
