/*
 * Predicate that captures values. Each apply overwrites ref, so after several calls ref holds the
 * last input, and the false answer means no search stops early on it.
 */
package com.linecorp.game.commons.android;

import com.google.common.base.Predicate;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

/**
 * A Predicate that stores every value it is applied to in the given reference. It always
 * answers false.
 */
public class LGSetRefOnApply<T> implements Predicate<T> {

    private final AtomicReference<T> ref;

    public LGSetRefOnApply(AtomicReference<T> ref) {
        this.ref = ref;
    }

    @Override
    public boolean apply(@Nullable T input) {
        ref.set(input);
        return false;
    }
}
