/*
 * Wraps PresentCore so each present request is sent for the currently logged-in user, whose MID is
 * read on every call from the LGCore singleton's login. Counts, lists and metadata are handed back
 * as data only, with an empty object when a response has no data. send and accept pass on the
 * whole ParsedResponse, status included.
 */
package com.linecorp.lgcore.ext;

import com.google.common.base.Optional;
import com.google.gson.JsonElement;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.core.PresentCore;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.LGCore;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The present subsystem LGCore calls after a LINE login. Requests are made for the user logged in
 * at the time of the call. Each call returns at once what the request returned (the fresh answer,
 * or the cached one on a timeout), or absent, and reports the server's answer through its callback.
 */
public class LGPresent {

    private static final String TAG = LGPresent.class.getName();

    private final PresentCore core;

    @Inject
    LGPresent(PresentCore core) {
        this.core = core;
    }

    /**
     * Read anew on each call rather than kept in a field, so a later login is picked up without
     * rebuilding this object.
     */
    private static String mid() {
        return LGCore.getInstance().getLGLogin().getAuthAdapterCore().getMID();
    }

    public Optional<PendingCount> count(String txid, Callback<PendingCount> callback) {
        LGEnsure.logParams(TAG, "count", "txid", txid);
        // Example: a response with no data calls back with new PendingCount(), while the return is
        // absent when the core gives no response at once or that response has no data.
        return Answers.data(core.count(txid, mid(), Answers.data(callback, new PendingCount())));
    }

    public Optional<PendingList> list(String txid, int startIdx, int count, Callback<PendingList> callback) {
        LGEnsure.logParams(TAG, "list", "txid", txid, "startIdx", startIdx, "count", count);
        // startIdx and count go to the core unchanged, so any limits on paging are the core's to
        // check.
        return Answers.data(core.list(txid, mid(), startIdx, count, Answers.data(callback, new PendingList())));
    }

    public Optional<ParsedResponse<String>> send(String txid, String contentId, String toUser,
                                                 Callback<ParsedResponse<String>> callback) {
        LGEnsure.logParams(TAG, "send", "txid", txid, "contentId", contentId, "toUser", toUser);
        // Unlike count and list, nothing is unwrapped: the return and the callback both carry the
        // full response, and the callback gets null when there was none.
        return core.send(txid, mid(), contentId, toUser, Answers.whole(callback));
    }

    public Optional<ParsedResponse<String>> accept(String txid, String presentId, Callback<ParsedResponse<String>> callback) {
        LGEnsure.logParams(TAG, "accept", "txid", txid, "presentId", presentId);
        return core.accept(txid, mid(), presentId, Answers.whole(callback));
    }

    public Optional<List<PresentMeta<JsonElement>>> metadata(String txid, Callback<List<PresentMeta<JsonElement>>> callback) {
        LGEnsure.logParams(TAG, "metadata", "txid", txid);
        // Each call builds its own empty list, so a caller that adds to a no-data result does not
        // affect later calls.
        return Answers.data(core.metadata(txid, mid(), Answers.data(callback, new ArrayList<PresentMeta<JsonElement>>(0))));
    }

    /** Added with a PresentModule, which provides the core. */
    @dagger.Module(injects = LGPresent.class, complete = false, library = true)
    public static class Module {
    }
}
