/*
 * Builds an application/x-www-form-urlencoded request body. add URL-encodes each name and value
 * with charSetName and joins the pairs as name=value separated by '&'. build wraps the text in an
 * OkHttp RequestBody whose content type names the same charset, so set the charset before the
 * first add.
 */
package okio;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 表单编码 (application/x-www-form-urlencoded)，按给定的字符集编码参数
 */
public final class MyFormEncodingBuilder {
    private final StringBuilder content = new StringBuilder();
    private String charSetName = "UTF-8";

    public void setCharSetName(String charSetName) {
        this.charSetName = charSetName;
    }

    public MyFormEncodingBuilder add(String name, String value) {
        try {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(URLEncoder.encode(name, charSetName)).append('=')
                    .append(URLEncoder.encode(value, charSetName));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name fails here, at the first add, not at build.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public RequestBody build() {
        MediaType type = MediaType.parse("application/x-www-form-urlencoded; charset=" + charSetName);
        return RequestBody.create(type, content.toString());
    }
}
