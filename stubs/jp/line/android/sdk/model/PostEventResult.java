/* Stand-in for the login SDK (jp.line.android.sdk): the answer to a posted event. */
package jp.line.android.sdk.model;

import java.util.Arrays;

public class PostEventResult {
    /** The mids the event was delivered to. */
    public final String[] receivers;

    public PostEventResult(String[] receivers) {
        this.receivers = receivers;
    }

    @Override
    public String toString() {
        return "PostEventResult{receivers=" + Arrays.toString(receivers) + "}";
    }
}
