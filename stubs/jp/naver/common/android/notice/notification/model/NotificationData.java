/* Stand-in for the notice (LAN) library's notification. */
package jp.naver.common.android.notice.notification.model;

public class NotificationData {
    private final long id;
    private final NotificationType type;
    private final String title;
    private final String contents;
    private final long openDate;
    private final long closeDate;
    private final String language;

    /**
     * A notification in the language (a code such as "en") valid from openDate to closeDate
     * (milliseconds; 0 leaves that end open).
     */
    public NotificationData(long id, NotificationType type, String title, String contents, long openDate, long closeDate,
            String language) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.contents = contents;
        this.openDate = openDate;
        this.closeDate = closeDate;
        this.language = language;
    }

    /** An English notification valid from openDate to closeDate. */
    public NotificationData(long id, NotificationType type, String title, String contents, long openDate, long closeDate) {
        this(id, type, title, contents, openDate, closeDate, "en");
    }

    /** An English notification valid at any time. */
    public NotificationData(long id, NotificationType type, String title, String contents) {
        this(id, type, title, contents, 0L, 0L);
    }

    public long getId() {
        return id;
    }

    public NotificationType getType() {
        return type;
    }

    public long getOpenDate() {
        return openDate;
    }

    public long getCloseDate() {
        return closeDate;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        return "NotificationData{id=" + id + ", type=" + type + ", title=" + title + ", contents=" + contents
                + ", openDate=" + openDate + ", closeDate=" + closeDate + ", language=" + language + "}";
    }
}
