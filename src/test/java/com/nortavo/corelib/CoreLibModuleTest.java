package com.nortavo.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProvider;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The start hook and each JS method, through CoreLib_AppProxy and CoreLib_Module as the uni-app runtime joins them. */
@RunWith(RobolectricTestRunner.class)
public class CoreLibModuleTest {
    /**
     * Every callback payload, in arrival order. Tests index it directly when one call answers more
     * than once.
     */
    private final List<JSONObject> results = new ArrayList<>();
    /**
     * The cast means a payload that is not a JSONObject fails with ClassCastException inside the
     * module's own call.
     */
    private final UniJSCallback callback = data -> results.add((JSONObject) data);
    private Activity page;
    private CoreLib_Module module;

    @Before
    public void startApp() {
        // Because this start hook runs before every test, an onCreate inside a test is the second
        // start of the application.
        new CoreLib_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = moduleOn(page);
    }

    /**
     * A fresh module per Activity lets a test read a page opened with a different intent while the
     * main module keeps its own page.
     */
    private static CoreLib_Module moduleOn(Activity activity) {
        CoreLib_Module module = new CoreLib_Module();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        return module;
    }

    /**
     * Throws IndexOutOfBoundsException when no callback has arrived, so each assert on last() also
     * checks that an answer came.
     */
    private JSONObject last() {
        return results.get(results.size() - 1);
    }

    /**
     * Only the message texts logged under one tag, in log order.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void appStartLogsFirstLaunchOnce() {
        new CoreLib_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        // Two starts in this test, yet exactly one first_launch event is expected, so the second
        // start must not log it again.
        assertEquals(1, logs("AppsFlyer").stream().filter(msg -> msg.startsWith("logEvent first_launch")).count());
        assertTrue(logs("AppsFlyer").contains("init corelibDevKey"));
    }

    @Test
    public void logWritesToCoreLibTag() {
        module.CoreLib_Log("hello");
        assertEquals(List.of("hello"), logs(CoreLib_Callback.TAG));
    }

    @Test
    public void appsflyerUserIdAndStableId() {
        module.CoreLib_SetAppsflyerUserId("user-42");
        assertTrue(logs("AppsFlyer").contains("setCustomerUserId user-42"));
        String id = module.CoreLib_GetAppsflyerId();
        // The id must be non-empty and identical on a second call, that is, stable rather than
        // made anew per call.
        assertFalse(id.isEmpty());
        assertEquals(id, module.CoreLib_GetAppsflyerId());
    }

    @Test
    public void appsflyerEventSentUnlessNameEmpty() {
        module.CoreLib_AppsflyerLogEvent(JSON.parseObject("{\"eventName\":\"buy\",\"eventValue\":{\"item\":\"gem\"}}"));
        module.CoreLib_AppsflyerLogEvent(JSON.parseObject("{\"eventName\":\"\",\"eventValue\":{\"item\":\"coin\"}}"));
        List<String> events = logs("AppsFlyer").stream().filter(msg -> msg.startsWith("logEvent")).collect(Collectors.toList());
        // The empty eventName is dropped. The list still starts with first_launch from the start
        // hook in setUp, whose value prints as null; the event value prints in map form,
        // {item=gem}.
        assertEquals(List.of("logEvent first_launch null", "logEvent buy {item=gem}"), events);
    }

    @Test
    public void initFillsFcmCacheThatGetTokenAnswers() {
        // Clearing the cache first makes the assert that follows prove that InitCoreLib itself
        // filled it.
        CoreLib_Firebase_FCM.MyFCMToken = null;
        module.InitCoreLib();
        String token = CoreLib_Firebase_FCM.MyFCMToken;
        assertNotNull(token);
        // GetToken is expected to answer code 0 with the cached token under data.token.
        module.CoreLib_FirebaseFCMGetToken(callback);
        assertEquals(0, last().getIntValue("code"));
        assertEquals(token, last().getJSONObject("data").getString("token"));
    }

    @Test
    public void analyticsUserIdAndPropertySkipEmptyValues() {
        module.CoreLib_FirebaseSetUserId("user-42");
        module.CoreLib_FirebaseSetUserId("");
        module.CoreLib_FirebaseSetUserProperty("level", "7");
        module.CoreLib_FirebaseSetUserProperty("level", null);
        // The empty user id and the null property value each skip the call, so only two lines are
        // logged.
        assertEquals(List.of("setUserId user-42", "setUserProperty level=7"), logs("FirebaseAnalytics"));
    }

    @Test
    public void analyticsEventValueBecomesBundle() {
        // One value of each kind: string, int, double, a long beyond int range (5000000000 >
        // 2147483647), boolean, nested object and array.
        module.CoreLib_FirebaseLogEvent(JSON.parseObject("{\"eventName\":\"win\",\"eventValue\":"
                + "{\"s\":\"x\",\"i\":7,\"d\":1.5,\"l\":5000000000,\"b\":true,\"o\":{\"k\":\"v\"},\"a\":[1]}}"));
        module.CoreLib_FirebaseLogEvent(JSON.parseObject("{\"eventName\":\"lose\"}"));
        List<String> events = logs("FirebaseAnalytics");
        // The second event has no eventValue and is expected to log nothing, hence one entry.
        assertEquals(1, events.size());
        String event = events.get(0);
        assertTrue(event, event.startsWith("logEvent win Bundle[{"));
        // Each scalar keeps its text form, and the nested object becomes a nested Bundle.
        for (String entry : new String[]{"s=x", "i=7", "d=1.5", "l=5000000000", "b=true", "o=Bundle[{k=v}]"}) {
            assertTrue(event, event.contains(entry));
        }
        // The array entry "a" is expected to be dropped from the Bundle.
        assertFalse(event, event.contains("a="));
    }

    @Test
    public void registrarProviderHandsOnTheSameRegistrar() {
        // An empty anonymous registrar; the provider has to hand back this same instance and log
        // it under ComponentRuntime.
        ComponentRegistrar registrar = new ComponentRegistrar() {
        };
        assertSame(registrar, new ComponentRegistrarProvider(registrar).get());
        assertEquals(List.of("registrar " + registrar), logs("ComponentRuntime"));
    }

    /**
     * Takes the last six characters of the newest SMS log line as the code. This needs at least
     * one SMS line, or get throws.
     */
    private String smsCode() {
        String sms = logs("SMS").get(logs("SMS").size() - 1);
        return sms.substring(sms.length() - 6);
    }

