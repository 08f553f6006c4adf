/*
 * The shared listener builds one of these for every answer, success or failure, and hands it to
 * the caller's predicate. There are no setters, so each instance is fixed at create.
 */
package com.linecorp.game.network.android.http.domain;

import com.google.common.base.Optional;

/**
 * A response after its body was parsed: the HTTP code, the data (absent on failure), the
 * server's statusCode/statusMessage and the exception met while parsing, if any.
 */
public class ParsedResponse<T> {
    /**
     * One shared absent value, used wherever parsing met no exception.
     */
    public static final Optional<Exception> NO_EXCEPTION = Optional.absent();

    /**
     * The HTTP code, or a client-side code, of the Response. statusCode is instead the server's
     * own value, the empty-answer code the listener substitutes, or the same HTTP code on a
     * non-200 answer.
     */
    private final Long code;
    private final Optional<T> data;
    private final Long statusCode;
    private final String statusMessage;
    private final Optional<Exception> exception;

    private ParsedResponse(Long code, Optional<T> data, Long statusCode, String statusMessage,
                           Optional<Exception> exception) {
        this.code = code;
        this.data = data;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.exception = exception;
    }

    public static <T> ParsedResponse<T> create(Long code, Optional<T> data, Long statusCode,
                                               String statusMessage, Optional<Exception> exception) {
        return new ParsedResponse<T>(code, data, statusCode, statusMessage, exception);
    }

    public Optional<T> data() {
        return data;
    }

    public Long statusCode() {
        return statusCode;
    }

    public String statusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "ParsedResponse{code=" + code + ", data=" + data + ", statusCode=" + statusCode
                + ", statusMessage=" + statusMessage + ", exception=" + exception + "}";
    }
}
