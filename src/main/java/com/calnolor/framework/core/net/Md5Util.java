/*
 * Builds request parameter strings and MD5 signatures, and parses query strings back into maps.
 * getmapStr and getmapStrAll join a map into key=value pairs with & in sorted key order; the two
 * signing methods add a timestamp and a random nonce, include fixed access and secret keys, and
 * hash with AppUtils.md5 in upper case. getParameters does the reverse for a URL's query part.
 */
package com.calnolor.framework.core.net;

import com.wuxiaolong.androidutils.library.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * <p>描述：签名工具类</p>
 */
public class Md5Util {


    /**
     * 排序拼接
     */
    public static String getmapStr(Map<String, Object> treeMap, boolean isEncoded) throws UnsupportedEncodingException {

        // Keys are sorted by natural String order so the same map always yields the same string,
        // e.g. {b=2, a=null} gives "a=&b=2"; null values become empty strings.
        Object[] keys = treeMap.keySet().toArray();
        //对map的key排序
        Arrays.sort(keys);
        boolean isFirst = true;
        StringBuffer returnSb = new StringBuffer();
        for (Object key : keys) {
            if (isFirst) {
                isFirst = false;
            } else {
                returnSb.append("&");
            }
            returnSb.append(key).append("=");
            Object s = treeMap.get(key);
            String value;
            if (s != null) {
                value = String.valueOf(s);
            } else {
                value = "";
            }
            // With isEncoded only the value is URL-encoded as UTF-8; keys are appended as they
            // are.
            if (isEncoded) {
                returnSb.append(URLEncoder.encode(value, "UTF-8"));
            } else {
                returnSb.append(value);
            }
        }
        return returnSb.toString();
    }

    /**
     * 排序拼接
     */
    public static String getmapStrAll(WeakHashMap<String, Object> treeMap, boolean isEncoded) throws UnsupportedEncodingException {

        // Same joining as getmapStr, for the WeakHashMap that getRequstSignUrlAll builds on.
        Object[] keys = treeMap.keySet().toArray();
        //对map的key排序
        Arrays.sort(keys);
        boolean isFirst = true;
        StringBuffer returnSb = new StringBuffer();
        for (Object key : keys) {
            if (isFirst) {
                isFirst = false;
            } else {
                returnSb.append("&");
            }
            returnSb.append(key).append("=");
            Object s = treeMap.get(key);
            String value;
            if (s != null) {
                value = String.valueOf(s);
            } else {
                value = "";
            }
            if (isEncoded) {
                returnSb.append(URLEncoder.encode(value, "UTF-8"));
            } else {
                returnSb.append(value);
            }
        }
        return returnSb.toString();
    }

    /**
     * 生成随机字符串
     */
    public static String getNonceRandom() {
        return UUID.randomUUID() + "";
    }

    /**
     * 生成带签名的上传参数
     */
    public static WeakHashMap<String, Object> getRequstSignUrl(Object file) throws UnsupportedEncodingException {
        String timestamp = System.currentTimeMillis() + "";
        //生成一个随机字符串
        String nonce = getNonceRandom() + "";

        WeakHashMap<String, Object> signMap = new WeakHashMap<>();

        signMap.put("nonce", nonce);
        signMap.put("timestamp", timestamp);
        signMap.put("uploadfile", file);

        // The signed string covers AccessKey, nonce, timestamp and uploadfile sorted together,
        // with the secret key appended last, but the returned map holds only nonce, timestamp,
        // uploadfile and sign.
        Map<String, Object> signUrlMap = new HashMap<>(16);
        signUrlMap.put("AccessKey", "YOUR_ACCESS_KEY");
        signUrlMap.putAll(signMap);

        String urlDateStr = getmapStr(signUrlMap, false) + "&SecretKey=YOUR_SECRET_KEY";
        signMap.put("sign", AppUtils.md5(urlDateStr).toUpperCase());

        return signMap;
    }

    /**
     * 生成带签名的参数串
     */
    public static String getRequstSignUrlAll(WeakHashMap<String, Object> headMap) throws UnsupportedEncodingException {

        // headMap is changed in place: it gains timestamp, nonce and AccessKey, and keeps them
        // after the call.
        headMap.put("timestamp", URLEncoder.encode(System.currentTimeMillis() + ""));
        headMap.put("nonce", URLEncoder.encode(getNonceRandom() + ""));
        // urlStr is taken before AccessKey is added, so the returned string omits the access key
        // while the sign below is computed over the map that includes it.
        String urlStr = getmapStrAll(headMap, false);

        headMap.put("AccessKey", URLEncoder.encode("YOUR_ACCESS_KEY"));
        String urlDateStr = getmapStrAll(headMap, false) + "&SecretKey=" + URLEncoder.encode("YOUR_SECRET_KEY");

        // The sign pair always comes last, after the sorted pairs, regardless of where its name
        // would sort.
        return urlStr + "&sign=" + URLEncoder.encode(AppUtils.md5(urlDateStr).toUpperCase());
    }

    /**
     * Returns an empty map for null or blank input, or when the URL has no query or more than one
     * '?'. Pairs without '=' are skipped, "a=" maps a to "", and "=b" or "a=b=c" are dropped; keys
     * and values are URL-decoded.
     */
    public static WeakHashMap<String, Object>
    getParameters(String url) {
        WeakHashMap<String, Object> map = new WeakHashMap<>(16);
        if (url == null || "".equals(url.trim())) {
            return map;
        }
        //第一次分割，保留?左边和右边内容
        String[] urlPart = url.split("[?]");
        //数组urlPart中有两个值,有？号
        if (urlPart.length == 2 && !"".equals(urlPart[1].trim())) {
            //数组urlPartKV中有N个值,N对键值对
            String[] urlPartKV = urlPart[1].split("&");
            if (urlPartKV.length != 0) {
                for (String param : urlPartKV) {
                    //如果不存在 = 号，那么就不要去分割了
                    if (param == null || !param.trim().contains("=")) {
                        continue;
                    }
                    String[] lastTimeKV = param.split("=");
                    if (lastTimeKV.length == 1) {
                        map.put(decode(lastTimeKV[0]), "");
                    } else if (lastTimeKV.length == 2 && !"".equals(lastTimeKV[0].trim())) {
                        map.put(decode(lastTimeKV[0]), decode(lastTimeKV[1]));
                    }
                }
            }
        }
        return map;
    }

    /**
     * Falls back to the raw string if UTF-8 is reported unsupported.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return s;
        }
    }

}
