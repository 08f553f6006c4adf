/*
 * Gson fills this page of pending presents, and this class reads it back only through toString.
 */
package com.linecorp.game.present.android.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the presents waiting for the user, with the number waiting in all:
 * {"totalCount":2,"presents":[{"presentId":"p1","contentId":"gift","sender":"u...","sentTime":0}]}.
 */
public class PendingList {
    private int totalCount;
    /**
     * Starts as an empty list. Gson builds this class through its no-argument constructor, so an
     * answer with no presents key leaves an empty page rather than null.
     */
    private List<Present> presents = new ArrayList<Present>();

    @Override
    public String toString() {
        return "PendingList{totalCount=" + totalCount + ", presents=" + presents + "}";
    }

    /** A present not yet accepted. */
    public static class Present {
        private String presentId;
        private String contentId;
        private String sender;
        private long sentTime;

        @Override
        public String toString() {
            return "Present{presentId=" + presentId + ", contentId=" + contentId + ", sender=" + sender + ", sentTime=" + sentTime + "}";
        }
    }
}
