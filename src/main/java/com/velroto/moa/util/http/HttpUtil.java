/*
 * Sends GET and POST form requests, file downloads and a multipart upload to the server at
 * SERVER_NAME, and reports each result through a callback object. The async entry points check the
 * network, open a progress dialog for the Context from the static dialogs list, and then run the
 * matching sync method on a new thread. The sync methods add version and v to the parameter map,
 * pick one of two cookie-keeping OkHttp clients, parse the JSON reply into a map and branch on its
 * ret_code. A ret_code of "999" calls autoLogin, and if that returns "000" the same request is
 * sent again. Each outcome closes the Context's dialog before the callback fires, and the static
 * return_msg holds the last server message written by any thread.
 */
package com.velroto.moa.util.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.android.MyApp;
import com.velroto.moa.util.widget.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members; the static initializer calls Config() before either OkHttp client is built.
 */
@SuppressLint("NewApi")
public class HttpUtil extends BaseConfig {
    public static String ACCEPT_CHARSET = "UTF-8";

    public static String MODULE_NAME = "MOA";

    public static String USER_AGENT = "MOBEL_REQUEST";

    public static String SSO_SYSTEM = "Android";

    /**
     * Holds at most one dialog per Context, because showDialog adds one only when getDialogPos
     * finds none. Entries are dismissed and removed on the UI thread by removeDialog.
     */
    private static List<CustomProgressDialog> dialogs = new ArrayList<CustomProgressDialog>();

    /**
     * Read once when the class loads. Only the HttpMsgCallback variants send this and SSO_NUM as
     * headers; the other requests send fixed literal values.
     */
    private static final String SSO_VERSION = CommonUtils.getVersionName();

    private static final String SSO_NUM = String.valueOf(CommonUtils.getVersionCode());

    /**
     * Used by autoLogin, both download methods and uploadFile, and by getResponse whenever the
     * isUsedLongtime parameter is not "0".
     */
    private static final OkHttpClient client;

    /**
     * Same timeouts as client but built with a separate PersistentCookieStore object. getResponse
     * picks it when param_map holds isUsedLongtime equal to "0".
     */
    private static final OkHttpClient clients;

    /**
     * Equals the parameter value that makes getResponse choose clients over client.
     */
    public static final String isUsedLongtime = "0";

    public static boolean is_auto_login = true;

    /**
     * Written by asyncAutoLogin, by the HttpCallback sync methods and by every 999 branch. All
     * threads share it, so it keeps whichever write came last.
     */
    public static String return_msg = "";

    static {
        HttpUtil.Config();
        // Connect, write and read timeouts are 60 seconds each. Cookies from every host are
        // accepted and kept through a PersistentCookieStore on the application context.
        client = new OkHttpClient();
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setWriteTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        client.setCookieHandler(new CookieManager(new PersistentCookieStore(MyApp.getContext()), CookiePolicy.ACCEPT_ALL));
        // Configured like client, but with its own PersistentCookieStore instance.
        clients = new OkHttpClient();
        clients.setConnectTimeout(60, TimeUnit.SECONDS);
        clients.setWriteTimeout(60, TimeUnit.SECONDS);
        clients.setReadTimeout(60, TimeUnit.SECONDS);
        clients.setCookieHandler(new CookieManager(new PersistentCookieStore(MyApp.getContext()), CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Creates an "SSL" context initialised with null key and trust managers, which makes the JSSE
     * defaults apply, and installs its socket factory on the given client.
     */
    private static void setSSL(OkHttpClient client) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.setSslSocketFactory(sslContext.getSocketFactory());
    }

    /**
     * Runs the HttpMsgCallback POST on a new thread without opening a progress dialog. With no
     * network it returns after checkNetwork has sent "020" to MyApp, and the callback is not
     * called.
     */
    public static void login(final String url, final Context context, final Map<String, Object> param_map, final HttpMsgCallback callBack, final int returnType) {
        //检查是否存在网络
        if (!checkNetwork()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncPostMsg(url, context, param_map, callBack, returnType);
            }
        }).start();
    }

