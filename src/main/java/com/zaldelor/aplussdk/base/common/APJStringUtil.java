/*
 * Stateless helpers for input checks, hashing, signing, and turning maps into JSON or query text.
 * The validators return false rather than throw on null or empty input; the hash and sign helpers
 * print a failure and return "".
 */
package com.zaldelor.aplussdk.base.common;

import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class APJStringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String email) {
        return !isEmpty(email) && email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /**
     * 6 to 20 characters without spaces.
     */
    public static boolean isPassword(String password) {
        // Because \S matches only non-whitespace characters, a password containing a space or tab
        // fails.
        return !isEmpty(password) && password.matches("^\\S{6,20}$");
    }

    public static boolean isVerifyCode(String code) {
        // Four to eight ASCII digits, for example 1234.
        return !isEmpty(code) && code.matches("^\\d{4,8}$");
    }

    /**
     * Birth year and month as half-width digits, "yyyyMM" (e.g. "200104"), not in the future.
     */
    public static boolean isAgeDate(String date) {
        // The regex limits years to 1900–2099 and months to 01–12 before parsing.
        return !isEmpty(date) && isPastDate(date, "^(19|20)\\d{2}(0[1-9]|1[0-2])$", "yyyyMM");
    }

    /**
     * Age in whole years on today's date for a "yyyyMM" birth month.
     */
    public static int getAge(String date) {
        // Expects at least six leading digits, as isAgeDate ensures; shorter text throws.
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        // Calendar.MONTH is zero-based, hence the + 1. The day is unknown, so the birth month
        // itself counts as reached: born in month 6 and checked 20 years later in month 6 gives
        // 20, in month 5 gives 19.
        if (now.get(Calendar.MONTH) + 1 < month) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * Birthday as "yyyy-MM-dd", a real date not in the future.
     */
    public static boolean isBirthDate(String date) {
        // Only the shape is checked here; the strict parse in isPastDate then rejects month 13 or
        // the 30th of February.
        return !isEmpty(date) && isPastDate(date, "^(19|20)\\d{2}-\\d{2}-\\d{2}$", "yyyy-MM-dd");
    }

    private static boolean isPastDate(String date, String regex, String pattern) {
        if (!date.matches(regex)) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            Date parsed = format.parse(date);
            // Compared with the current moment: a yyyyMM value parses to midnight on the first of
            // its month, so the current month passes, as does today's date.
            return parsed != null && !parsed.after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf makes null hash as the text null.
            byte[] bytes = digest.digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes positive, so each byte gives two
                // lowercase hex digits and the digest is 32 characters.
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String hmacSha256AndBase64(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getBase64(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Passwords leave the device only as their MD5 hex digest.
     */
    public static String encryptPassword(String password) {
        return md5(password);
    }

    /**
     * The JSON text of the map; "" for null, matching the empty body part APJRequest signs then.
     */
    public static String jsonFromMap(Map<String, Object> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }

    public static String jsonFromMaps(Map<String, String> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }

    public static JSONObject JSONObjectFromMap(Map<String, Object> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    public static String urlParamsFromMap(Map<String, Object> map) {
        StringBuilder builder = new StringBuilder();
        if (map != null) {
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    // Keys and values are form-encoded in UTF-8 (a space becomes +), a null value
                    // is sent as the text null, and pairs follow the map's iteration order.
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
