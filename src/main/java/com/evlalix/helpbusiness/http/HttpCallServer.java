/*
 * Wraps each backend endpoint in a static method that builds the URL from
 * HttpConstants.HTTP_REQUEST plus a fixed path, puts the arguments into a map of named parameters,
 * and hands both to OkhttpHelperNew with the matching verb. The reply body comes back as the
 * return value, so the request completes on the caller's thread before the method returns. No
 * exception escapes: a failure is printed and replaced by a JSON string with code -11. Callers
 * therefore tell failure apart by parsing the code rather than by catching errors.
 */
package com.evlalix.helpbusiness.http;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP请求处理类
 */

public class HttpCallServer {
    /**
     * Log tag for the methods that log their JSON body; it is a non-final static, so reassigning
     * it changes every later log line.
     */
    static String TAG = "HttpCallServer";


    /**
     * Sends GET to /users/ followed by the id, so an id of 7 targets /users/7 and a null id is
     * joined as the text null; no query map is passed.
     */
    public static String testGet(String m_id) {
        String respose = "";
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/users/" + m_id, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Stands in for the reply on any exception, including one raised while building the
            // request, so the caller sees code -11 and never the exception itself.
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * Posts the given string as a JSON body to /users/, logging it first at error level, so the
     * whole body appears in the device log before the request goes out.
     */
    public static String testPost(String json_string) {
        Log.e(TAG, "json is " + json_string);
        String respose = "";
        try {
            respose = OkhttpHelperNew.postJson(HttpConstants.HTTP_REQUEST + "/users/", json_string);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * Same as testPost but with PUT and the id appended to the path, so the URL names the resource
     * and the body carries its new content.
     */
    public static String testPut(String m_id, String json_string) {
        Log.e(TAG, "json is " + json_string);
        String respose = "";
        try {
            respose = OkhttpHelperNew.putJson(HttpConstants.HTTP_REQUEST + "/users/" + m_id, json_string);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * DELETE on /users/ plus the id, with no parameter map; the reply text is returned as
     * received.
     */
    public static String testDel(String m_id) {
        String respose = "";
        try {
            respose = OkhttpHelperNew.net_del(HttpConstants.HTTP_REQUEST + "/users/" + m_id, null);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 获取验证码
     */
    public static String getCode(String phone) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // The phone number is the only parameter; net_get receives it as a map and does its own
        // encoding into the request.
        temp.put("phone", phone);
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/login/verify", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 登录
     */
    public static String login(String phone, String verify) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Both values go to net_post under the keys phone and verify; a null argument still
        // creates its key, because HashMap accepts null values.
        temp.put("phone", phone);
        temp.put("verify", verify);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/login/login", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }


    /**
     * 注册
     */
    public static String register(String phone, String verify, String name, String code, String license) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Five fields, each under its own key; code and verify are both plain strings, so an
        // exchanged argument order compiles and is sent silently.
        temp.put("phone", phone);
        temp.put("verify", verify);
        temp.put("name", name);
        temp.put("code", code);
        temp.put("license", license);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/login/register", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * app版本获取
     */
    public static String getAppVersionInfo() {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // The type is fixed at the string 0 for every call; there is no argument to ask about
        // another type.
        temp.put("appType", "0");
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/version/info", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 获取服务条款信息
     */
    public static String getDocument() {
        String respose = "";
        try {
            // Endpoints without parameters pass null rather than an empty map, as testGet,
            // testDel, getStatsInfo, getDifficultType and getTuijian also do.
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/agreement/info", null);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 获取统计信息
     */
    public static String getStatsInfo() {
        String respose = "";
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/stats/info", null);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 获取经营难点上报类型列表
     */
    public static String getDifficultType() {
        String respose = "";
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/difficultType/list", null);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 上报经营中遇到的难点问题
     */
    public static String reportDifficult(String phone, String typeId, String content, String title, String paths, String token) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // The argument paths is stored under the key url, so renaming one side alone changes the
        // field the server receives.
        temp.put("phone", phone);
        temp.put("typeId", typeId);
        temp.put("content", content);
        temp.put("title", title);
        temp.put("url", paths);

        // The token travels in the same parameter map as the data fields, not as a separate
        // argument to net_post.
        temp.put("token", token);
        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/businessDifficult/add", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }


    /**
     * 获取经营难点列表，按type区分
     */
    public static String getDifficultList(String type) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // The type string is passed through unchanged, so which list a value selects is decided by
        // the server.
        temp.put("type", type);
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/businessDifficult/list", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }


    /**
     * 获取经营难点详情
     */
    public static String getDifficultInfo(String id) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Looks up one entry by id with GET; addTip and closeDifficult send their id under the
        // same key name.
        temp.put("id", id);
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/businessDifficult/info", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }


    /**
     * 追加经营难点描述
     */
    public static String addTip(String id, String content) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Posts extra text for the entry named by id; the content is not trimmed or checked, so an
        // empty string is sent as is.
        temp.put("id", id);
        temp.put("content", content);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/businessDifficult/addSupplement", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 关闭经营难点
     */
    public static String closeDifficult(String id, int score) {
        String respose = "";
        //使用Map传递参数，score以整数传递
        Map temp = new HashMap();
        temp.put("id", id);
        temp.put("score", score);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/businessDifficult/finish", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 推荐模板
     */
    public static String getTuijian() {
        String respose = "";
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/recommend/list", null);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 启动效果中的修改
     */
    public static String updatePlaying(String effectId, String effectTypeId, String itemId, String param) {
        String respose = "";
        // Rewrites -1 to 0 before sending, so an input of -1 goes out as 0; any other value, null
        // included, passes unchanged because the literal is the receiver of equals.
        if("-1".equals(effectTypeId)){
            effectTypeId = "0";
        }

        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("effectId", effectId);
        temp.put("effectTypeId", effectTypeId);
        temp.put("itemId", itemId);
        temp.put("param", param);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/startEffect/update", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 完成效果中的创建
     */
    public static String createSuccess(String effectId, String effectTypeId, String itemId, String param) {
        String respose = "";
        // The same -1 to 0 rewrite as updatePlaying; the three effect methods must be kept in step
        // if the rule changes.
        if("-1".equals(effectTypeId)){
            effectTypeId = "0";
        }

        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("effectId", effectId);
        temp.put("effectTypeId", effectTypeId);
        temp.put("itemId", itemId);
        temp.put("param", param);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/finishEffect/add", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 完成效果中的修改
     */
    public static String updateSuccess(String effectId, String effectTypeId, String itemId, String param) {
        String respose = "";
        // Same rewrite again; apart from posting to the update path this method matches
        // createSuccess field for field.
        if("-1".equals(effectTypeId)){
            effectTypeId = "0";
        }

        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("effectId", effectId);
        temp.put("effectTypeId", effectTypeId);
        temp.put("itemId", itemId);
        temp.put("param", param);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/finishEffect/update", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 完成效果中的删除
     */
    public static String delSuccess(String id) {
        String respose = "";

        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Unlike testDel, the id goes in the parameter map handed to net_del rather than into the
        // path.
        temp.put("id", id);

        try {
            respose = OkhttpHelperNew.net_del(HttpConstants.HTTP_REQUEST + "/backend/finishEffect/del", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 获取音量大小
     */
    public static String getVolumes(String themeId) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Reads the volume settings for one theme, selected only by themeId.
        temp.put("themeId", themeId);
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/volume", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 设置音量大小
     */
    public static String setVolumes(String themeId, String acoustics, String bgsound) {
        String respose = "";

        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Both levels are sent as strings exactly as given; no range check is made here, so any
        // bounds rest with the caller or the server.
        temp.put("themeId", themeId);
        temp.put("acoustics", acoustics);
        temp.put("bgsound", bgsound);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/volume/update", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }


    /**
     * 设置灯的名称
     */
    public static String setRelayName(String themeId, String relayId, String name) {
        String respose = "";

        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Naming calls send the theme plus the id of the item being named; prompts and background
        // music repeat this three-field shape.
        temp.put("themeId", themeId);
        temp.put("relayId", relayId);
        temp.put("name", name);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/relayName/update", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 获取灯的名称
     */
    public static String getRelayName(String themeId) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("themeId", themeId);
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/relayName", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }


    /**
     * 设置点读音名称
     */
    public static String setPromptName(String themeId, String acousticsId, String name) {
        String respose = "";

        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Same shape as setRelayName, but the item id travels under acousticsId.
        temp.put("themeId", themeId);
        temp.put("acousticsId", acousticsId);
        temp.put("name", name);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/acousticsName/update", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }

    /**
     * 获取点读音名称
     */
    public static String getPromptName(String themeId) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("themeId", themeId);
        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/acousticsName", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }


    /**
     * 设置音乐名称
     */
    public static String setBgmName(String themeId, String bgsoundId, String name) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // The item id goes under bgsoundId; each naming setter has a getter that asks only by
        // themeId.
        temp.put("themeId", themeId);
        temp.put("bgsoundId", bgsoundId);
        temp.put("name", name);

        try {
            respose = OkhttpHelperNew.net_post(HttpConstants.HTTP_REQUEST + "/backend/bgsoundName/update", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;

    }

    /**
     * 获取音乐名称
     */
    public static String getBgmName(String themeId) {
        String respose = "";
        //使用Map传递参数
        Map<String, String> temp = new HashMap<String, String>();
        // Only themeId is sent, so the reply covers the names for the whole theme.
        temp.put("themeId", themeId);

        try {
            respose = OkhttpHelperNew.net_get(HttpConstants.HTTP_REQUEST + "/backend/bgsoundName", temp);
        } catch (Exception e) {
            e.printStackTrace();
            respose = "{\"code\":\"-11\",\"message\":\"失败\"}";
        }
        return respose;
    }



}