    @Test
    public void phoneLoginWithSentCode() {
        module.InitCoreLib();
        module.CoreLib_FirebaseSendPhoneCode("+4915112345678", callback);
        assertEquals(0, last().getIntValue("code"));
        String verificationId = last().getJSONObject("data").getString("verificationId");
        // Uses the verificationId from the send answer and the code from the log; success has to
        // carry a non-empty idToken.
        module.CoreLib_FirebaseVerifyPhoneCode(verificationId, smsCode(), callback);
        assertEquals(0, last().getIntValue("code"));
        assertFalse(last().getJSONObject("data").getString("idToken").isEmpty());

        module.CoreLib_FirebaseSendPhoneCode("+4915112345678", callback);
        // Right after a new send, an empty verificationId is still expected to verify with code 0.
        module.CoreLib_FirebaseVerifyPhoneCode("", smsCode(), callback);
        assertEquals(0, last().getIntValue("code"));
    }

    @Test
    public void phoneLoginErrors() {
        // With the FCM token cache cleared and InitCoreLib not yet called, sending is expected to
        // fail as not ready.
        CoreLib_Firebase_FCM.MyFCMToken = null;
        module.CoreLib_FirebaseSendPhoneCode("+4915112345678", callback);
        assertEquals(CoreLib_Callback.RESULT_FAILED_NOT_READY, last().getIntValue("code"));

        module.InitCoreLib();
        // A short number without the leading + is expected to fail with the invalid-credential
        // code for sending.
        module.CoreLib_FirebaseSendPhoneCode("12345", callback);
        assertEquals(CoreLib_Callback.RESULT_CODE_PHONE_VERIFY_FAILED_INVALID_CREDENTIAL, last().getIntValue("code"));

        module.CoreLib_FirebaseSendPhoneCode("+4915112345678", callback);
        // Picks a code that surely differs from the one sent: 000001 if the sent code is 000000,
        // otherwise 000000.
        String wrong = smsCode().equals("000000") ? "000001" : "000000";
        module.CoreLib_FirebaseVerifyPhoneCode("", wrong, callback);
        assertEquals(CoreLib_Callback.RESULT_CDODE_PHONE_AUTH_INVALID_CREDENTIAL, last().getIntValue("code"));
        // The error answer names the failing step in data.errorFrom.
        assertEquals("verifyPhoneNumberWithCode", last().getJSONObject("data").getString("errorFrom"));
    }

