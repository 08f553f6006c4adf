/* Stand-in for the login SDK (jp.line.android.sdk): a LINE user's profile (Gson-serialized). */
package jp.line.android.sdk.model;

public class Profile {
    public String mid;
    public String displayName;
    public String pictureUrl;
    public String statusMessage;

    public Profile(String mid, String displayName, String pictureUrl, String statusMessage) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "Profile{mid=" + mid + ", displayName=" + displayName + ", pictureUrl=" + pictureUrl
                + ", statusMessage=" + statusMessage + "}";
    }
}
