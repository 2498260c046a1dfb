/*
 * Collects tab-to-fragment pairs in insertion order. addItems may be called repeatedly, and a
 * repeated key replaces its fragment. build() returns the internal map itself, not a copy.
 */
package com.calnolor.framework.core.delegates.bottom;

import java.util.LinkedHashMap;

/**
 * <p>描述：按加入顺序收集底部导航项与对应的 Fragment</p>
 */
public final class ItemBuilder {

    private final LinkedHashMap<BottomTabBean, BottomItemDelegate> ITEMS = new LinkedHashMap<>();

    static ItemBuilder builder() {
        return new ItemBuilder();
    }

    public final ItemBuilder addItems(LinkedHashMap<BottomTabBean, BottomItemDelegate> items) {
        ITEMS.putAll(items);
        return this;
    }

    public final LinkedHashMap<BottomTabBean, BottomItemDelegate> build() {
        return ITEMS;
    }
}
