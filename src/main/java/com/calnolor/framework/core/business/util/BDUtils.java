/*
 * Declares an empty public class that has no fields or methods.
 */
package com.calnolor.framework.core.business.util;

public class BDUtils {
}
