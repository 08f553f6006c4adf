/*
 * Sends a game's aggregated data request to the auth adapter core as a single merge request. The
 * result comes back both at once and through a callback. runMergeRequest flattens the
 * LGAggregateRequest into the core's internal map. toMap gives both paths the same shape: the
 * response data when present, otherwise a map with the txid and an error.
 */
package com.linecorp.lgcore.ext;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAggregateRequest;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * The login-verify and merge subsystem. It is made by the graph that adds a Module and an
 * AuthModule, which provides the core.
 */
public class LGAuth {

    private static final String TAG = LGAuth.class.getName();

    private final AuthAdapterCore core;

    @Inject
    LGAuth(AuthAdapterCore core) {
        this.core = core;
    }

    public AuthAdapterCore getCore() {
        return core;
    }

    /**
     * Sends the request's parts as one merge request. Returns the parsed merge data when the
     * answer came in time (absent otherwise), and calls back with it when it arrives. An answer
     * without data becomes a map whose "error" entry carries its status.
     */
    public Optional<Map<String, Object>> runMergeRequest(final String txid, LGAggregateRequest request,
                                                         final Callback<Map<String, Object>> callback) {
        LGEnsure.logParams(TAG, "runMergeRequest", "txid", txid, "request", request);
        // The core can answer through its return value and later through the predicate. Both paths
        // convert through toMap, so the callback gets an error map rather than null when the core
        // passes no response.
        Optional<ParsedResponse<Map<String, Object>>> res = core.getMergeData(txid,
                InternalAggregateRequestHelper.getInternalMap(request),
                new Predicate<ParsedResponse<Map<String, Object>>>() {
                    @Override
                    public boolean apply(@Nullable ParsedResponse<Map<String, Object>> pr) {
                        // txid is captured here so an error map built later still names the
                        // request it belongs to.
                        callback.call(toMap(txid, pr));
                        return true;
                    }
                });
        // Absent only when the core returned no response at once; a response without data still
        // gives a present error map.
        return res.isPresent() ? Optional.of(toMap(txid, res.get())) : Optional.<Map<String, Object>>absent();
    }

    private static Map<String, Object> toMap(String txid, @Nullable ParsedResponse<Map<String, Object>> pr) {
        if (pr != null && pr.data().isPresent()) {
            return pr.data().get();
        }
        // Example: a response with status 500, message "busy" and no data gives txid plus error
        // InnerResError.create(500, "busy"); no response at all gives -1 and "no response".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("txid", txid);
        map.put("error", pr == null ? InnerResError.create(-1, "no response")
                : InnerResError.create(pr.statusCode().intValue(), pr.statusMessage()));
        return map;
    }

    /** Added together with an AuthModule, which provides the core. */
    @dagger.Module(injects = LGAuth.class, complete = false, library = true)
    public static class Module {
    }
}
