/*
 * String codes for live status, live message kind, content data type and live mode, all kept as
 * strings.
 */
package com.calnolor.framework.core.business.constant;

public class DataTypeCommon {

	public static final String LIVING_STATUS_ORDER = "1";
	public static final String LIVING_STATUS_GOING = "2";
	public static final String LIVING_STATUS_PLAYBACK = "3";
	/**
	 * These message codes reuse the values "1" to "3" of the live statuses above, so a value alone
	 * can't tell which group it belongs to.
	 */
	public static final String LIVING_BARRAGE = "1";
	public static final String LIVING_GIFT = "2";
	public static final String LIVING_FINISH = "3";
	public static final String DATA_TYPE_DEFAULT = "0";
	public static final String DATA_TYPE_CONTRIBUTION = "3";
	
	public static final String DATA_TYPE_SEARCH_CONTRIBUTION = "15";
	
	public static final String DATA_TYPE_LIVING = "10";
	
	public static final String DATA_TYPE_H5 = "11";
	
	public static final String DATA_TYPE_SPECIAL_TOPIC = "4";
	
	public static final String DATA_TYPE_VOD="5";
	public static final String LIVE_MEETING = "1";
	public static final String LIVE_COMMON = "2";
}
