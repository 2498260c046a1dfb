/*
 * Holds shared constants: a distance of 60 that TO_Y_DELTA reuses, an 800 duration, an empty
 * default text, opaque black ARGB color, size 16, and alpha going from 1 to 0.
 */
package com.calnolor.framework.core.business.listener;

public interface IGoodView {
	public static final int DISTANCE = 60;
	public static final int DURATION = 800;
	public static final String TEXT = "";
	public static final int TEXT_COLOR = 0xff000000;
	public static final int TEXT_SIZE = 16;
	public static final int FROM_Y_DELTA = 0;
	public static final int TO_Y_DELTA = DISTANCE;
	public static final float FROM_ALPHA = 1.0f;
	public static final float TO_ALPHA = 0.0f;
}
