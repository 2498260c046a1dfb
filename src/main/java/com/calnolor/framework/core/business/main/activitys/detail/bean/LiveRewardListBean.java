/*
 * Holds one reward entry as a name, a coin amount and an image URL, each a String, plus a content
 * id that is set separately.
 */
package com.calnolor.framework.core.business.main.activitys.detail.bean;

public class LiveRewardListBean {

    /**
     * The name field is read and written through getProName and setProName.
     */
    private String name;
    private String wattCoin;
    private String imageURL;
    private String contId;

    /**
     * contId is not a parameter here, so callers supply the content id afterwards through
     * setContId.
     */
    public LiveRewardListBean(String name, String wattCoin, String imageURL) {
        this.name = name;
        this.wattCoin = wattCoin;
        this.imageURL = imageURL;
        this.contId=contId;
    }

    public void setContId(String contId) {
        this.contId = contId;
    }

    public void setProName(String name) {
        this.name = name;
    }

    public void setWattCoin(String wattCoin) {
        this.wattCoin = wattCoin;
    }

    public void setImgUrl(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getProName() {
        return name;
    }

    public String getWattCoin() {
        return wattCoin;
    }

    public String getImgUrl() {
        return imageURL;
    }

    public String getContId(){return contId;}
}
