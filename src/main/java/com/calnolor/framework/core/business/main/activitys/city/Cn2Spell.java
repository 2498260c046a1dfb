package com.calnolor.framework.core.business.main.activitys.city;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese characters to pinyin, e.g. "沈阳" gives "shenyang"; characters that are not Chinese are
 * kept as they are.
 */
public class Cn2Spell {

    /**
     * Built on the first call and then reused. The method is synchronized, so only one instance is
     * ever created. android.icu needs API level 24.
     */
    private static Transliterator toLatin;

    /**
     * The lower-case pinyin of every character, without tone marks or spaces.
     */
    public static synchronized String getPinYin(String chinese) {
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        // Spaces between syllables are dropped and the locale is fixed, so the output does not
        // vary with the device language.
        return toLatin.transliterate(chinese).replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
