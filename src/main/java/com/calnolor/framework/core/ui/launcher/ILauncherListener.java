/*
 * Lets a launcher screen report to its host that it has finished.
 */
package com.calnolor.framework.core.ui.launcher;

/**
 * <p>描述：启动页结束回调，由宿主 Activity 实现</p>
 */
public interface ILauncherListener {

    void onLauncherFinish(OnLauncherFinishTag tag);
}
