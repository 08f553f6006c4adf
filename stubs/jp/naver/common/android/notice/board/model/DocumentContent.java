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
    private final String language;

    /**
     * registered and updated are times in milliseconds; newBadge marks a new document; language is
     * a code such as "en".
     */
    public DocumentContent(String id, long revision, long registered, long updated, boolean newBadge, String title, String body,
            String language) {
        this.id = id;
        this.revision = revision;
        this.registered = registered;
        this.updated = updated;
        this.newBadge = newBadge;
        this.title = title;
        this.body = body;
        this.language = language;
    }

    /** An English document. */
    public DocumentContent(String id, long revision, long registered, long updated, boolean newBadge, String title, String body) {
        this(id, revision, registered, updated, newBadge, title, body, "en");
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

    public String getLanguage() {
        return language;
    }
}
