/*
 * Stand-in for the notice library ("LAN") and its notice server. There is no notice UI and
 * no network: notifications, board documents and app info live in memory in LineNotice.Server,
 * filled by a test or the example. Every request answers through the callback it was given, on
 * one background thread, in the order asked.
 *
 * API (all static):
 *   init(Context context, String appId, String phase)          must come first; else requests fail
 *   setListener(AbstractLineNoticeListener listener)
 *   showNotices(boolean requestToServer, NoticeOption option, LineNoticeCallback<UnifiedNotices> cb)
 *       like getNotices, then "shows" the notices: onShowBanner for each banner, then
 *       onMoveTaskToBack if a forceupdate or maintenance notice was shown, then
 *       onFinishShowNotifications (not after a failed request)
 *   getNotices(boolean requestToServer, NoticeOption option, LineNoticeCallback<UnifiedNotices> cb)
 *       option may be null (every type); only notices open now are answered, and of those not the
 *       ones answered DONT_SHOW_AGAIN; the new count counts new documents of every board;
 *       requestToServer=false reuses the app info kept from an earlier answer, if any
 *   showBoard(String category, String termId, String title)    termId and title may be null
 *   getBoardList(String category, long nextSeq, LineNoticeCallback<DocumentList> cb)
 *       pages of PAGE_SIZE from nextSeq (0 = first); the answer's nextSeq is -1 after the last page
 *   getBoardContent(String category, String documentId, LineNoticeCallback<DocumentContent> cb)
 *   getBoardNewCount(String category, LineNoticeCallback<BoardNewCount> cb)
 *   getAppInfo(LineNoticeCallback<AppInfoData> cb)
 *   setUserId(String), setStartup(boolean) (not used here)
 *   setLanguage(String) / getLanguage()   the device's language until set; notices and board
 *       documents are answered only in this language
 *   setReadConfirm(long notificationId, NotificationReadResult) / getReadConfirm(long)
 *   clearAppInfo()          forgets the kept app info
 *   deleteInfo()            forgets user id, read confirms and kept app info
 *   isWhiteListUser()       whether the user id is on the server's white list
 *   isValidNotificationDate(NotificationData)
 *
 * Test hooks (LineNotice.Server): addNotification(NotificationData), addDocument(String category,
 * DocumentContent), setAppInfo(AppInfoData) (null makes app-info requests fail; the default is an
 * empty AppInfoData; one without a version is answered with the app's own versionName, read at
 * init), addWhiteListUser(String userId), setNetworkError(boolean) (every request
 * then fails with NoticeException.Type.NETWORK_ERROR), reset().
 */
package jp.naver.common.android.notice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.board.model.DocumentContent;
import jp.naver.common.android.notice.board.model.DocumentList;
import jp.naver.common.android.notice.model.NoticeCallbackResult;
import jp.naver.common.android.notice.model.NoticeException;
import jp.naver.common.android.notice.model.NoticeOption;
import jp.naver.common.android.notice.model.NotificationReadResult;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.notification.model.NotificationList;
import jp.naver.common.android.notice.notification.model.NotificationType;
import jp.naver.common.android.notice.notification.model.UnifiedNotices;
import jp.naver.common.android.notice.util.LanguageUtil;

public class LineNotice {
    private static final String TAG = "LineNotice";

