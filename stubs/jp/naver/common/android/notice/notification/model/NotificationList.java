/* Stand-in for the notice (LAN) library's list of notifications. */
package jp.naver.common.android.notice.notification.model;

import java.util.List;

public class NotificationList {
    private final List<NotificationData> notifications;

    public NotificationList(List<NotificationData> notifications) {
        this.notifications = notifications;
    }

    public List<NotificationData> getNotifications() {
        return notifications;
    }

    @Override
    public String toString() {
        return "NotificationList" + notifications;
    }
}