    @Test
    public void googleLoginThroughAccountPicker() {
        module.CoreLib_FirebaseGoogleLogin(callback);
        // Login has to start the account picker from the page for a result with request code
        // 167888.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(167888, picker.requestCode);
        Intent answer = new Intent().putExtra("email", "ann@example.com").putExtra("id", "1001")
                .putExtra("displayName", "Ann Lee").putExtra("photoUrl", "https://example.com/ann.png");
        // The extras imitate what the picker returns. The answer renames photoUrl to photoURL and
        // needs an idToken that begins with the client id string.
        module.onActivityResult(picker.requestCode, Activity.RESULT_OK, answer);
        JSONObject account = last().getJSONObject("data");
        assertEquals(0, last().getIntValue("code"));
        assertEquals("ann@example.com", account.getString("email"));
        assertEquals("Ann Lee", account.getString("displayName"));
        assertEquals("https://example.com/ann.png", account.getString("photoURL"));
        assertTrue(account.getString("idToken").startsWith("corelib-client.apps.googleusercontent.com"));
        assertNotNull(account.getString("serverAuthCode"));
    }

    @Test
    public void googleLoginCancelOtherCodeAndNoMetaData() {
        module.CoreLib_FirebaseGoogleLogin(callback);
        // A result for another request code must be ignored, with no callback at all.
        module.onActivityResult(4242, Activity.RESULT_OK, new Intent().putExtra("email", "ann@example.com"));
        assertTrue(results.isEmpty());
        module.onActivityResult(167888, Activity.RESULT_CANCELED, null);
        // A cancel on the picker's code maps to 12501, Google Sign-In's sign-in-cancelled status.
        assertEquals(12501, last().getIntValue("code"));

        CoreLib_Firebase_GoogleLogin._GoogleSignInClient = null;
        Application app = RuntimeEnvironment.getApplication();
        // Clears the static client and the application meta-data, then starts again, so no client
        // can be set up.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        new CoreLib_AppProxy().onCreate(app);
        // The count stays at the one init from setUp, so this start logs no second init.
        assertEquals(1, logs("AppsFlyer").stream().filter(msg -> msg.startsWith("init")).count());
        module.CoreLib_FirebaseGoogleLogin(callback);
        assertEquals(CoreLib_Callback.RESULT_FAILED_NOT_READY, last().getIntValue("code"));
    }

    @Test
    public void reviewFlowEnds() {
        // The review flow is expected to end with code 0.
        module.CoreLib_ShowGPReviewFlow(callback);
        assertEquals(0, last().getIntValue("code"));
    }

    /**
     * %s is the deep link; the other fields cover both Android and iOS parameters.
     */
    private static final String LINK_JSON = "{\"link\":\"%s\",\"domainUriPrefix\":\"https://corelib.page.link\","
            + "\"androidAppId\":\"com.nortavo.corelib\",\"androidMinVer\":3,\"androidFallbackUrl\":\"https://example.com/a\","
            + "\"iosAppId\":\"com.nortavo.corelib\",\"iosAppStoreId\":\"123\",\"iosMinVer\":\"1.0\","
            + "\"iosFallbackUrl\":\"https://example.com/i\",\"iosCustomScheme\":\"corelib\"}";

