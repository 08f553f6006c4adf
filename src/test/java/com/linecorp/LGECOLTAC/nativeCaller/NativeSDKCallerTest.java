/*
 * Checks NativeSDKCaller, which finds a method marked @CallByExternal on a class named by text,
 * parses Unity's request JSON into that method's model parameter and invokes it. It answers Unity
 * through the SendMessageToUnityPojo it is given. The nested Api class has one method per
 * supported shape and records the model it receives in the static got field. call clears got
 * first, so null after a call means no invocation or a null model. Harness.captureUnity collects
 * the answers so the callback shapes can be checked.
 */
package com.linecorp.LGECOLTAC.nativeCaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.linecorp.LGECOLTAC.domain.SendMessageToUnityPojo;
import com.linecorp.lgapi.ext.CallByExternal;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGTxidModel;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/**
 * NativeSDKCaller as the plug-in uses it for every non-reserved API: the request JSON from Unity
 * becomes the model the method receives, and the four call patterns answer Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSDKCallerTest {

    /** Stands where LGCore stands: @CallByExternal methods of each shape, recording their request. */
    public static class Api {
        /**
         * Static, so the test can read what the invoked instance received; call resets it to null
         * before every invocation.
         */
        static Object got;

        @CallByExternal
        public void sendMessage(LGSendMessageModel m, LGChannelAPIListener l) {
            got = m;
            // A non-zero status with a message shows that it is the listener's status that reaches
            // Unity.
            l.onSendMessageAsyncComplete(502, "not a friend");
        }

        @CallByExternal
        public Boolean setMyScore(LGSetScoreModel m, Callback<Boolean> c) {
            got = m;
            c.call(true);
            // The method returns false while its callback answers true, so the test can tell the
            // return value apart from the callback's answer.
            return false;
        }

        @CallByExternal
        public String getMyScore(LGGetScoreModel m) {
            got = m;
            return "scores";
        }

        @CallByExternal
        public void setTxid(LGTxidModel m) {
            got = m;
        }

        @CallByExternal
        public void doVerify(Callback<String> c) {
            c.call("gt-1");
        }

        @CallByExternal
        public String getGameToken() {
            return "gt-2";
        }

        /**
         * The second parameter is neither a Callback nor a listener, so callNativeSDK must return
         * null without invoking the method.
         */
        @CallByExternal
        public void notAListener(LGTxidModel m, String second) {
            got = "invoked";
        }
    }

    /**
     * The caller gets the API class by name and the annotation that marks callable methods.
     */
    private final NativeSDKCaller caller = new NativeSDKCaller(Api.class.getName(), CallByExternal.class);
    private final Api api = new Api();
    /**
     * The pojo's values show up in callback answers: "7" as serviceId, "Game" and "OnResult" as
     * the Unity target and method, and "99" as registTime.
     */
    private final SendMessageToUnityPojo unity = new SendMessageToUnityPojo("7", "Game", "OnResult", "99");

    private Object call(String method, String request) {
        Api.got = null;
        return caller.callNativeSDK(api, method, request, unity);
    }

    @Before
    public void capture() {
        Harness.captureUnity();
    }

    @Test
    public void requestJsonBecomesTheModel() {
        // Unity sends the nested parts of these models as JSON text, or as JSON
        call("sendMessage", "{\"userIds\":\"[\\\"uA\\\",\\\"uB\\\"]\",\"templateId\":\"invite\","
                + "\"msg\":\"{\\\"name\\\":\\\"Me\\\"}\",\"subMsg\":\"{}\",\"altMsg\":\"{}\",\"linkMsg\":\"{\\\"url\\\":\\\"x\\\"}\"}");
        // Lists and maps that arrive as JSON text are decoded into real List and Map values.
        LGSendMessageModel text = (LGSendMessageModel) Api.got;
        assertEquals(Arrays.asList("uA", "uB"), text.userIds());
        assertEquals("invite", text.templateId());
        assertEquals(Collections.singletonMap("name", "Me"), text.msg());
        assertEquals(Collections.singletonMap("url", "x"), text.linkMsg());
        call("sendMessage", "{\"userIds\":[\"uA\",\"uB\"],\"templateId\":\"invite\",\"msg\":{\"name\":\"Me\"},"
                + "\"subMsg\":{},\"altMsg\":{},\"linkMsg\":{\"url\":\"x\"}}");
        // Both encodings of the same request give models with equal toString, so the two parse
        // paths agree.
        assertEquals(text.toString(), Api.got.toString());
        // a missing part: the plain model parse, which reads JSON but not JSON text
        call("sendMessage", "{\"userIds\":[\"uA\"],\"templateId\":\"invite\"}");
        assertEquals(Arrays.asList("uA"), ((LGSendMessageModel) Api.got).userIds());
        // The same field given as text fails under the plain parse, so the method is invoked with
        // a null model and sets got back to null.
        call("sendMessage", "{\"userIds\":\"[\\\"uA\\\"]\",\"templateId\":\"invite\"}");
        assertNull("not parsed: the method gets null", Api.got);

        call("getMyScore", "{\"txid\":\"t1\",\"listFactor\":\"[{\\\"factorType\\\":2}]\"}");
        LGGetScoreModel get = (LGGetScoreModel) Api.got;
        assertEquals("t1", get.txid());
        // listFactor given as JSON text still becomes typed factor objects.
        assertEquals(2, get.listFactor().get(0).getFactorType());
        call("setMyScore", "{\"txid\":\"t2\",\"inputScoreWithFactorType\":[{\"factorType\":1,\"score\":5000000000}]}");
        LGSetScoreModel set = (LGSetScoreModel) Api.got;
        assertEquals(1, set.inputScoreWithFactorType().get(0).getFactorType());
        // 5000000000 is beyond the int range, so the score must be held as a long for the parse to
        // keep it exact.
        assertEquals(5000000000L, set.inputScoreWithFactorType().get(0).getScore());
        call("setTxid", "{\"txid\":\"t3\"}");
        assertEquals("t3", ((LGTxidModel) Api.got).txid());
    }

    @Test
    public void fourCallPatternsAndBadCalls() {
        // 1. request and Callback: the return value, and the callback's answer to Unity
        assertEquals(false, call("setMyScore", "{\"txid\":\"t\",\"inputScoreWithFactorType\":\"[]\"}"));
        assertTrue(Harness.unity().contains(
                "UnitySendMessage Game OnResult {\"serviceId\":7,\"status\":0,\"registTime\":99,\"RstMsg\":true}"));
        // 1. request and LGChannelAPIListener: the listener's status, the API's name as serviceId
        assertNull(call("sendMessage", "{\"userIds\":[],\"templateId\":\"t\",\"msg\":{},\"subMsg\":{},\"altMsg\":{},\"linkMsg\":{}}"));
        // For the listener shape serviceId is the method name as text, and registTime is not fixed
        // here, so only this fragment is matched.
        assertTrue(Harness.unity().contains("{\"serviceId\":\"sendMessage\",\"status\":502,\"registTime\":"));
        // 2. request only: the result; a void method gives a non-null object
        assertEquals("scores", call("getMyScore", "{\"txid\":\"t\",\"listFactor\":\"[]\"}"));
        // Because void methods give non-null, null stays reserved for the failed calls checked at
        // the end.
        assertNotNull(call("setTxid", "{\"txid\":\"t\"}"));
        // 3. Callback only
        call("doVerify", "{}");
        // The callback-only shape answers with the pojo's serviceId 7, unlike the listener shape.
        assertTrue(Harness.unity().contains("\"serviceId\":7,\"status\":0,\"registTime\":99,\"RstMsg\":\"gt-1\"}"));
        // 4. no parameter
        assertEquals("gt-2", call("getGameToken", "{}"));

        // bad calls give null: unknown name, a second parameter that is no listener
        assertNull(call("getMyFriends", "{}"));
        // notAListener exists and is marked, but its second parameter type fails the shape check.
        assertNull(call("notAListener", "{\"txid\":\"t\"}"));
        assertNull("not invoked", Api.got);
    }
}