    /**
     * On a new thread, calls autoLogin and maps its result. "000" gives onSuccess with ret_data
     * when returnType is 0, or else with the whole map. "999" starts another asyncAutoLogin on a
     * fresh thread. Any other code gives onError with error_code and error_msg, and an exception
     * gives "010".
     */
    public static void asyncAutoLogin(final HttpMsgCallbackImpl callBack, final int returnType) {
        //检查是否存在网络
        if (!checkNetwork()) {
            return;
        }
        new Thread(new Runnable() {
            // Each Runnable builds its own error map, so concurrent logins do not share error
            // entries.
            Map<String, Object> map = new HashMap<String, Object>();

            @Override
            public void run() {
                try {
                    Map<String, Object> result = autoLogin();
                    String error_code = result.get("ret_code") + "";
                    String ret_msg = result.get("ret_msg") + "";
                    return_msg = ret_msg;
                    if ("000".equals(error_code)) {
                        Message msg = Message.obtain();
                        if (returnType == 0) {
                            msg.obj = result.get("ret_data");
                        } else {
                            msg.obj = result;
                        }
                        callBack.onSuccess(msg);
                    } else if ("999".equals(error_code)) {
                        asyncAutoLogin(callBack, returnType);
                    } else {
                        map.put("error_code", error_code);
                        map.put("error_msg", ret_msg);
                        callBack.onError(map);

                    }
                } catch (Exception e) {
                    map.put("error_code", "010");
                    map.put("error_exception", e);
                    callBack.onError(map);
                }
            }
        }).start();
    }