    @Test
    public void dynamicLinkMadeAndReadBack() {
        module.CoreLib_GetFirebaseDynamicLink(JSON.parseObject(String.format(LINK_JSON, "https://example.com/invite?from=ann")), callback);
        assertEquals(0, last().getIntValue("code"));
        String shortLink = last().getJSONObject("data").getString("shortLink");
        assertTrue(shortLink, shortLink.startsWith("https://corelib.page.link/"));
        assertEquals(shortLink + "?d=1", last().getJSONObject("data").getString("flowchartLink"));

        // A second page opened by a VIEW intent for the short link; its own module has to read
        // back the original long link.
        Activity opened = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink))).setup().get();
        moduleOn(opened).CoreLib_GetFirebaseDynamicLinkInvitation(callback);
        assertEquals(0, last().getIntValue("code"));
        assertEquals("https://example.com/invite?from=ann", last().getJSONObject("data").getString("link"));
        // Only link and domainUriPrefix are given; that is still expected to succeed.
        module.CoreLib_GetFirebaseDynamicLink(JSON.parseObject("{\"link\":\"https://example.com/x\",\"domainUriPrefix\":\"https://corelib.page.link\"}"), callback);
        assertEquals(0, last().getIntValue("code"));
    }

    @Test
    public void dynamicLinkFailures() {
        // A link that is not a URL fails with the unknown-failure code.
        module.CoreLib_GetFirebaseDynamicLink(JSON.parseObject(String.format(LINK_JSON, "not a link")), callback);
        assertEquals(CoreLib_Callback.RESULT_FAILED_UNKNOWN, last().getIntValue("code"));
        // The setUp page was opened without a VIEW intent, so there is no invitation to read.
        module.CoreLib_GetFirebaseDynamicLinkInvitation(callback);
        assertEquals(CoreLib_Callback.RESULT_CODE_DYNAMIC_INVICATION_NONE, last().getIntValue("code"));
        // A missing link also fails as unknown.
        module.CoreLib_GetFirebaseDynamicLink(JSON.parseObject("{\"domainUriPrefix\":\"https://corelib.page.link\"}"), callback);
        assertEquals(CoreLib_Callback.RESULT_FAILED_UNKNOWN, last().getIntValue("code"));
    }

    @Test
    public void billingAnswersUnpaid() {
        module.CoreLib_InitGoogleBilling();
        module.CoreLib_ReqGoogleBillingInApp(JSON.parseObject("{\"productId\":\"gems\",\"order\":\"o1\"}"), callback);
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, last().getIntValue("code"));
        assertEquals("o1", last().getJSONObject("data").getString("order"));
        // An empty productId finds no product details, which gives the no-product code.
        module.CoreLib_ReqGoogleBillingInApp(JSON.parseObject("{\"productId\":\"\"}"), callback);
        assertEquals(CoreLib_Callback.RESULT_BILLING_NO_PRODUCT_DETAIL, last().getIntValue("code"));
    }

    @Test
    public void billingPaidPurchaseIsConsumedOnce() {
        // The flag is static, so it is reset in finally to keep other tests unpaid even when an
        // assert fails.
        BillingClient.setPaidForTest(true);
        try {
            module.CoreLib_InitGoogleBilling();
            module.CoreLib_ReqGoogleBillingInApp(JSON.parseObject("{\"productId\":\"gems\"}"), callback);
            assertEquals(0, last().getIntValue("code"));
            JSONObject purchase = last().getJSONObject("data");
            assertNotNull(purchase.getString("purchaseToken"));
            module.CoreLib_ReqGoogleBillingConsume(purchase, callback);
            assertEquals(0, last().getIntValue("code"));
            module.CoreLib_ReqGoogleBillingConsume(purchase, callback);
            // The first consume removed the token, so a second consume of the same purchase
            // answers ITEM_NOT_OWNED.
            assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, last().getIntValue("code"));
        } finally {
            BillingClient.setPaidForTest(false);
        }
    }

    @Test
    public void installReferrerCachedAfterFirstCall() {
        module.CoreLib_GetInstallReferrer(callback);
        module.CoreLib_GetInstallReferrer(callback);
        assertEquals(0, results.get(0).getIntValue("code"));
        assertEquals("utm_source=google-play&utm_medium=organic", results.get(0).getJSONObject("data").getString("referrerUrl"));
        assertEquals(results.get(0).toJSONString(), results.get(1).toJSONString());
        // Two calls give identical answers but one startConnection, so the referrer is cached
        // after the first call.
        assertEquals(1, logs("InstallReferrerClient").stream().filter("startConnection"::equals).count());
    }

    @Test
    public void changeOrientationSetsPageOrientation() {
        // The Android constant is passed through unchanged and has to become the page's requested
        // orientation.
        module.CoreLib_ChangeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
    }
}
