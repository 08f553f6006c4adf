/*
 * Drives the notice library from Unity's side through callSDK, and also directly through LGLan.
 * LineNotice.Server holds the notifications, documents, app info, white list and network-error
 * switch that each test seeds, and it is reset before and after every test. The first two tests
 * match substrings of Unity's printed output. The third gives LGLan a listener that queues "status
 * lanCmd" strings and takes them in order.
 */
package com.linecorp.lgcore.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.linecorp.LGECOLTAC.LGCSDKUnityPluginActivity;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.model.LGLoginData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.DocumentContent;
import jp.naver.common.android.notice.model.NotificationReadResult;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.notification.model.NotificationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.Harness;

/** Notices, boards, read confirm and the LAN language code, from Unity's side. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
    private LGCSDKUnityPluginActivity unity;

    @Before
    public void setUp() throws Exception {
        // The server is reset before the Activity starts, so no seeded notice from an earlier test
        // is there at startup.
        LineNotice.Server.reset();
        unity = Harness.startUnity().get();
    }

    @After
    public void tearDown() {
        LineNotice.Server.reset();
        Harness.resetCore();
    }

    @Test
    public void noticesBoardsReadConfirmAndLanguageReachTheLibraryAndUnity() throws Exception {
        // Notifications 7 and 8 differ by the trailing "ja": after the switch to "ja" below, only
        // 8 ("Konnichiwa") is shown.
        LineNotice.Server.addNotification(new NotificationData(7, NotificationType.system, "Hello players", "body"));
        LineNotice.Server.addDocument("notice", new DocumentContent("d1", 1, 1, 1, true, "Doc", "Body"));
        LineNotice.Server.addNotification(new NotificationData(8, NotificationType.system, "Konnichiwa", "body", 0L, 0L, "ja"));

        // Board reads, the first right after login, answer under CMD_LAN (200).
        unity.callSDK("3", "LGCSDK", "OnResult", "3", "loginWithoutView", "{\"isLine\":false}");
        // Waits for the login to finish, so the board read below comes after it.
        assertTrue(Harness.unity(), Harness.waitForUnity("\"callback\":\"onGameStart\""));
        unity.callSDK("3", "LGCSDK", "OnResult", "3", "getBoardList", "{\"category\":\"notice\",\"nextSeq\":0}");
        // The list answer reports newCount -1 and count 1, for the single document d1.
        assertTrue(Harness.unity(), Harness.waitForUnity("\"command\":200,\"errJson\":{},\"rstData\":{\"newCount\":-1,"
                + "\"count\":1,\"document\":[{\"id\":\"d1\""));
        unity.callSDK("3", "LGCSDK", "OnResult", "3", "getBoardContent", "{\"category\":\"notice\",\"documentId\":\"d1\"}");
        assertTrue(Harness.unity(), Harness.waitForUnity("\"command\":200,\"errJson\":{},\"rstData\":{\"id\":\"d1\""));
        // An unknown document id fails with status 1, code 131168 "lan received fail." and rstData
        // type NOT_FOUND.
        unity.callSDK("3", "LGCSDK", "OnResult", "3", "getBoardContent", "{\"category\":\"notice\",\"documentId\":\"d9\"}");
        assertTrue(Harness.unity(), Harness.waitForUnity("\"status\":1,\"registTime\":2,\"RstMsg\":{\"callback\":"
                + "\"onNoticeResult\",\"command\":200,\"errJson\":{\"code\":131168,\"message\":\"lan received fail.\"},"
                + "\"rstData\":{\"type\":\"NOT_FOUND\""));
        unity.callSDK("3", "LGCSDK", "OnResult", "3", "getBoardNewArticleCount", "{\"category\":\"notice\"}");
        // Here newCount comes as the string "1".
        assertTrue(Harness.unity(), Harness.waitForUnity("\"command\":200,\"errJson\":{},\"rstData\":{\"newCount\":\"1\"}"));

        unity.callSDK("3", "LGCSDK", "OnResult", "3", "getNotice", "{\"requestToServer\":true}");
        // Waiting for the title ensures the notice answer is printed before the substring checks
        // below.
        assertTrue(Harness.unity(), Harness.waitForUnity("Hello players"));
        assertTrue(Harness.unity(), Harness.unity().contains(
                "\"callback\":\"onNoticeResult\",\"command\":200,\"errJson\":{},\"rstData\":{\"notificationResult\":true"));
        // The nested newCount is 1 here, and 0 after the switch to Japanese.
        assertTrue(Harness.unity(), Harness.unity().contains("\"newCount\":{\"newCount\":1}"));

        // readConfirmType 2 is stored in the library as DONT_SHOW_AGAIN for notice 7.
        unity.callSDK("4", "LGCSDK", "OnResult", "4", "setNoticeReadConfirm", "{\"id\":7,\"readConfirmType\":2}");
        assertEquals(NotificationReadResult.DONT_SHOW_AGAIN, LineNotice.getReadConfirm(7));

        // Shown again, the notice answered "don't show again" is left out, and the end of the
        // showing reaches Unity too.
        Harness.captureUnity();
        unity.callSDK("6", "LGCSDK", "OnResult", "6", "showNotice", "{\"requestToServer\":false}");
        // Both the status 205 reply and the final status 0 onNoticeResult must appear. They are
        // polled together because either may be printed first.
        assertTrue(Harness.unity(), Harness.waitFor(() -> Harness.unity().contains("\"status\":205")
                && Harness.unity().contains("\"status\":0,\"registTime\":2,\"RstMsg\":{\"callback\":\"onNoticeResult\"")));
        // With notice 7 confirmed, the notifications shown are an empty list.
        assertTrue(Harness.unity(), Harness.unity().contains("\"notifications\":{\"notifications\":[]}"));

        // In Japanese, only the Japanese notice and no English document.
        unity.callSDK("5", "LGCSDK", "OnResult", "5", "setLANLanguageCode", "{\"languageCode\":\"ja\"}");
        // Only the notice marked "ja" is expected now, and the count below drops to 0.
        unity.callSDK("9", "LGCSDK", "OnResult", "9", "getNotice", "{\"requestToServer\":true}");
        assertTrue(Harness.unity(), Harness.waitForUnity("Konnichiwa"));
        assertTrue(Harness.unity(), Harness.unity().contains("\"newCount\":{\"newCount\":0}"));

        unity.callSDK("7", "LGCSDK", "OnResult", "7", "showBoard", "{\"category\":\"notice\"}");
        unity.callSDK("8", "LGCSDK", "OnResult", "8", "showBoardWithTermId",
                "{\"category\":\"notice\",\"termId\":\"t1\",\"title\":\"Terms\"}");
        // Both board calls are checked through the library's log under the tag LineNotice. Without
        // a termId, termId and title come through as null.
        assertTrue(Harness.waitFor(() -> boardShown("category:notice, termId:null, title:null")
                && boardShown("category:notice, termId:t1, title:Terms")));
    }

    /** A failed notice request reaches Unity as a failure whose code tells a network error apart. */
    @Test
    public void lanFailuresReachUnityWithTheirErrorCodes() throws Exception {
        // Every request now fails as a network error, coded 131169 with errorType NETWORK_ERROR.
        LineNotice.Server.setNetworkError(true);
        unity.callSDK("3", "LGCSDK", "OnResult", "3", "getNotice", "{\"requestToServer\":true}");
        assertTrue(Harness.unity(), Harness.waitForUnity("\"command\":200,\"errJson\":{\"code\":131169,"
                + "\"message\":\"lan network error.\"},\"rstData\":{\"errorType\":\"NETWORK_ERROR\""));
        // Status 1 in the envelope marks the failure.
        assertTrue(Harness.unity(), Harness.unity().contains("\"status\":1,\"registTime\":2"));

        // A partial answer (no app info) is a plain failure, and outweighs a force update notice.
        LineNotice.Server.setNetworkError(false);
        // With no app info, the server's answer is partial.
        LineNotice.Server.setAppInfo(null);
        LineNotice.Server.addNotification(new NotificationData(1, NotificationType.forceupdate, "Update", "now"));
        Harness.captureUnity();
        unity.callSDK("4", "LGCSDK", "OnResult", "4", "getNotice", "{\"requestToServer\":true}");
        // The answer is SERVER_ERROR with code 131168, not the force update the added notice would
        // bring.
        assertTrue(Harness.unity(), Harness.waitForUnity("\"command\":200,\"errJson\":{\"code\":131168,"
                + "\"message\":\"lan received fail.\"},\"rstData\":{\"errorType\":\"SERVER_ERROR\""));
        assertTrue(Harness.unity(), Harness.unity().contains("\"status\":1,\"registTime\":2"));
    }

    /** LGLan's "options" parsing and the sums of force update and maintenance notices. */
    @Test
    public void noticeOptionsAndStatusSums() throws Exception {
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        LGLan lan = new LGLan("LGTEST", "RELEASE", "DEBUG", "false");
        // The listener gets five arguments; only status and lanCmd are queued, as "status lanCmd".
        lan.initialize((cmd, status, lanCmd, err, data) -> results.add(status + " " + lanCmd));
        // now - 60000 below gives notice 4 an end time a minute in the past.
        long now = System.currentTimeMillis();
        LineNotice.Server.addNotification(new NotificationData(1, NotificationType.forceupdate, "Update", "x"));
        LineNotice.Server.addNotification(new NotificationData(2, NotificationType.maintenance, "Down", "x"));
        LineNotice.Server.addNotification(new NotificationData(3, NotificationType.system, "Hi", "x"));
        // Out of date: not counted by getNotice.
        LineNotice.Server.addNotification(new NotificationData(4, NotificationType.forceupdate, "Old", "x", 1L, now - 60000));

        // Each case is {request, expected "status lanCmd"}. With the notices above, "0" gives
        // FORCE_UPDATE, while "0,1" gives MAINTENANCE, so maintenance outweighs force update. "3"
        // finds neither. Empty options fall back to LGGetNotice. An unparsable value or a missing
        // key is a FAILURE.
        String[][] cases = {
            {"{\"options\":\"0\"}", "STAT_FORCE_UPDATE LGGetNoticeWithOption"},
            {"{\"options\":\"1,2\"}", "STAT_MAINTENANCE LGGetNoticeWithOption"},
            {"{\"options\":\"0,1\"}", "STAT_MAINTENANCE LGGetNoticeWithOption"},
            {"{\"options\":\"3\"}", "STAT_SUCCESS LGGetNoticeWithOption"},
            {"{\"options\":\"\"}", "STAT_MAINTENANCE LGGetNotice"},
            {"{\"options\":\"x\"}", "STAT_FAILURE LGGetNoticeWithOption"},
            {"{}", "STAT_FAILURE LGGetNoticeWithOption"},
        };
        for (String[] c : cases) {
            lan.getNoticeUseOption(LGCoreCommand.CMD_LAN, c[0], true);
            // Polled with a 10 second limit, so a missing result fails the case with null instead
            // of hanging.
            assertEquals(c[0], c[1], results.poll(10, TimeUnit.SECONDS));
        }

        // App info on a first run, with none cached yet, is taken in.
        LGCore.saveLoginData(LGLoginData.create("RELEASE"));
        lan.getAppInfoData();
        assertEquals("STAT_SUCCESS", results.poll(10, TimeUnit.SECONDS).split(" ")[0]);
        // The stored login data now carries the server's app info, with appVersion 1.0.
        assertTrue(LGCore.loadLoginData().appInfo().toString().contains("\"appVersion\":\"1.0\""));

        // Shown during maintenance: the user goes to the back, then a white-listed user is let in.
        lan.setLanUserID("u-white");
        lan.showNoticeUseOption(LGCoreCommand.CMD_LAN, "{\"options\":\"1\"}", true);
        // During maintenance the task goes to the back. This user is not white-listed yet, so
        // showing ends with FINISH_SHOW_NOTIFICATIONS.
        assertEquals("[STAT_MAINTENANCE LGShowNoticeWithOption, STAT_MOVE_TASK_TO_BACK LGShowNoticeWithOption, "
                + "STAT_FINISH_SHOW_NOTIFICATIONS LGShowNoticeWithOption]", take(results, 3).toString());
        LineNotice.Server.addWhiteListUser("u-white");
        lan.showNoticeUseOption(LGCoreCommand.CMD_LAN, "{\"options\":\"1\"}", true);
        // Once added to the white list, the same request ends with STAT_WHITE_LIST_USER instead of
        // finishing.
        assertEquals("[STAT_MAINTENANCE LGShowNoticeWithOption, STAT_MOVE_TASK_TO_BACK LGShowNoticeWithOption, "
                + "STAT_WHITE_LIST_USER LGShowNoticeWithOption]", take(results, 3).toString());
        // Without a maintenance notice the white-listed user just finishes.
        lan.showNoticeUseOption(LGCoreCommand.CMD_LAN, "{\"options\":\"3\"}", true);
        // Options "3" find no maintenance notice: SUCCESS, then finish, with no move to the back.
        assertEquals("[STAT_SUCCESS LGShowNoticeWithOption, STAT_FINISH_SHOW_NOTIFICATIONS LGShowNoticeWithOption]",
                take(results, 2).toString());
    }

    /**
     * Polls n times. A result that never comes appears as null in the list, so the comparison
     * fails instead of blocking.
     */
    private static List<String> take(BlockingQueue<String> q, int n) throws InterruptedException {
        List<String> got = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            got.add(q.poll(10, TimeUnit.SECONDS));
        }
        return got;
    }

    /**
     * Scans the log entries Robolectric captured under the tag LineNotice for the "showBoard" line
     * the library wrote.
     */
    private static boolean boardShown(String what) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LineNotice")) {
            if (item.msg.contains("showBoard " + what)) {
                return true;
            }
        }
        return false;
    }
}
