package com.calnolor.framework.core.delegates;

/**
 * <p>描述：业务 Fragment 的基类（布局、权限、拍照剪裁、Fragment 栈操作都由父类提供）</p>
 */
public abstract class FrameWorkDelegate extends PermissionCheckerDelegate {
}
