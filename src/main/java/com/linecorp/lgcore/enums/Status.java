/*
 * Holds game-server status codes as boxed Longs. getCode().equals(statusCode()) matches a status
 * of 0, where an Integer 0 would not equal a Long 0.
 */
package com.linecorp.lgcore.enums;

/**
 * Status codes in game-server responses. The code is a Long, the type of
 * ParsedResponse.statusCode(), so that equals compares them.
 */
public enum Status {
    SUCCESS(0L);

    private final Long code;

    Status(long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
