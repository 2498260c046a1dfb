package com.calnolor.framework.core.business.bean;

/**
 * Reply to a profile change (name, e-mail, address, password, sex) or to logout: res and resMsg only.
 */
public class ModifyNameBean extends BaseBean {
}
