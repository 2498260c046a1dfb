/*
 * The two sign-in outcomes passed to ILauncherListener when a launcher ends.
 */
package com.calnolor.framework.core.ui.launcher;

/**
 * <p>描述：启动页结束时的登录状态</p>
 */
public enum OnLauncherFinishTag {
    SIGNED,
    NOT_SIGNED
}
