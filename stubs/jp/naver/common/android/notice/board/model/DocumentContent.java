/* Stand-in for the notice (LAN) library's board document. */
package jp.naver.common.android.notice.board.model;

public class DocumentContent {
    private final String id;
    private final long revision;
    private final long registered;
    private final long updated;
    private final boolean newBadge;
    private final String title;
    private final String body;

    /** registered and updated are times in milliseconds; newBadge marks a new document. */
    public DocumentContent(String id, long revision, long registered, long updated, boolean newBadge, String title, String body) {
        this.id = id;
        this.revision = revision;
        this.registered = registered;
        this.updated = updated;
        this.newBadge = newBadge;
        this.title = title;
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public long getRevision() {
        return revision;
    }

    public long getRegistered() {
        return registered;
    }

    public long getUpdated() {
        return updated;
    }

    public boolean isNewBadge() {
        return newBadge;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
