/* Stand-in for the login SDK (jp.line.android.sdk): the answer to a posted event. */
package jp.line.android.sdk.model;

public class PostEventResult {
}
