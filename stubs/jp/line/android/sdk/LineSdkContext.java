/*
 * Stand-in for the login SDK (jp.line.android.sdk): the context that gives the auth manager
 * and the API client, both working for the one local account.
 */
package jp.line.android.sdk;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.Profile;

public class LineSdkContext {
    private final LineAuthManager authManager;
    private final ApiClient apiClient;

    LineSdkContext(Profile account) {
        this.authManager = new LineAuthManager(account);
        this.apiClient = new ApiClient(authManager);
    }

    public LineAuthManager getAuthManager() {
        return authManager;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }
}
