package com.calnolor.framework.core.business.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Helpers for moving server JSON into adapter lists.
 */
public class Utility {

    /**
     * Appends every object element of the array to the list; a null array adds nothing and
     * elements that are not objects are skipped.
     */
    public static void addJSONArray2List(JSONArray array, List<JSONObject> list) {
        // A null list is also a silent no-op.
        if (array == null || list == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Non-object elements and JSON nulls give null here and are skipped, so list positions
            // need not match array indices.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(item);
            }
        }
    }
}
