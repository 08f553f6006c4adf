/* Stand-in for the notice (LAN) library's answer to a shown notice. */
package jp.naver.common.android.notice.model;

public enum NotificationReadResult {
    OK, LATER, DONT_SHOW_AGAIN
}
