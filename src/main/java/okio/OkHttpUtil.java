/*
 * Turns GET and form POST requests into response text, blocking the calling thread until the whole
 * body is read. Each public method follows the same path: an optional SSL setup on the shared
 * client, then excuteGet or excutePost, then readData. Any exception along that path is printed
 * and the method returns "-2" instead of throwing. All calls share the static client and
 * currentCall, so the SSL settings and the cancel target hold across every request.
 */
package okio;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * 使用okhttp框架处理网络请求
 * 方法请单独起线程调用
 * 此类只有一个client和一个currentCall
 */
public final class OkHttpUtil {

    /**
     * SSLInit replaces this client's socket factory and hostname verifier, and those settings stay
     * for all later requests, plain HTTP ones included.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Null until the first request. It is not cleared when a call finishes, so it may point at a
     * completed call.
     */
    private static Call currentCall;

    private OkHttpUtil() {
    }

    /**
     * Decodes the body with charSetName. A network failure or an unknown charset name both end in
     * the "-2" result.
     */
    public static String okHttpGet(String postUrl, String charSetName) {
        String resData;
        try {
            Response resPonse;
            resPonse = excuteGet(postUrl);
            resData = readData(charSetName, resPonse).toString();
        } catch (Exception e) {
            e.printStackTrace();
            resData = "-2";
        }
        return resData;
    }

    /**
     * The parameters are encoded with charSetName, but the reply is always decoded as GBK,
     * whatever charset the caller passes.
     */
    public static String okHttpPost(String postUrl, HashMap<String, String> param, String charSetName) {
        String resData;
        try {
            Response resPonse;
            resPonse = excutePost(postUrl, param, charSetName);
            resData = readData("GBK", resPonse).toString();
        } catch (Exception e) {
            e.printStackTrace();
            resData = "-2";
        }
        return resData;
    }

    /**
     * Same as okHttpGet, but it first rebuilds the SSL settings. If SSLInit throws, nothing is
     * sent and "-2" is returned.
     */
    public static String okHttpsGet(String postUrl, String charSetName) {
        String resData;
        try {
            SSLInit();
            Response resPonse;
            resPonse = excuteGet(postUrl);
            resData = readData(charSetName, resPonse).toString();
        } catch (Exception e) {
            e.printStackTrace();
            resData = "-2";
        }
        return resData;
    }

    public static String okHttpsPost(String postUrl, HashMap<String, String> param, String charSetName) {
        String resData;
        try {
            SSLInit();
            Response resPonse;
            resPonse = excutePost(postUrl, param, charSetName);
            resData = readData("GBK", resPonse).toString();
        } catch (Exception e) {
            e.printStackTrace();
            resData = "-2";
        }
        return resData;
    }

    /**
     * Only the most recently started call can be stopped, and a call that is already cancelled is
     * left alone. The thread blocked in execute then fails, and its public method returns "-2".
     */
    public static void cancelCall() {
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
    }


    /**
     * Fields are added in HashMap iteration order, not insertion order. A null map throws here and
     * ends as "-2" in the caller.
     */
    private static RequestBody initPostParam(HashMap<String, String> param, String charSetName) {
        RequestBody formBody;
        MyFormEncodingBuilder formEncodingBuilder = new MyFormEncodingBuilder();
        formEncodingBuilder.setCharSetName(charSetName);
        Set<String> keySet = param.keySet();
        for (String key : keySet) {//增加post参数
            formEncodingBuilder.add(key, param.get(key));
        }
        formBody = formEncodingBuilder.build();
        return formBody;
    }

    /**
     * Reads one char at a time into the builder. The finally block closes the reader even when a
     * read fails part way.
     */
    private static StringBuilder readData(String charSetName, Response resPonse) throws UnsupportedEncodingException, IOException {
        int ch;
        // The GET methods decode the body with the caller's charset; the POST methods read the
        // server's GBK answers, their charset only encodes the parameters.
        InputStreamReader is = new InputStreamReader(resPonse.body().byteStream(), charSetName);
        StringBuilder sb = new StringBuilder();
        try {
            while ((ch = is.read()) != -1) {
                sb.append((char) ch);
            }
        } finally {
            is.close();
        }
        return sb;
    }

    private static Response excutePost(String postUrl, HashMap<String, String> param, String charSetName) throws IOException {
        RequestBody formBody;
        Request request;
        Response resPonse;
        formBody = initPostParam(param, charSetName);    //创建post表单
        request = new Request.Builder().url(postUrl).post(formBody).build();
        // Storing the call here lets cancelCall stop it from another thread; a newer request
        // overwrites it, so only the latest call can be cancelled. Each thread executes its own
        // call, as requests run at once (MainActivity's two counts).
        Call call = client.newCall(request);   //新建request,准备发送
        currentCall = call;
        resPonse = call.execute();  //得到response
        return resPonse;
    }

    /**
     * The call is stored before the blocking execute so that cancelCall can reach it while it
     * waits.
     */
    private static Response excuteGet(String postUrl) throws IOException {
        Request request;
        Response resPonse;
        request = new Request.Builder().url(postUrl).build();
        Call call = client.newCall(request);   //新建request,准备发送
        currentCall = call;
        resPonse = call.execute();  //得到response
        return resPonse;
    }

    /*---------------------------------关于ssl证书认证---------------------------------*/
    private static void SSLInit() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, null, new SecureRandom());   //使用系统默认的证书校验
        // Uses the Apache library's browser-compatible rules for matching the host against
        // certificate names, including wildcard names.
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        // This runs on every HTTPS request, so each one builds a new SSLContext and replaces the
        // previous factory on the shared client.
        client.setSslSocketFactory(sslContext.getSocketFactory());
        client.setHostnameVerifier(hostnameVerifier);//校验主机名
    }
/*---------------------------------关于ssl证书认证---------------------------------*/

}
