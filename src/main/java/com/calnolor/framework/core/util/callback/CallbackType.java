package com.calnolor.framework.core.util.callback;

/**
 * <p>描述：全局回调的类型</p>
 */
public enum CallbackType {
    //图片剪裁完成，参数为剪裁结果的 Uri
    ON_CROP
}
