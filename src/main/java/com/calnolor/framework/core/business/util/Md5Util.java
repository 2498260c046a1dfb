/*
 * Builds a signed GET query string. It adds a timestamp and a random nonce to the caller's map,
 * joins the sorted parameters, and appends a sign value: the uppercased AppUtils.md5 of the
 * parameters plus an access key, followed by a secret key. The passed map is changed and keeps the
 * three added entries.
 */
package com.calnolor.framework.core.business.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public class Md5Util {

    private static String getMapStr(Map<String, ?> paramMap, boolean hasUrlEncode) {
        Object[] paramArray = paramMap.keySet().toArray();
        // Keys sort in natural order, which for strings is case-sensitive, so "AccessKey" sorts
        // before "nonce" and "timestamp".
        Arrays.sort(paramArray);
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        for (Object key : paramArray) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            Object paramObj = paramMap.get(key);
            // A null value is written as an empty string, giving "a=" for a key a.
            String paramValue = "";
            if (paramObj != null) {
                paramValue = String.valueOf(paramObj);
            }
            if (hasUrlEncode) {
                try {
                    sb.append(URLEncoder.encode(paramValue, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append("");
                    e.printStackTrace();
                }
            } else {
                sb.append(paramValue);
            }
        }
        return sb.toString();
    }

    private static String getNonceRandom() {
        return "" + UUID.randomUUID();
    }

    /**
     * GET方式链接排序
     */
    public static String getRequestSignUrl(Map<String, ? super String> params) {
        params.put("timestamp", URLEncoder.encode("" + System.currentTimeMillis())); //时间戳
        params.put("nonce", URLEncoder.encode("" + getNonceRandom())); //随机数
        // Captured before AccessKey is added, so the returned query omits the access key even
        // though the signature covers it.
        String mapStr = getMapStr(params, false);

        //自定义accessKey，最后用到，但是这里需要排序，所以添加到map里进行排序
        params.put("AccessKey", URLEncoder.encode("YOUR_ACCESS_KEY"));

        //签名，SecretKey 不参与排序，直接拼接在末尾
        String md5 = com.wuxiaolong.androidutils.library.AppUtils.md5(getMapStr(params, false) + "&SecretKey=" + URLEncoder.encode("YOUR_SECRET_KEY")).toUpperCase();
        return mapStr + "&sign=" + URLEncoder.encode(md5);
    }

}
