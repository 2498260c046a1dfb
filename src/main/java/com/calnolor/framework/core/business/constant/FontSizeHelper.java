/*
 * Maps grades 0 to 4 to a font size and a display label.
 */
package com.calnolor.framework.core.business.constant;

public class FontSizeHelper {
	public static final int FONTSIZE_SMALLER = 13;
	public static final int FONTSIZE_SMALL = 15;
	public static final int FONTSIZE_MEDIUM =16;
	public static final int FONTSIZE_BIG = 18;
	public static final int FONTSIZE_BIGER = 20;
	
	/**
	 * Grade 2 gives 16; any grade outside 0 to 4 breaks out of the switch and returns 0.
	 */
	public static int getFontSizeByGrade(int grade){
		switch (grade) {
		case 0:
			return FONTSIZE_SMALLER;
		case 1:
			return FONTSIZE_SMALL;
		case 2:
			return FONTSIZE_MEDIUM;
		case 3:
			return FONTSIZE_BIG;
		case 4:
			return FONTSIZE_BIGER;
		default:
			break;
		}
		return 0;
	}
	/**
	 * Uses the same grades; an unknown grade returns an empty string.
	 */
	public static String getFontSizeStr(int grade){
		switch (grade) {
		case 0:
			return "超小";
		case 1:
			return "小";
		case 2:
			return "中";
		case 3:
			return "大";
		case 4:
			return "超大";
		default:
			break;
		}
		return "";
	}
	
	
}
