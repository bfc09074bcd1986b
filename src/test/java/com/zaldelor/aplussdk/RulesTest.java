/*
 * Checks SDK rules that need no dialogs or server: input checks, digests and query encoding,
 * reading server replies, when the agreement is shown again, language and error-text fallbacks,
 * and private helpers of APJThirdManager reached by reflection. Each test runs in its own
 * Robolectric application, so setUp hands it to APJDeviceUtil before any SDK code runs. The
 * expected values in the assertions are the rules themselves, so a change to a rule must change
 * the matching line here.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.language.APJLanguageType;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.APJResponseModel;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJProtocolDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    @Before
    public void setUp()
    {
        // Set before every test because Robolectric gives each test a new application object.
        APJDeviceUtil.application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void inputChecks()
    {
        assertTrue(APJStringUtil.isEmail("a.b+c@mail.example.com"));
        // Rejected: null, empty, no dot in the domain, a space, and an empty part before the @;
        // each failure's message is the bad input itself.
        for (String bad : new String[]{null, "", "a@b", "a b@x.com", "@x.com"}) assertFalse(bad, APJStringUtil.isEmail(bad));
        // Passwords are 6 to 20 characters: 6 and 20 pass, while 5, 21 and any space fail.
        assertTrue(APJStringUtil.isPassword("abc123") && APJStringUtil.isPassword("12345678901234567890"));
        for (String bad : new String[]{null, "abc12", "123456789012345678901", "abc 123"}) assertFalse(bad, APJStringUtil.isPassword(bad));
        // Codes are 4 to 8 digits; 3 digits, 9 digits and a letter among digits fail.
        assertTrue(APJStringUtil.isVerifyCode("1234") && APJStringUtil.isVerifyCode("12345678"));
        for (String bad : new String[]{null, "123", "123456789", "12a4"}) assertFalse(bad, APJStringUtil.isVerifyCode(bad));
    }

    @Test
    public void signingAndParams()
    {
        // md5 gives 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", APJStringUtil.md5("abc"));
        // The message is the first argument and the key the second; the result is Base64 of the
        // 32-byte digest, 44 characters.
        assertEquals("97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=",
                APJStringUtil.hmacSha256AndBase64("The quick brown fox jumps over the lazy dog", "key"));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", "1 2");
        map.put("b&", "x=y");
        map.put("n", 3);
        // Entries are joined in the map's order and form-encoded: space becomes +, & becomes %26,
        // = becomes %3D, and the number 3 is written as text.
        assertEquals("a=1+2&b%26=x%3Dy&n=3", APJStringUtil.urlParamsFromMap(map));
        // A null map gives an empty string rather than an exception.
        assertEquals("", APJStringUtil.urlParamsFromMap(null));
    }

    @Test
    public void responseParsing()
    {
        // Code 0 is success; getValue reads from the data object and gives an empty string for a
        // missing key.
        APJResponseModel ok = new APJResponseModel("{\"code\":0,\"msg\":\"\",\"data\":{\"userId\":\"u1\"}}", "u");
        assertTrue(ok.isSuccess());
        assertEquals("u1", ok.getValue("userId"));
        assertEquals("", ok.getValue("missing"));
        // With no data object, getValue reads the top-level field.
        assertEquals("v", new APJResponseModel("{\"code\":0,\"k\":\"v\"}", "u").getValue("k"));

        // A non-zero code is failure, and its data is hidden: getDataObject is null and getValue
        // empty even though the body holds userId.
        APJResponseModel refused = new APJResponseModel("{\"code\":3101,\"msg\":\"Login failed\",\"data\":{\"userId\":\"u1\"}}", "u");
        assertFalse(refused.isSuccess());
        assertEquals(3101, refused.getCode());
        assertEquals("Login failed", refused.getServiceMsg());
        assertNull(refused.getDataObject());
        assertEquals("", refused.getValue("userId"));

        // A body that is not JSON becomes code -2000 with an empty message.
        APJResponseModel bad = new APJResponseModel("<html>502</html>", "u");
        assertFalse(bad.isSuccess());
        assertEquals(-2000, bad.getCode());
        assertEquals("", bad.getServiceMsg());
    }

    @Test
    public void protocolIsShownAgainOnlyForNewTerms() throws Exception
    {
        JSONObject terms = new JSONObject().put("userAgreementUrl", "https://a/terms").put("privacyPolicyUrl", "https://a/privacy");
        // The md5 of the terms JSON is compared with the one stored under Protocol_Show_Key;
        // nothing stored means show.
        assertTrue(APJProtocolDialog.needShowProtocol(terms));
        APJLocalUtil.saveGlobalString("Protocol_Show_Key", APJStringUtil.md5(terms.toString()));
        assertFalse(APJProtocolDialog.needShowProtocol(terms));
        // put changes terms itself, so the new privacy link gives a new hash and the dialog is due
        // again.
        assertTrue(APJProtocolDialog.needShowProtocol(terms.put("privacyPolicyUrl", "https://a/privacy2")));
    }

    @Test
    public void languageFallbacks()
    {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally or later tests would run in
        // Italian.
        try
        {
            // No language chosen: the system's decides.
            for (Object[] c : new Object[][]{{Locale.JAPAN, APJLanguageType.JP}, {Locale.TAIWAN, APJLanguageType.TW},
                    {new Locale("zh", "HK"), APJLanguageType.TW}, {Locale.CHINA, APJLanguageType.CN},
                    {new Locale("zh", "SG"), APJLanguageType.EN}, {new Locale("it", "IT"), APJLanguageType.EN}})
            {
                // Hong Kong maps to TW like Taiwan, while Chinese in Singapore falls back to EN;
                // the locale string labels a failing case.
                Locale.setDefault((Locale) c[0]);
                assertEquals(c[0].toString(), c[1], APJLanguageUtil.currentLanguageType());
            }
        }
        finally
        {
            Locale.setDefault(locale);
        }
        APJSDK.setSDKLanguage(APJLanguageType.EN);
        // Texts read "code: text", and a known code keeps its own text even when another is
        // passed.
        assertEquals("3101: Login failed", APJLanguageUtil.getCodeString(3101));
        assertEquals("3101: Login failed", APJLanguageUtil.getCodeString(3101, "other"));
        assertEquals("4001: USER_CANCELED", APJLanguageUtil.getCodeString(4001));
        // An unknown code uses the text passed, else the language's unknown-error text.
        assertEquals("123456: refused", APJLanguageUtil.getCodeString(123456, "refused"));
        assertEquals("123456: Unknown Error", APJLanguageUtil.getCodeString(123456));
        assertEquals("", APJLanguageUtil.getString("no_such_key"));
        APJSDK.setSDKLanguage(APJLanguageType.DE);
        // 4001 stays USER_CANCELED in German, while the unknown-error text is translated, as in
        // Korean below.
        assertEquals("4001: USER_CANCELED", APJLanguageUtil.getCodeString(4001));
        assertEquals("123456: Fehler unbekannter art", APJLanguageUtil.getCodeString(123456));
        APJSDK.setSDKLanguage(APJLanguageType.KR);
        assertEquals("123456: 알수없는오류", APJLanguageUtil.getCodeString(123456));
    }

    @Test
    public void imagePathsStreaksAndBundles()
    {
        // Case and surrounding spaces are ignored, and a bare extension with no name passes.
        for (String image : new String[]{"/sdcard/a/b.JPG", "https://h/p.jpeg", " c.png ", "png"}) assertTrue(image, isImagePath(image));
        // A query after the extension, a non-image type, no extension and GIF all fail.
        for (String other : new String[]{"x.png?v=1", "doc.pdf", "/a/b", "gif.gif"}) assertFalse(other, isImagePath(other));

        // True when the list ends with that many consecutive days; runs across a month end, 29
        // February 2024 and a year end count.
        assertTrue(isContinueDay(3, "2024-01-30", "2024-01-31", "2024-02-01"));
        assertTrue(isContinueDay(4, "2024-02-27", "2024-02-28", "2024-02-29", "2024-03-01"));
        assertTrue(isContinueDay(2, "2023-12-31", "2024-01-01"));
        // Only the end counts: 5 and 6 January make a run of 2, though the gap after 1 January
        // breaks a run of 3.
        assertTrue(isContinueDay(2, "2024-01-01", "2024-01-05", "2024-01-06"));
        assertFalse(isContinueDay(3, "2024-01-01", "2024-01-05", "2024-01-06"));
        // Fewer dates than days, or a date that does not parse, give false rather than an
        // exception.
        assertFalse(isContinueDay(3, "2024-01-01", "2024-01-02"));
        assertFalse(isContinueDay(2, "2024-01-01", "junk"));

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("level", 3);
        map.put("name", "x");
        map.put("bad", new Object());
        map.put("after", 1);
        Bundle bundle = ReflectionHelpers.callStaticMethod(APJThirdManager.class, "bundleFromMap", ClassParameter.from(Map.class, map));
        assertEquals(3, bundle.get("level"));
        assertEquals("x", bundle.get("name"));
        // Copying stops at the unsupported Object: entries before it are kept, the one after it is
        // dropped.
        assertFalse(bundle.containsKey("after"));
        // A null map gives an empty Bundle, not null.
        assertTrue(((Bundle) ReflectionHelpers.callStaticMethod(APJThirdManager.class, "bundleFromMap", ClassParameter.from(Map.class, null))).isEmpty());
    }

    private static boolean isImagePath(String path)
    {
        return ReflectionHelpers.callStaticMethod(APJThirdManager.class, "isImagePath", ClassParameter.from(String.class, path));
    }

    private static boolean isContinueDay(int day, String... dates)
    {
        List<String> list = Arrays.asList(dates);
        // int.class is named so the lookup matches the method whose first parameter is the
        // primitive int.
        return ReflectionHelpers.callStaticMethod(APJThirdManager.class, "isContinueDay", ClassParameter.from(int.class, day), ClassParameter.from(List.class, list));
    }
}
