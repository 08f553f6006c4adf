/* Stand-in for the notice (LAN) library's UI-event listener; every hook does nothing by default. */
package jp.naver.common.android.notice;

import jp.naver.common.android.notice.notification.model.NotificationData;

public abstract class AbstractLineNoticeListener {
    /** A banner notice was shown. */
    public void onShowBanner(NotificationData notification) {
    }

    /** A notice's link to the app itself was followed. */
    public void onReceiveAppLink(String linkInfo) {
    }

    /** Every notice of a show request has been shown. */
    public void onFinishShowNotifications() {
    }

    /** A force-update or maintenance notice was closed, so the app should go to the background. */
    public void onMoveTaskToBack() {
    }
}
