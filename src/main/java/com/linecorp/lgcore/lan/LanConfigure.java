/*
 * Wraps the static LineNotice API. The constructor initializes the library with the app id and
 * phase, and setLineNoticeCallback stores one callback per result kind. Every request method then
 * forwards to LineNotice with the stored callback for its kind. A request made before
 * setLineNoticeCallback passes whatever that field holds, which is null at first. The board views
 * are shown by the library itself and take no callback.
 */
package com.linecorp.lgcore.lan;

import android.content.Context;

import com.linecorp.game.commons.android.Log;

import jp.naver.common.android.notice.AbstractLineNoticeListener;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeCallback;
import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.board.model.DocumentContent;
import jp.naver.common.android.notice.board.model.DocumentList;
import jp.naver.common.android.notice.model.NoticeOption;
import jp.naver.common.android.notice.model.NotificationReadResult;
import jp.naver.common.android.notice.notification.model.UnifiedNotices;

/**
 * Maps LGLan's calls onto the notice library (LineNotice). Each request answers through the
 * callback registered for its kind in setLineNoticeCallback.
 */
public class LanConfigure {
    private static final String TAG = "LanConfigure";

    /**
     * Both showLAN variants report through showNoticeCallback and both getLAN variants through
     * noticeCallback, so the two UnifiedNotices results stay apart.
     */
    private LineNoticeCallback<UnifiedNotices> showNoticeCallback;
    private LineNoticeCallback<UnifiedNotices> noticeCallback;
    private LineNoticeCallback<DocumentList> boardListCallback;
    private LineNoticeCallback<DocumentContent> boardContentCallback;
    private LineNoticeCallback<BoardNewCount> boardNewCountCallback;
    private LineNoticeCallback<AppInfoData> appInfoDataCallback;

    /**
     * logLevel and whitelist are only logged; whether the user is white-listed is the notice
     * server's answer.
     */
    public LanConfigure(Context context, String appId, String phase, String logLevel, String whitelist) {
        Log.d(TAG, "appId:" + appId + ", phase:" + phase + ", logLevel:" + logLevel + ", whitelist:" + whitelist);
        // Every other method calls LineNotice statically, so this constructor is where the library
        // gets its context, app id and phase.
        LineNotice.init(context, appId, phase);
    }

    /**
     * Replaces all six callbacks at once; a null argument leaves that kind of request with a null
     * callback until this is called again.
     */
    public void setLineNoticeCallback(LineNoticeCallback<UnifiedNotices> showNoticeCallback,
            LineNoticeCallback<UnifiedNotices> noticeCallback,
            LineNoticeCallback<DocumentList> boardListCallback,
            LineNoticeCallback<DocumentContent> boardContentCallback,
            LineNoticeCallback<BoardNewCount> boardNewCountCallback,
            LineNoticeCallback<AppInfoData> appInfoDataCallback) {
        this.showNoticeCallback = showNoticeCallback;
        this.noticeCallback = noticeCallback;
        this.boardListCallback = boardListCallback;
        this.boardContentCallback = boardContentCallback;
        this.boardNewCountCallback = boardNewCountCallback;
        this.appInfoDataCallback = appInfoDataCallback;
    }

    public void setNoticeListener(AbstractLineNoticeListener listener) {
        LineNotice.setListener(listener);
    }

    public void showLAN(boolean requestToServer) {
        // No NoticeOption is passed here; showLANUseOption makes the same call with the caller's
        // option.
        LineNotice.showNotices(requestToServer, null, showNoticeCallback);
    }

    public void showLANUseOption(boolean requestToServer, NoticeOption option) {
        LineNotice.showNotices(requestToServer, option, showNoticeCallback);
    }

    public void getLAN(boolean requestToServer) {
        LineNotice.getNotices(requestToServer, null, noticeCallback);
    }

    public void getLANUseOption(boolean requestToServer, NoticeOption option) {
        LineNotice.getNotices(requestToServer, option, noticeCallback);
    }

    public void showBoardLAN(String category) {
        // All three showBoard overloads end in the same LineNotice.showBoard call, with termId and
        // title passed as null when not given.
        LineNotice.showBoard(category, null, null);
    }

    public void showBoardLAN(String category, String termId) {
        LineNotice.showBoard(category, termId, null);
    }

    public void showBoardLANWithTitle(String category, String termId, String title) {
        LineNotice.showBoard(category, termId, title);
    }

    public void getBoardList(String category, long nextSeq) {
        // nextSeq is handed on unchanged; each page of the board list comes back through
        // boardListCallback.
        LineNotice.getBoardList(category, nextSeq, boardListCallback);
    }

    public void getBoardContent(String category, String documentId) {
        LineNotice.getBoardContent(category, documentId, boardContentCallback);
    }

    public void getBoardNewArticleCount(String category) {
        LineNotice.getBoardNewCount(category, boardNewCountCallback);
    }

    /**
     * cacheTime (seconds) is only logged; the library keeps app info until clearAppInfoData.
     */
    public void getAppInfo(String cacheTime) {
        Log.d(TAG, "getAppInfo. cacheTime:" + cacheTime);
        // Any app info result reaches the game only through appInfoDataCallback; nothing is
        // returned here.
        LineNotice.getAppInfo(appInfoDataCallback);
    }

    public void deleteLANInfo() {
        LineNotice.deleteInfo();
    }

    public void setLanUserId(String userId) {
        LineNotice.setUserId(userId);
    }

    public void setStartup(boolean isStartup) {
        LineNotice.setStartup(isStartup);
    }

    public void setLANLangaugeCode(String languageCode) {
        LineNotice.setLanguage(languageCode);
    }

    public void setNoticeReadConfirm(Long notificationId, NotificationReadResult readResult) {
        LineNotice.setReadConfirm(notificationId, readResult);
    }

    public void clearAppInfoData() {
        LineNotice.clearAppInfo();
    }

    public boolean isWhiteListUser() {
        // Asks the library on every call; this class caches nothing.
        return LineNotice.isWhiteListUser();
    }
}
