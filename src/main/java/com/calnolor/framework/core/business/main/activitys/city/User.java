/*
 * Holds a display name with its derived pinyin, initial letter and a request URL, and orders
 * entries by pinyin with "#"-initial entries last. The two-argument constructor derives all the
 * fields, while the no-argument one leaves them null.
 */
package com.calnolor.framework.core.business.main.activitys.city;

import android.support.annotation.NonNull;

public class User implements Comparable<User> {

    private String name; // 姓名
    private String firstLetter; // 汉语拼音首字母
    private String pinyin; // 汉语拼音
    private String requestURL;
    public User() {

    }

    public User(String name,String requestURL){
        this.name = name;
        this.pinyin = Cn2Spell.getPinYin(name);
        // 重庆的多音字修正
        if(pinyin.contains("zhongqing")){
            // replace changes every "zhong" in the string, so "zhongqing" becomes "chongqing".
            pinyin=pinyin.replace("zhong","chong");
        }
        // The first pinyin character is upper-cased, and anything outside A–Z, such as a digit,
        // becomes "#"; for example, "chongqing" gives "C".
        this.firstLetter=this.pinyin.substring(0,1).toUpperCase();
        if(!this.firstLetter.matches("[A-Z]")){
            this.firstLetter="#";
        }
        this.requestURL=requestURL;
    }

    public String getName() {
        return name;
    }


    public String getPinyin() {
        return pinyin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }


    public String getrequestURL() {
        return requestURL;
    }


    @Override
    public int compareTo(@NonNull User another) {
        // "#" entries sort after all lettered ones, so "#" compared with "B" returns 1; otherwise
        // pinyin decides, ignoring case.
        if (this.firstLetter.equals("#") && !another.getFirstLetter().equals("#")) {
            return 1;
        } else if (!this.firstLetter.equals("#") && another.getFirstLetter().equals("#")) {
            return -1;
        } else {
            return this.pinyin.compareToIgnoreCase(another.getPinyin());
        }
    }
}
