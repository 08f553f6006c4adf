/* Stand-in for the notice (LAN) library's notification kinds. */
package jp.naver.common.android.notice.notification.model;

public enum NotificationType {
    undefined, forceupdate, maintenance, update, system, page, banner
}
