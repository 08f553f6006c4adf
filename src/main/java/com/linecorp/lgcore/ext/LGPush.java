/*
 * Forwards the game's device registration to the injected PushCore, stamping each call with a
 * transaction id taken from LGTxid.get() at call time. The empty Dagger module only lets the graph
 * inject LGPush when another module supplies PushCore.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.pushadapter.android.core.PushCore;

import javax.inject.Inject;

/**
 * The push subsystem: registers this device with the push server.
 */
public class LGPush {

    private final PushCore core;

    @Inject
    LGPush(PushCore core) {
        this.core = core;
    }

    public void registerClientInfo(String deviceId, String mid, String pushType) {
        core.register(LGTxid.get(), deviceId, mid, pushType);
    }

    /** Added with a PushModule, which provides the core. */
    @dagger.Module(injects = LGPush.class, complete = false, library = true)
    public static class Module {
    }
}
