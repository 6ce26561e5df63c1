package com.talrotix.vivi.util;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * The setting "vivi.server" (a Java system property such as http://127.0.0.1:8765) replaces the
     * scheme and host of every request URL; unset, the URL goes out as written.
     */
    public static String applyServerSetting(String url) {
        String server = System.getProperty("vivi.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        // Everything from the first slash after "://" is kept. A url with no path, or with no
        // "://", becomes the server alone.
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x pads with leading zeros, so the hex is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Formats a date in China's time zone.
     */
    public static String formatCNDate(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(date);
    }

    /**
     * Cents to yuan: 1990 gives "19.90".
     */
    public static String formatCentMoney(int cents) {
        // Locale.US keeps the dot on any device locale. For example, 5 gives "0.05".
        return String.format(Locale.US, "%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    public static String formatCentMoney(String cents) {
        // Integer.parseInt throws NumberFormatException for text that is not a whole number.
        return formatCentMoney(Integer.parseInt(cents));
    }

    public static boolean removeFile(String path) {
        // Returns false when nothing was deleted.
        return new File(path).delete();
    }
}
