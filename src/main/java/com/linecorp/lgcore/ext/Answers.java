/*
 * Adapts the cores' callback shape, a Guava Predicate over a ParsedResponse, to the SDK's
 * Callback, and unwraps answers the cores return at once. data(callback, empty) and
 * whole(callback) build the Predicate passed into a core call; data(answer) reads that same call's
 * return value.
 */
package com.linecorp.lgcore.ext;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.lgcore.Callback;

import javax.annotation.Nullable;

/**
 * Turns the cores' parsed answers into what the subsystem facades give LGCore: the data, and
 * callbacks fed with it.
 */
final class Answers {

    private Answers() {
    }

    /** Calls back with the answer's data, or with empty when the answer carries none. */
    static <T> Predicate<ParsedResponse<T>> data(final Callback<T> callback, final T empty) {
        return new Predicate<ParsedResponse<T>>() {
            @Override
            public boolean apply(@Nullable ParsedResponse<T> p) {
                // A null answer and an answer with absent data both give the caller empty, so
                // these callbacks receive null only if empty itself is null.
                callback.call(p != null ? p.data().or(empty) : empty);
                return true;
            }
        };
    }

    /** Calls back with the whole answer. */
    static <T> Predicate<ParsedResponse<T>> whole(final Callback<ParsedResponse<T>> callback) {
        return new Predicate<ParsedResponse<T>>() {
            @Override
            public boolean apply(@Nullable ParsedResponse<T> p) {
                // Passes a null answer through unchanged, so whole callbacks must handle a missing
                // response themselves.
                callback.call(p);
                return true;
            }
        };
    }

    /** The data of an answer returned at once; absent when there was no answer or no data. */
    static <T> Optional<T> data(Optional<ParsedResponse<T>> answer) {
        // Absent covers two cases alike: no response at once, and a response without data.
        return answer.isPresent() ? answer.get().data() : Optional.<T>absent();
    }
}
