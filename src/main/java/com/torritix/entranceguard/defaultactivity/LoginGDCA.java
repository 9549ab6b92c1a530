/*
 * Runs a two-request exchange with the authentication server on background threads. login posts
 * the card number, public key and client random under command GDCA.getRand and passes the reply to
 * applySuccess. doEnsureLogin posts the session id, card number and ciphertext under
 * GDCA.verifySign and passes the reply to ensureSuccess. Each body is a hand-built JSON string
 * sent as the prm form field. The volatile applyTask and confirmTask fields mark the one thread
 * whose reply still counts, so a newer request or abortLogin drops earlier replies; subclasses
 * supply both callbacks, which run on the worker thread.
 */
package com.torritix.entranceguard.defaultactivity;

import android.content.Context;

import com.torritix.entranceguard.http.ServerAddress;

import okio.OkHttpUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;

/**
 * GDCA平台登陆
 */
public abstract class LoginGDCA implements LoginConstant{
    public Context context;
    public SSLSocket socket;
    public InputStream is;
    public OutputStream os;
    /**
     * Written on the caller's thread and read by the worker, hence volatile; a worker delivers its
     * reply only while this field still points to it.
     */
    private volatile Thread applyTask; // 当前有效的申请任务，中止后为null
    private volatile Thread confirmTask; //  当前有效的确认任务，中止后为null
    public static String AUTH_URL = "https://auth.example/door/index.php/Interfaces";
    public LoginGDCA(Context context) {
        this.context = context;
    }
    /**
     * 申请数字证书
     * 
     * @param publickey
     * @param cardId
     * @param random
     */
    @Override
    public void login(final String publickey, final String cardId, final String random) {
        Thread task = new Thread() {
            @Override
            public void run() {
                try {
                    // An exception anywhere in this block, including inside applySuccess, ends in
                    // applySuccess with an empty string.
                    String request = doLoginMsg(publickey, cardId, random);
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("cmd", "GDCA.getRand");
                    paramsMap.put("prm", request);
                    String httpsContent = OkHttpUtil.okHttpPost(ServerAddress.of(AUTH_URL), paramsMap, "UTF-8"); //访问服务器
                    // 查看当前任务是否有效
                    if (applyTask == this) {
                        applyTask = null;
                        // The server reply "-2" is passed on as an empty string, the same value
                        // used for failures.
                        if ("-2".equals(httpsContent)) {
                            applySuccess("");
                        } else {
                            applySuccess(httpsContent);
                        }
                    }
                } catch (Exception e) {
                    applySuccess("");
                    e.printStackTrace();
                }
            }
        };
        // Assigned before start so the worker's identity check cannot run before the field holds
        // this thread.
        applyTask = task;
        task.start();
    }
    /**
     * 封装申请时的字符串
     * 
     * @param publickey
     * @param cardId
     * @param random
     */
    private String doLoginMsg(String publickey, String cardId, String random) {
        // For cardId "123", publickey "K" and random "R" this yields
        // {"cardno":"123","publickey":"K","clientrand":"R"}; the values are pasted between the
        // quotes exactly as given.
        String body = "{" + "\"cardno\":" + "\"" + cardId + "\"" + "," + "\"publickey\":" + "\"" + publickey + "\"" + ","
                + "\"clientrand\":" + "\"" + random + "\"" + "}";
        return body;
    }
    /**
     * 确认登陆
     * 
     * @param sessionid
     * @param cardno
     * @param ciphertext
     */
    public void doEnsureLogin(final String sessionid, final String cardno, final String ciphertext) {
        Thread task = new Thread() {
            @Override
            public void run() {
                try {
                    String request = loginEnsure(sessionid, cardno, ciphertext); // 封装字符串
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("cmd", "GDCA.verifySign");
                    paramsMap.put("prm", request);
                    String httpsContent = OkHttpUtil.okHttpPost(ServerAddress.of(AUTH_URL), paramsMap, "UTF-8");// 访问服务器
                    // 查看任务是否有效
                    if (confirmTask == this) {
                        confirmTask = null;
                        if ("-2".equals(httpsContent)) {
                            ensureSuccess("");
                        } else {
                            ensureSuccess(httpsContent);
                        }
                    }
                } catch (Exception e) {
                    ensureSuccess("");
                    e.printStackTrace();
                }
            }
        };
        // Assigned before start for the same reason as in login.
        confirmTask = task;
        task.start();
    }
    /**
     * 封装确认sessionid，等
     * 
     * @param sessionid
     * @param cardno
     * @param ciphertext
     */
    protected String loginEnsure(String sessionid, String cardno, String ciphertext) {
        // sessionid must parse as an int and is written unquoted, so "0042" becomes 42; a
        // non-numeric value throws, and the caller's catch turns that into ensureSuccess("").
        // devicetype is fixed to A and devicecode to an empty string.
        String request = "{" + "\"sessionid\":" + Integer.parseInt(sessionid) + "," + "\"cardno\":" + "\"" + cardno
                + "\"," + " \"ciphertext\":" + "\"" + ciphertext + "\"," + " \"devicetype\":" + "\"" + "A" + "\","
                + "\"devicecode\":" + "\"\"}";
        return request;
    }
    /**
     * 中止当前的申请和确认任务
     */
    public void abortLogin() {
        // Only forgets the tasks: running threads still finish their posts, but their replies fail
        // the identity check. Exceptions thrown in those threads still reach the callbacks through
        // their catch blocks.
        this.applyTask = null;
        this.confirmTask = null;
    }
    /**
     * 申请成功后的结果
     * 
     * @param httpsContent
     */
    public abstract void applySuccess(String httpsContent);
    /**
     * 发送附加条件后得到的成功，说明获取证书成功
     * 
     * @param value
     */
    public abstract void ensureSuccess(String value);
}