    /** Documents per board page. */
    private static final int PAGE_SIZE = 20;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LineNotice");
            t.setDaemon(true);
            return t;
        }
    });

    private static String appId;
    private static AbstractLineNoticeListener listener = new AbstractLineNoticeListener() { };
    private static String userId;
    private static String language;
    private static String appVersion;
    private static AppInfoData keptAppInfo;
    private static final Map<Long, NotificationReadResult> readConfirms = new HashMap<Long, NotificationReadResult>();

    /** The notice server: what it answers is held here, filled by a test or the example. */
    public static class Server {
        private static final List<NotificationData> notifications = new ArrayList<NotificationData>();
        private static final Map<String, List<DocumentContent>> boards = new LinkedHashMap<String, List<DocumentContent>>();
        private static final Set<String> whiteList = new HashSet<String>();
        private static AppInfoData appInfo = new AppInfoData();
        private static boolean networkError = false;

        public static synchronized void addNotification(NotificationData notification) {
            notifications.add(notification);
        }

        public static synchronized void addDocument(String category, DocumentContent document) {
            List<DocumentContent> board = boards.get(category);
            if (board == null) {
                board = new ArrayList<DocumentContent>();
                boards.put(category, board);
            }
            board.add(document);
        }

        public static synchronized void setAppInfo(AppInfoData info) {
            appInfo = info;
        }

        public static synchronized void addWhiteListUser(String id) {
            whiteList.add(id);
        }

        public static synchronized void setNetworkError(boolean error) {
            networkError = error;
        }

        /** Empties the server and the library's kept state (back to the defaults). */
        public static synchronized void reset() {
            notifications.clear();
            boards.clear();
            whiteList.clear();
            appInfo = new AppInfoData();
            networkError = false;
            setLanguage(null);
            deleteInfo();
        }

        /** The documents of the board (every board when category is null) in the language set. */
        private static synchronized List<DocumentContent> documents(String category) {
            List<DocumentContent> found = new ArrayList<DocumentContent>();
            for (Map.Entry<String, List<DocumentContent>> board : boards.entrySet()) {
                if (category == null || category.equals(board.getKey())) {
                    for (DocumentContent document : board.getValue()) {
                        if (getLanguage().equals(document.getLanguage())) {
                            found.add(document);
                        }
                    }
                }
            }
            return found;
        }

        private static synchronized long newCount(String category) {
            long count = 0;
            for (DocumentContent document : documents(category)) {
                if (document.isNewBadge()) {
                    count++;
                }
            }
            return count;
        }
    }

    public static synchronized void init(Context ctx, String id, String ph) {
        appId = id;
        try {
            appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }
    }

    public static synchronized void setListener(AbstractLineNoticeListener noticeListener) {
        listener = noticeListener != null ? noticeListener : new AbstractLineNoticeListener() { };
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    private static synchronized String getUserId() {
        return userId;
    }

    public static synchronized void setLanguage(String languageCode) {
        language = languageCode;
    }

    public static synchronized String getLanguage() {
        return language != null ? language : LanguageUtil.getLanguageCode();
    }

    public static void setStartup(boolean isStartup) {
    }

    public static synchronized void setReadConfirm(long notificationId, NotificationReadResult readResult) {
        readConfirms.put(notificationId, readResult);
    }

    /** The kept answer to a notice, or null. */
    public static synchronized NotificationReadResult getReadConfirm(long notificationId) {
        return readConfirms.get(notificationId);
    }

    public static synchronized void clearAppInfo() {
        keptAppInfo = null;
    }

    public static synchronized void deleteInfo() {
        userId = null;
        keptAppInfo = null;
        readConfirms.clear();
    }

    public static boolean isWhiteListUser() {
        String id = getUserId();
        synchronized (Server.class) {
            return id != null && Server.whiteList.contains(id);
        }
    }

    /** True when now lies between the notification's open and close dates (0 leaves an end open). */
    public static boolean isValidNotificationDate(NotificationData notification) {
        long now = System.currentTimeMillis();
        return (notification.getOpenDate() == 0 || notification.getOpenDate() <= now)
                && (notification.getCloseDate() == 0 || now <= notification.getCloseDate());
    }

    public static void showNotices(final boolean requestToServer, final NoticeOption option, final LineNoticeCallback<UnifiedNotices> cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                UnifiedNotices notices = answerNotices(requestToServer, option, cb);
                if (notices != null) {
                    show(notices);
                }
            }
        });
    }

    public static void getNotices(final boolean requestToServer, final NoticeOption option, final LineNoticeCallback<UnifiedNotices> cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                answerNotices(requestToServer, option, cb);
            }
        });
    }

    /** There is no board screen; the request is only logged. */
    public static void showBoard(String category, String termId, String title) {
        Log.i(TAG, "showBoard category:" + category + ", termId:" + termId + ", title:" + title);
    }

    public static void getBoardList(final String category, final long nextSeq, final LineNoticeCallback<DocumentList> cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                NoticeException error = requestError();
                if (error != null) {
                    cb.onResult(false, NoticeCallbackResult.<DocumentList>failure(error));
                    return;
                }
                List<DocumentContent> page = new ArrayList<DocumentContent>();
                long next = -1;
                List<DocumentContent> board = Server.documents(category);
                int size = board.size();
                int from = (int) Math.max(0, Math.min(nextSeq, size));
                int to = Math.min(size, from + PAGE_SIZE);
                page.addAll(board.subList(from, to));
                if (to < size) {
                    next = to;
                }
                cb.onResult(true, NoticeCallbackResult.success(new DocumentList(next, page)));
            }
        });
    }

    public static void getBoardContent(final String category, final String documentId, final LineNoticeCallback<DocumentContent> cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                NoticeException error = requestError();
                DocumentContent found = null;
                if (error == null) {
                    for (DocumentContent document : Server.documents(category)) {
                        if (document.getId() != null && document.getId().equals(documentId)) {
                            found = document;
                        }
                    }
                    if (found == null) {
                        error = new NoticeException(NoticeException.Type.NOT_FOUND, "no document " + documentId + " in " + category);
                    }
                }
                if (error != null) {
                    cb.onResult(false, NoticeCallbackResult.<DocumentContent>failure(error));
                } else {
                    cb.onResult(true, NoticeCallbackResult.success(found));
                }
            }
        });
    }

    public static void getBoardNewCount(final String category, final LineNoticeCallback<BoardNewCount> cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                NoticeException error = requestError();
                if (error != null) {
                    cb.onResult(false, NoticeCallbackResult.<BoardNewCount>failure(error));
                } else {
                    cb.onResult(true, NoticeCallbackResult.success(new BoardNewCount(Server.newCount(category))));
                }
            }
        });
    }

    public static void getAppInfo(final LineNoticeCallback<AppInfoData> cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                NoticeException error = requestError();
                AppInfoData info = error == null ? fetchAppInfo(true) : null;
                if (error == null && info == null) {
                    error = new NoticeException(NoticeException.Type.SERVER_ERROR, "no app info for " + appId());
                }
                if (error != null) {
                    cb.onResult(false, NoticeCallbackResult.<AppInfoData>failure(error));
                } else {
                    cb.onResult(true, NoticeCallbackResult.success(info));
                }
            }
        });
    }

    private static synchronized String appId() {
        return appId;
    }

    private static synchronized String appVersion() {
        return appVersion;
    }

    /** Why a request cannot reach the server, or null when it can. */
    private static NoticeException requestError() {
        if (appId() == null) {
            return new NoticeException(NoticeException.Type.SERVER_ERROR, "LineNotice.init was not called");
        }
        synchronized (Server.class) {
            if (Server.networkError) {
                return new NoticeException(NoticeException.Type.NETWORK_ERROR, "the notice server cannot be reached");
            }
        }
        return null;
    }

    /** The server's app info, or the kept one when requestToServer is false and one is kept. */
    private static AppInfoData fetchAppInfo(boolean requestToServer) {
        synchronized (LineNotice.class) {
            if (!requestToServer && keptAppInfo != null) {
                return keptAppInfo;
            }
        }
        AppInfoData info;
        synchronized (Server.class) {
            info = Server.appInfo;
            if (info != null && info.version == null) {
                info.version = appVersion();
            }
        }
        synchronized (LineNotice.class) {
            keptAppInfo = info;
        }
        return info;
    }

    /** Builds the unified answer and gives it to cb; returns it, or null when the request failed. */
    private static UnifiedNotices answerNotices(boolean requestToServer, NoticeOption option, LineNoticeCallback<UnifiedNotices> cb) {
        NoticeException error = requestError();
        if (error != null) {
            cb.onResult(false, NoticeCallbackResult.<UnifiedNotices>failure(error));
            return null;
        }
        Set<NotificationType> types = option != null ? option.getShowingTypes() : null;
        List<NotificationData> list = new ArrayList<NotificationData>();
        synchronized (Server.class) {
            for (NotificationData notification : Server.notifications) {
                if (types != null && !types.isEmpty() && !types.contains(notification.getType())) {
                    continue;
                }
                if (!isValidNotificationDate(notification) || !getLanguage().equals(notification.getLanguage())
                        || getReadConfirm(notification.getId()) == NotificationReadResult.DONT_SHOW_AGAIN) {
                    continue;
                }
                list.add(notification);
            }
        }
        UnifiedNotices notices = new UnifiedNotices();
        notices.notificationResult = true;
        notices.notifications = new NotificationList(list);
        notices.newCountResult = true;
        notices.newCount = new BoardNewCount(Server.newCount(null));
        notices.appInfo = fetchAppInfo(requestToServer);
        notices.appInfoResult = notices.appInfo != null;
        if (notices.appInfo == null) {
            notices.appInfoError = new NoticeException(NoticeException.Type.SERVER_ERROR, "no app info for " + appId());
        }
        cb.onResult(true, NoticeCallbackResult.success(notices));
        return notices;
    }

    /** "Shows" the notices through the listener hooks. */
    private static void show(UnifiedNotices notices) {
        AbstractLineNoticeListener hooks;
        synchronized (LineNotice.class) {
            hooks = listener;
        }
        boolean moveTaskToBack = false;
        for (NotificationData notification : notices.notifications.getNotifications()) {
            if (notification.getType() == NotificationType.banner) {
                hooks.onShowBanner(notification);
            } else if (notification.getType() == NotificationType.forceupdate
                    || notification.getType() == NotificationType.maintenance) {
                moveTaskToBack = true;
            }
        }
        if (moveTaskToBack) {
            hooks.onMoveTaskToBack();
        }
        hooks.onFinishShowNotifications();
    }
}
