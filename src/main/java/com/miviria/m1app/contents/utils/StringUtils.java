package com.miviria.m1app.contents.utils;

/**
 * String formatting helpers beside UnitConversions.
 */
public class StringUtils {

    /**
     * A duration in milliseconds as "H:MM:SS", or "MM:SS" below one hour. 3723000 gives "1:02:03".
     */
    public static String formatTime(long time) {
        // Whole seconds only, so 1999 ms counts as 1 s.
        long seconds = time / 1000;
        // Hours do not wrap at 24: 90000000 ms gives "25:00:00".
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * text as an XML CDATA section; "]]>" inside it is split across two sections. Null gives an
     * empty section.
     */
    public static String stringAsCData(String text) {
        if (text == null) text = "";
        // "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which a parser reads back as "a]]>b".
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }
}
