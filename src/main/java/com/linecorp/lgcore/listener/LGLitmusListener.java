/*
 * One callback that delivers the Litmus check result as a core command plus an LGLitmusStatus
 * value.
 */
package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;

/**
 * Receives the result of a Litmus (anti-cheat) check.
 */
public interface LGLitmusListener {

    void onResultFromLitmus(LGCoreCommand command, LGLitmusStatus status);
}