    /**
     * The dialog is shown on the calling thread before the worker starts, because addDialog calls
     * show() directly. The worker's syncGetMsg closes it on every path.
     */
    public static void asyncGetMsg(final String url, final Context context, final Map<String, Object> param_map, final HttpCallback callBack) {

        //检查是否存在网络
        if (!checkNetwork()) {
            return;
        }
        showDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncGetMsg(url, param_map, callBack, context);//调用同步的方法，利于登陆后调用
            }
        }).start();
    }

    /**
     * Same flow as asyncGetMsg, except the worker sends the parameters as a form POST.
     */
    public static void asyncPostMsg(final String url, final Context context, final Map<String, Object> param_map, final HttpCallback callBack) {
        //检查是否存在网络
        if (!checkNetwork()) {
            return;
        }
        showDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncPostMsg(url, context, param_map, callBack);
            }
        }).start();
    }


    /**
     * Blocks until the reply arrives; asyncGetMsg runs it on a worker thread so the dialog can
     * stay up meanwhile.
     */
    public static void syncGetMsg(String url, Map<String, Object> param_map, HttpCallback callBack, Context context) {
        Map<String, Object> temp_map = new HashMap<String, Object>();//定义一个Map用于最后统一回调所有的返回结果
        // Writes version and v into the caller's param_map, so the caller's map keeps them, and
        // the key names logged next include them.
        String paramUrl = handlerGetParamMap(url, param_map);
        printJson("【输入参数】", paramNames(param_map), "[" + url + "]");
        Request request = new Request.Builder().url(SERVER_NAME + paramUrl)//服务器地址
                .addHeader("Accept-Charset", ACCEPT_CHARSET)//编码方式
                .addHeader("SSO_MODULE", MODULE_NAME)//客户端类型
                .addHeader("USER-AGENT", USER_AGENT)//请求类型
                .addHeader("SSO_SYSTEM", SSO_SYSTEM)//客户端系统
                .addHeader("SSO_VERSION", "1.16.25")//客户端版本号
                .addHeader("SSO_NUM", String.valueOf(80))//客户端版本号
                .build();
        try {
            // Chooses clients or client from the isUsedLongtime entry of param_map.
            Response response = getResponse(param_map, request);//返回的数据
            String resultStr = response.body().string();
            printJson("【输出参数GET】", resultStr + "", "[" + url + "]");
            Map<String, Object> responseMap = CommonUtils.handleMsg(resultStr, Map.class);
            String ret_msg = responseMap.get("ret_msg") + "";
            return_msg = ret_msg;
            // ret_code is turned into text before the comparison. An absent code therefore becomes
            // "null" and falls through to the error branch.
            if ("999".equals(responseMap.get("ret_code") + "")) {//判断session超时,自动登录
                Map<String, Object> map = autoLogin();
                String error_code = map.get("ret_code") + "";
                String login_msg = map.get("ret_msg") + "";
                return_msg = login_msg;
                // After a successful re-login the whole request is repeated with the same map.
                // That map already holds version and v, so the retry simply overwrites them, and
                // the dialog stays open until the repeated call finishes.
                if ("000".equals(map.get("ret_code") + "")) {
                    syncGetMsg(url, param_map, callBack, context);//重新递归登陆后再次执行
                } else {
                    // When autoLogin returns its own "020" or "050" map, that map has no ret_msg,
                    // so error_msg becomes the text "null".
                    closeDialog(context);//不再弹出dialog刷新
                    temp_map.put("error_code", error_code);
                    temp_map.put("error_msg", login_msg);
                    callBack.onError(temp_map);
                }
            } else if ("000".equals(responseMap.get("ret_code") + "")) {
                closeDialog(context);//隐藏等待窗口
                // onSuccess receives the raw reply text under return_msg, not the parsed map.
                temp_map.put("return_msg", resultStr);
                callBack.onSuccess(temp_map);
            } else {
                closeDialog(context);//隐藏等待窗口
                temp_map.put("error_code", responseMap.get("ret_code") + "");
                temp_map.put("error_msg", ret_msg);
                callBack.onError(temp_map);
            }
        } catch (Exception e) {
            closeDialog(context);//隐藏等待窗口
            temp_map.put("error_code", "010");//客户端数据解析错误
            temp_map.put("error_exception", e);
            callBack.onError(temp_map);
        }
    }

    /**
     * Same branching as syncGetMsg, but the parameters travel as a form body instead of in the
     * query string.
     */
    public static void syncPostMsg(String url, Context context, Map<String, Object> param_map, HttpCallback callBack) {
        Map<String, Object> temp_map = new HashMap<String, Object>();//定义一个Map用于最后统一回调所有的返回结果
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // A null param_map leaves the form with no fields at all, not even version and v.
        handlerPostParamMap(builder, param_map);//给form添加参数
        printJson("【输入参数】", paramNames(param_map), "[" + url + "]");
        Request.Builder rb = new Request.Builder()
                .url(SERVER_NAME + url)//服务器地址
                .addHeader("Accept-Charset", ACCEPT_CHARSET)//编码方式
                .addHeader("SSO_MODULE", MODULE_NAME)//客户端类型
                .addHeader("USER-AGENT", USER_AGENT)//请求类型
                .addHeader("SSO_SYSTEM", SSO_SYSTEM)//客户端系统
                .addHeader("SSO_VERSION", "1.16.25")//客户端版本号
                .addHeader("SSO_NUM", String.valueOf(80))//客户端版本号
                .post(builder.build());
        Request request = rb.build();
        try {
            Response response = getResponse(param_map, request);//返回的数据
            String resultStr = response.body().string();
            printJson("【输出参数POST】", resultStr + "", "[" + url + "]");
            Map<String, Object> responseMap = CommonUtils.handleMsg(resultStr, Map.class);
            String ret_msg = responseMap.get("ret_msg") + "";
            return_msg = ret_msg;
            if ("999".equals(responseMap.get("ret_code") + "")) {//判断session超时,自动登录
                Map<String, Object> map = autoLogin();
                String error_code = map.get("ret_code") + "";
                String login_msg = map.get("ret_msg") + "";
                return_msg = login_msg;
                if ("000".equals(error_code)) {
                    syncPostMsg(url, context, param_map, callBack);//重新递归登陆后再次执行

                } else {
                    closeDialog(context);//不再弹出dialog刷新
                    temp_map.put("error_code", error_code);
                    temp_map.put("error_msg", login_msg);
                    callBack.onError(temp_map);
                }
            } else if ("000".equals(responseMap.get("ret_code") + "")) {
                closeDialog(context);//隐藏等待窗口
                temp_map.put("return_msg", resultStr);
                callBack.onSuccess(temp_map);
            } else {
                closeDialog(context);//隐藏等待窗口
                temp_map.put("error_code", responseMap.get("ret_code") + "");
                temp_map.put("error_msg", ret_msg);
                callBack.onError(temp_map);

            }
        } catch (Exception e) {
            closeDialog(context);//隐藏等待窗口
            temp_map.put("error_code", "010");//客户端解析错误
            temp_map.put("error_exception", e);
            callBack.onError(temp_map);
        }
    }

    /**
     * url_temp is used as given, not appended to SERVER_NAME, and the request always goes through
     * client. Any response that completes reaches onSuccess with its body stream, whatever its
     * HTTP status; only a thrown exception gives "010".
     */
    public static void downloadFile(final String url_temp, final Context context, final HttpStreamCallback callBack) {
        //检查是否存在网络
        if (!checkNetwork()) {
            return;
        }
        showDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder rb = new Request.Builder()
                        .url(url_temp)//服务器地址
                        .addHeader("Accept-Charset", ACCEPT_CHARSET)//编码方式
                        .addHeader("SSO_MODULE", MODULE_NAME)//客户端类型
                        .addHeader("USER-AGENT", USER_AGENT)//请求类型
                        .addHeader("SSO_SYSTEM", SSO_SYSTEM)//客户端系统
                        .addHeader("SSO_VERSION", "1.16.25")//客户端版本号
                        .addHeader("SSO_NUM", String.valueOf(80));//客户端版本号
                Request request = rb.build();
                try {
                    Response response = client.newCall(request).execute();
                    // The dialog is closed before the callback, so it is already gone while the
                    // callback is still reading the stream.
                    closeDialog(context);//隐藏等待窗口
                    callBack.onSuccess(response.body().byteStream());
                } catch (Exception e) {
                    closeDialog(context);//隐藏等待窗口
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("error_code", "010");
                    map.put("error_exception", e);
                    callBack.onError(map);
                }
            }
        }).start();
    }

    /**
     * Blocking form with no network check and no dialog. It returns the body stream of any
     * completed response, or null when execute or the body access throws.
     */
    public static InputStream syncdownloadFile(String url_temp) {
        Request.Builder rb = new Request.Builder()
                .url(url_temp)//服务器地址
                .addHeader("Accept-Charset", ACCEPT_CHARSET)//编码方式
                .addHeader("SSO_MODULE", MODULE_NAME)//客户端类型
                .addHeader("USER-AGENT", USER_AGENT)//请求类型
                .addHeader("SSO_SYSTEM", SSO_SYSTEM)//客户端系统
                .addHeader("SSO_VERSION", "1.16.25")//客户端版本号
                .addHeader("SSO_NUM", String.valueOf(80));//客户端版本号
        Request request = rb.build();
        try {
            return client.newCall(request).execute().body().byteStream();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The optional media_type[0] is the part's media type, "image/jpeg" if not given. The part is
     * always sent as "imgFile". Returns null when there is no network or
     * the call fails.
     */
    public static String uploadFile(String url, File file, String... media_type) {
        String return_temp = null;
        //检查是否存在网络
        if (!checkNetwork()) {
            return return_temp;
        }

        // Without a media_type argument the file part is sent as image/jpeg.
        String fileType = "image/jpeg";
        MediaType MEDIA_TYPE = MediaType.parse(fileType);
        if (media_type != null && media_type.length > 0) {
            MEDIA_TYPE = MediaType.parse(media_type[0]);//设定文件格式
        }
        // The body is one form part; the request carries the same SSO headers as other calls and
        // always uses client.
        RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"imgFile\";" + "filename=" + file.getName()),
                        RequestBody.create(MEDIA_TYPE, file))
                .build();
        //构建请求
        Request request = new Request.Builder()
                .url(SERVER_NAME + url)
                .addHeader("Accept-Charset", ACCEPT_CHARSET)//编码方式
                .addHeader("USER-AGENT", USER_AGENT)//请求类型
                .addHeader("SSO_MODULE", MODULE_NAME)//客户端类型
                .addHeader("SSO_SYSTEM", SSO_SYSTEM)//客户端系统
                .addHeader("SSO_VERSION", "1.16.25")//客户端版本号
                .addHeader("SSO_NUM", String.valueOf(80))//客户端版本号
                .post(requestBody)
                .build();
        try {
            // The reply body is returned whatever the HTTP status. An exception is logged and null
            // is returned.
            return_temp = client.newCall(request).execute().body().string();
        } catch (Exception e) {
            Log.e("xxxx", "ee", e);
        }
        //返回服务端生成的文件的名称
        return return_temp;
    }

    //自动登录
    public static Map<String, Object> autoLogin()throws IOException {
        // With no network it returns a map holding only ret_code "020", after checkNetwork has
        // also reported "020" to MyApp.
        if (!checkNetwork()){
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("ret_code","020");//无网络错误
            return map;
        }
        // With no stored user it returns only ret_code "050". Otherwise the stored fields, plus
        // version and v, are posted to autoLogin.do.
        Map<String, Object> user_info_map = CommonUtils.getUserInfoFromDB();//判断数据库有没信息
        if (user_info_map == null) {
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("ret_code","050");//数据库无用户信息
            return map;
        }
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (user_info_map != null) {
            handlerPostParamMap(builder, user_info_map);//给form添加参数
        }
            Request request = new Request.Builder()
                    .url(SERVER_NAME + "autoLogin.do")//服务器地址
                    .addHeader("Accept-Charset", ACCEPT_CHARSET)//编码方式
                    .addHeader("SSO_MODULE", MODULE_NAME)//客户端类型
                    .addHeader("USER-AGENT", USER_AGENT)//请求类型
                    .addHeader("SSO_SYSTEM", SSO_SYSTEM)//客户端系统
                    .addHeader("SSO_VERSION", "1.16.25")//客户端版本号
                    .addHeader("SSO_NUM", String.valueOf(80))//客户端版本号
                    .post(builder.build())
                    .build();
            // Always uses client. An IOException from the request or the body read propagates to
            // the caller, and the sync methods turn it into "010".
            Response response = client.newCall(request).execute();
        String resultStr = response.body().string();
        // The parsed reply is returned as it is; callers read ret_code and ret_msg from it.
        Map<String, Object> responseMap = CommonUtils.handleMsg(resultStr, Map.class);
        return responseMap;

    }

    /**
     * 判断网络是否链接
     */
    private static boolean checkNetwork() {
        //检查是否存在网络
        if (!CommonUtils.isNetWorkConnected()) {
            // Besides returning false, it reports error_code "020" to MyApp, so callers that only
            // return still surface the error.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("error_code", "020");
            MyApp.sendErrorMsg(map);
            return false;
        } else {
            return true;
        }
    }

    //判断是否该dialog类型在队列中
    public static int getDialogPos(Context context) {
        // Scans in insertion order and returns a 1-based position; for example, a match at list
        // index 2 gives 3.
        for (int i = 0; i < dialogs.size(); i++) {
            if (dialogs.get(i).getmContext(context)) {
                return i + 1;//返回位置相对值：0~n-1 --> 1~n
            }
        }
        return 0;//如果为0，表示此窗口没有在队列中
    }

    //添加dialog进队列中，并且打开
    public static void addDialog(Context context) {
        // Runs on the caller's thread and shows the dialog at once.
        CustomProgressDialog dialog = new CustomProgressDialog(context, "正在加载中......");
        dialogs.add(dialog);
        dialog.show();
    }

    //取出队列中的dialog，并且关闭
    public static void removeDialog(final Context context, final int position) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The position is looked up again inside the posted task, because other
                    // removals may have shifted the list between closeDialog and this run. The
                    // context must be an Activity, or the cast above throws.
                    int index = getDialogPos(context) - 1;
                    if (index >= 0) {
                        dialogs.get(index).dismiss();
                        dialogs.remove(index);
                    }
                } catch (Exception e) {
                    Log.e("HTTP加载框关闭异常信息", e.toString());
                }
            }
        });
    }

    //判断该位置dialog是否被打开
    public static void showDialog(Context context) {
        // A null context gets no dialog, and closeDialog treats null the same way, so such calls
        // still pair up.
        if (context == null) {
            return;
        }
        // Both branches add only when this context has no dialog yet; an empty list just skips the
        // scan.
        if (dialogs.size() == 0) {//如果队列中没有任何数据
            addDialog(context);//在队列中添加dialog
        } else {
            if (getDialogPos(context) == 0) {//如果当前类型没有在队列中
                addDialog(context);//在队列中添加dialog
            }
        }
    }

    //隐藏等待窗口
    public static void closeDialog(Context context) {
        // Called from worker threads; the actual dismiss is posted to the UI thread by
        // removeDialog.
        if (context == null) {
            return;
        }
        if (dialogs.size() == 0) {
            return;
        }
        int pos = getDialogPos(context);
        if (pos != 0) {
            removeDialog(context, pos - 1);
        }
    }

    /**
     * 处理Get请求，添加基础的参数
     */
    public static String handlerGetParamMap(String url, Map<String, Object> param_map) {
        // A null map is replaced with a new one, so only version and v are sent; a non-null map is
        // changed in place for the caller.
        if (param_map == null) {
            param_map = new HashMap<String, Object>();
        }
        param_map.put("version", CommonUtils.getVersionName());
        param_map.put("v", CommonUtils.getVersionName());
        Iterator<Map.Entry<String, Object>> iter = param_map.entrySet().iterator();
        StringBuffer buffer = new StringBuffer();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            String val = encodeValue("" + entry.getValue());
            // Keys go in unescaped, and every pair ends with "&". For example, "a.do" with
            // {id="x&y"} becomes "a.do?id=x%26y&version=..&v=..&", with pair order following the
            // HashMap.
            buffer.append(key).append("=").append(val).append("&");
        }
        // A URL that already has a query string gets the new pairs after an extra "&".
        if (url.indexOf("?") > -1) {//如果Url中有问号
            url += "&" + buffer;
        } else {
            url += "?" + buffer;
        }
        return url;
    }

    /**
     * 处理Post请求，添加基础的参数
     */
    private static void handlerPostParamMap(FormEncodingBuilder builder, Map<String, Object> param_map) {
        // Null leaves the form untouched, without version or v.
        if (param_map == null) {
            return;
        }
        param_map.put("version", CommonUtils.getVersionName());
        param_map.put("v", CommonUtils.getVersionName());
        Set<Map.Entry<String, Object>> set = param_map.entrySet();
        for (Map.Entry<String, Object> stringObjectEntry : set) {
            // Values are turned into text by concatenation, so a null value is sent as "null";
            // FormEncodingBuilder does the form encoding.
            builder.add(stringObjectEntry.getKey() + "", stringObjectEntry.getValue() + "");
        }
    }

    /**
     * 判断是哪种连接方式
     */
    private static Response getResponse(Map<String, Object> param_map, Request request) throws IOException {
        // Both paths block until the response headers arrive and throw IOException on network
        // failure. HTTP status codes are not checked here.
        Response response;
        if ("0".equals(CommonUtils.getO(param_map, "isUsedLongtime"))) {
            response = clients.newCall(request).execute();
        } else {
            response = client.newCall(request).execute();
        }
        return response;
    }

    /**
     * Unlike the HttpCallback overload, it also calls onError with "020" on the calling thread
     * when there is no network.
     */
    public static void asyncGetMsg(final String url, final Context context, final Map<String, Object> param_map, final HttpMsgCallback callBack, final int returnType) {

        //检查是否存在网络
        if (!checkNetwork()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("error_code", "020");
            callBack.onError(map);
            return;
        }
        showDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncGetMsg(url, context, param_map, callBack, returnType);//调用同步的方法，利于登陆后调用
            }
        }).start();
    }

    /**
     * Reports through a Message whose obj is ret_data when returnType is 0, and otherwise the
     * whole parsed map. Here return_msg is updated only in the 999 branch.
     */
    public static void syncGetMsg(String url, Context context, Map<String, Object> param_map, HttpMsgCallback callBack, int returnType) {
        Map<String, Object> temp_map = new HashMap<String, Object>();//定义一个Map用于最后统一回调所有的返回结果
        String paramUrl = handlerGetParamMap(url, param_map, context);
        printJson("【输入参数】", paramNames(param_map), "[" + url + "]");
        Request request = new Request.Builder().url(SERVER_NAME + paramUrl)//服务器地址
                .addHeader("Accept-Charset", ACCEPT_CHARSET)//编码方式
                .addHeader("SSO_MODULE", MODULE_NAME)//客户端类型
                .addHeader("USER-AGENT", USER_AGENT)//请求类型
                .addHeader("SSO_SYSTEM", SSO_SYSTEM)//客户端系统
                .addHeader("SSO_NUM", SSO_NUM)//客户端版本号
                .addHeader("SSO_VERSION", SSO_VERSION)//客户端版本号
                .build();
        try {
            Response response = getResponse(param_map, request);//返回的数据
            String resultStr = response.body().string();
            printJson("【输出参数GET】", resultStr + "", "[" + url + "]");
            Map<String, Object> responseMap = CommonUtils.handleMsg(resultStr, Map.class);
            // Compares the raw ret_code object, so only a String "000" matches, while the 999 and
            // error tests convert the code to text first.
            if ("000".equals(responseMap.get("ret_code"))) {
                closeDialog(context);//隐藏等待窗口
                Message msg = new Message();
                if (returnType == 0) {
                    msg.obj = responseMap.get("ret_data");
                } else {
                    msg.obj = responseMap;
                }
                callBack.onSuccess(msg);
            } else if ("999".equals(responseMap.get("ret_code") + "")) {//判断session超时,请重新登录
                Map<String, Object> map = autoLogin();
                String error_code = map.get("ret_code") + "";
                String login_msg = map.get("ret_msg") + "";
                return_msg = login_msg;
                if ("000".equals(error_code)) {//登陆成功
                    syncGetMsg(url, context, param_map, callBack, returnType);//重新递归登陆后再次执行
                } else {
                    closeDialog(context);//不再弹出dialog刷新
                    temp_map.put("error_code", error_code);
                    temp_map.put("error_msg", login_msg);
                    callBack.onError(temp_map);
                }

            } else {
                closeDialog(context);//隐藏等待窗口
                // error_msg comes straight from the reply here, and an absent ret_msg gives
                // "null".
                temp_map.put("error_code", "" + responseMap.get("ret_code"));
                temp_map.put("error_msg", "" + responseMap.get("ret_msg"));
                callBack.onError(temp_map);
            }
        } catch (Exception e) {
            closeDialog(context);//隐藏等待窗口
            temp_map.put("error_code", "010");//客户端数据解析错误
            temp_map.put("error_exception", e);
            callBack.onError(temp_map);
        }
    }

    public static void asyncPostMsg(final String url, final Context context, final Map<String, Object> param_map, final HttpMsgCallback callBack, final int returnType) {
        //检查是否存在网络
        if (!checkNetwork()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("error_code", "020");
            callBack.onError(map);
            return;
        }
        showDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncPostMsg(url, context, param_map, callBack, returnType);
            }
        }).start();
    }

    /**
     * Mirrors the Message variant of syncGetMsg, except that ret_code is converted to text before
     * the "000" test too.
     */
    public static void syncPostMsg(String url, Context context, Map<String, Object> param_map, HttpMsgCallback callBack, int returnType) {
        Map<String, Object> temp_map = new HashMap<String, Object>();//定义一个Map用于最后统一回调所有的返回结果
        FormEncodingBuilder builder = new FormEncodingBuilder();
        handlerPostParamMap(builder, param_map, context);//给form添加参数
        printJson("【输入参数】", paramNames(param_map), "[" + url + "]");
        Request.Builder rb = new Request.Builder()
                .url(SERVER_NAME + url)//服务器地址
                .addHeader("Accept-Charset", ACCEPT_CHARSET)//编码方式
                .addHeader("SSO_MODULE", MODULE_NAME)//客户端类型
                .addHeader("USER-AGENT", USER_AGENT)//请求类型
                .addHeader("SSO_SYSTEM", SSO_SYSTEM)//客户端系统
                .addHeader("SSO_NUM", SSO_NUM)//客户端版本号
                .addHeader("SSO_VERSION", SSO_VERSION)//客户端版本号
                .post(builder.build());
        Request request = rb.build();
        try {
            Response response = getResponse(param_map, request);//返回的数据
            String resultStr = response.body().string();
            printJson("【输出参数POST】", resultStr + "", "[" + url + "]");
            Map<String, Object> responseMap = CommonUtils.handleMsg(resultStr, Map.class);
            if ("000".equals(responseMap.get("ret_code") + "")) {
                closeDialog(context);//隐藏等待窗口
                Message msg = new Message();
                if (returnType == 0) {
                    msg.obj = responseMap.get("ret_data");
                } else {
                    msg.obj = responseMap;
                }
                callBack.onSuccess(msg);
            } else if ("999".equals(responseMap.get("ret_code") + "")) {//判断session超时,请重新登录
                Map<String, Object> map = autoLogin();
                String error_code = map.get("ret_code") + "";
                String login_msg = map.get("ret_msg") + "";
                return_msg = login_msg;
                if ("000".equals(error_code)) {
                    syncPostMsg(url, context, param_map, callBack, returnType);//重新递归登陆后再次执行
                } else {
                    closeDialog(context);//不再弹出dialog刷新
                    temp_map.put("error_code", error_code);
                    temp_map.put("error_msg", login_msg);
                    callBack.onError(temp_map);
                }

            } else {
                closeDialog(context);//隐藏等待窗口
                temp_map.put("error_code", "" + responseMap.get("ret_code"));
                temp_map.put("error_msg", "" + responseMap.get("ret_msg"));
                callBack.onError(temp_map);
            }
        } catch (Exception e) {
            closeDialog(context);//隐藏等待窗口
            temp_map.put("error_code", "010");//客户端解析错误
            temp_map.put("error_exception", e);
            callBack.onError(temp_map);
        }
    }

    /**
     * path goes into the query with %, &, +, # and = escaped; '/' is sent as is. The result is an
     * absolute URL built from SERVER_NAME.
     */
    public static String getIOAImageUrlWithPath(String path) {
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("url", path);
        path = HttpUtil.handlerGetParamMap(HttpUtil.getSeverName() + "/ioa/getFile.do", parms);
        return path;
    }

    /**
     * Builds an absolute /folm/getImgInfo.do URL the same way as getIOAImageUrlWithPath, with
     * check_flag added; a null checkFlag is sent as "null".
     */
    public static String getFOLImageUrlWithPath(String path, String checkFlag) {
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("url", path);
        parms.put("check_flag", checkFlag);
        path = HttpUtil.handlerGetParamMap(HttpUtil.getSeverName() + "/folm/getImgInfo.do", parms);
        return path;
    }

    /**
     * Same construction as getFOLImageUrlWithPath, aimed at /ifcm/getImgInfo.do.
     */
    public static String getIFCImageUrlWithPath(String path, String checkFlag) {
        Map<String, Object> parms = new HashMap<String, Object>();
        parms.put("url", path);
        parms.put("check_flag", checkFlag);
        path = HttpUtil.handlerGetParamMap(HttpUtil.getSeverName() + "/ifcm/getImgInfo.do", parms);
        return path;
    }

    /**
     * Same construction, aimed at /wfc/inve/viewPictureMOA.do.
     */
    public static String getWFCImageUrlWithPath(String path,String checkFlag) {
        Map<String,Object> parms = new HashMap<String, Object>();
        parms.put("url", path);
        parms.put("check_flag", checkFlag);
        path = HttpUtil.handlerGetParamMap(HttpUtil.getSeverName() + "/wfc/inve/viewPictureMOA.do", parms);
        return path;
    }

    /**
     * 处理Get请求，添加基础的参数--IOA
     */
    private static String handlerGetParamMap(String url, Map<String, Object> param_map, Context context) {
        // Builds the query exactly as the two-argument handlerGetParamMap does, including changing
        // a non-null map in place.
        if (param_map == null) {
            param_map = new HashMap<String, Object>();
        }
        param_map.put("version", CommonUtils.getVersionName());
        param_map.put("v", CommonUtils.getVersionName());
        Iterator<Map.Entry<String, Object>> iter = param_map.entrySet().iterator();
        StringBuffer buffer = new StringBuffer();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            String val = encodeValue("" + entry.getValue());
            buffer.append(key).append("=").append(val).append("&");
        }
        if (url.indexOf("?") > -1) {//如果Url中有问号
            url += "&" + buffer;
        } else {
            url += "?" + buffer;
        }
        return url;
    }

    /**
     * 处理Post请求，添加基础的参数--IOA
     */
    private static void handlerPostParamMap(FormEncodingBuilder builder, Map<String, Object> param_map, Context context) {
        // Fills the form exactly as the two-argument handlerPostParamMap does.
        if (param_map == null) {
            return;
        }
        param_map.put("version", CommonUtils.getVersionName());
        param_map.put("v", CommonUtils.getVersionName());
        for (Map.Entry<String, Object> stringObjectEntry : param_map.entrySet()) {
            builder.add(stringObjectEntry.getKey() + "", stringObjectEntry.getValue() + "");
        }
    }

    /**
     * Exposes SERVER_NAME from BaseConfig for the image URL builders.
     */
    public static String getSeverName() {
        return SERVER_NAME;
    }

    /**
     * The top border is preceded by a near-blank line so that each logged block stands apart.
     */
    private static void printLine(String tag, boolean isTop) {
        if (isTop) {
            Log.d(tag, "    ");
            Log.d(tag,
                    "╔═════════════════════════════════════════════════════════════════════════════════════════════════════════");
        } else {
            Log.d(tag,
                    "╚═════════════════════════════════════════════════════════════════════════════════════════════════════════");
        }
    }

    private final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Logs only the key set, for example "[id, version, v]", never the values.
     */
    private static String paramNames(Map<String, Object> param_map) {
        return param_map == null ? "null" : param_map.keySet().toString();
    }

    private static String encodeValue(String val) {
        // Order matters: "%" is replaced first, so "50%+1" becomes "50%25%2B1". Replacing it last
        // would turn the added %2B into %252B. Other characters, spaces included, stay raw.
        return val.replace("%", "%25").replace("&", "%26").replace("+", "%2B").replace("#", "%23").replace("=", "%3D");
    }

    /**
     * Pretty-prints text that starts with "{" or "[" as JSON with a 4-space indent. Text that
     * starts otherwise, or fails to parse, is logged unchanged, so a leading space skips
     * formatting.
     */
    public static void printJson(String tag, String msg, String headString) {
        String message;
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(4); // 最重要的方法，就一行，返回格式化的json字符串，其中的数字4是缩进字符数
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }

        } catch (JSONException e) {
            message = msg;
        }
        printLine(tag, true);
        message = headString + LINE_SEPARATOR + message;
        // Each line is logged on its own so that every line, headString included, gets the "║"
        // prefix between the two borders.
        String[] lines = message.split(LINE_SEPARATOR);
        for (String line : lines) {
            Log.d(tag, "║ " + line);
        }
        printLine(tag, false);
    }
}
