package com.calnolor.framework.core.business.bean;

/**
 * Reply to a verification-code request: res and resMsg only.
 */
public class CaptchaCodeBean extends BaseBean {
}
