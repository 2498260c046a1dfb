package com.calnolor.framework.core.business.bean;

/**
 * Reply to a registration: res and resMsg only.
 */
public class SignUpBean extends BaseBean {
}
