/*
 * Stand-in for the notice (LAN) library's combined answer: notifications, the board's new
 * count and the app info, each with its own result. The errors are transient so that Gson, which
 * the app serializes this with, leaves them out.
 */
package jp.naver.common.android.notice.notification.model;

import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.model.NoticeException;

public class UnifiedNotices {
    public boolean notificationResult;
    public boolean newCountResult;
    public boolean appInfoResult;
    public transient NoticeException notificationError;
    public transient NoticeException newCountError;
    public transient NoticeException appInfoError;
    public NotificationList notifications;
    public BoardNewCount newCount;
    public AppInfoData appInfo;

    @Override
    public String toString() {
        return "UnifiedNotices{notificationResult=" + notificationResult + ", newCountResult=" + newCountResult
                + ", appInfoResult=" + appInfoResult + ", notifications=" + notifications + ", newCount=" + newCount
                + ", appInfo=" + appInfo + ", notificationError=" + notificationError + ", newCountError=" + newCountError
                + ", appInfoError=" + appInfoError + "}";
    }
}
