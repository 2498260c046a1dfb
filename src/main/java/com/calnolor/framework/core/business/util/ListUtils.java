package com.calnolor.framework.core.business.util;

import java.util.List;

/**
 * Null-safe list checks: a null list counts as empty with size 0.
 */
public class ListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Lets a loop bound use the size without its own null check.
     */
    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
