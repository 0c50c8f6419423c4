/*
 * Builds a GET request for the video service. Callers set the video id and either an expiry or a
 * play key, then choose the endpoint name with setUrlKey. The request turns those values into
 * query parameters and a URL.
 */
package jp.quatenex.cafe.android.video;

import java.util.List;

import jp.quatenex.cafe.android.api.request.HttpCommandGet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestGetVideoUrl extends HttpCommandGet {

    String vid = null;
    String expire = null;
    String inkey = null;
    String urlKey = null;

    public RequestGetVideoUrl() {
        super();
    }

    /**
     * 재생 키를 생성하기 위한 정보를 설정한다.
     * @param vid 동영상 아이디
     * @param expire 유효기간
     */
    public void setInkeyInfo(String vid, String expire) {
        // vid is also written by setPlaykeyInfo, so whichever setter runs last supplies it.
        this.vid = vid;
        this.expire = expire;
    }

    /**
     * 재생 URL을 가져오기 위한 정보를 설정한다.
     * @param vid 동영상 아이디
     * @param inkey 재생 키
     */
    public void setPlaykeyInfo(String vid, String inkey) {
        this.vid = vid;
        this.inkey = inkey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    @Override
    public List<NameValuePair> getQueryList() {
        List<NameValuePair> query = super.getQueryList();

        // Only fields that were set are added to the inherited list. For example, after
        // setInkeyInfo("v1", "43200") the query gains vid=v1 and expire=43200 but no inKey.
        if (vid != null)    query.add(new BasicNameValuePair("vid", vid));
        if (expire != null) query.add(new BasicNameValuePair("expire", expire));
        if (inkey != null)  query.add(new BasicNameValuePair("inKey", inkey));

        return query;
    }

    @Override
    public String toUrlString() {
        return String.format("http://serviceapi.nmv.quatenex.jp/flash/%s.nhn", urlKey);
    }

    @Override
    public boolean isRequireAuthentication() {
        return false;
    }
}
