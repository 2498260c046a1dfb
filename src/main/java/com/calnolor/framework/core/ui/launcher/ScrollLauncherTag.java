package com.calnolor.framework.core.ui.launcher;

/**
 * <p>描述：引导页标记（name() 作为 FrameWorkPreference 的 key）</p>
 */
public enum ScrollLauncherTag {
    //是否已看过引导页
    HAS_FIRST_LAUNCHER_APP
}
