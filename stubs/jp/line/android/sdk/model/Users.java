/*
 * Stand-in for the login SDK (jp.line.android.sdk): one page of a friend list
 * (Gson-serialized).
 */
package jp.line.android.sdk.model;

import java.util.List;

public class Users {
    /** Number of profiles in this page. */
    public int count;
    /** Number of profiles in the whole list. */
    public int total;
    /** The requested start (1 is the first profile) and page size. */
    public int start;
    public int display;
    public List<Profile> contacts;

    public Users(int count, int total, int start, int display, List<Profile> contacts) {
        this.count = count;
        this.total = total;
        this.start = start;
        this.display = display;
        this.contacts = contacts;
    }

    @Override
    public String toString() {
        return "Users{count=" + count + ", total=" + total + ", start=" + start + ", display=" + display
                + ", contacts=" + contacts + "}";
    }
}
