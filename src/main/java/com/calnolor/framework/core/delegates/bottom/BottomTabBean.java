/*
 * Immutable value for one bottom tab: two icon ids and a title. It serves as the key of the
 * ItemBuilder map, and since it does not override equals or hashCode, keys compare by identity.
 */
package com.calnolor.framework.core.delegates.bottom;

/**
 * <p>描述：底部导航的一项：未选中图标、选中图标、标题</p>
 */
public final class BottomTabBean {

    private final int ICON;
    private final int ICON_SELECTED;
    private final CharSequence TITLE;

    public BottomTabBean(int icon, int iconSelected, CharSequence title) {
        this.ICON = icon;
        this.ICON_SELECTED = iconSelected;
        this.TITLE = title;
    }

    public int getIcon() {
        return ICON;
    }

    public int getIconSelected() {
        return ICON_SELECTED;
    }

    public CharSequence getTitle() {
        return TITLE;
    }
}
