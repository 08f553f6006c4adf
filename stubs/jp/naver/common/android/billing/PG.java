/* Stand-in for the billing library's payment gateways: each gateway holds its plugin. */
package jp.naver.common.android.billing;

public enum PG {
    GOOGLE;

    private Object plugin;

    /** The plugin the gateway's create() registered, or null before that. Callers cast it. */
    public Object getPlugin() {
        return plugin;
    }

    /** Called by a plugin's create(). */
    public void setPlugin(Object plugin) {
        this.plugin = plugin;
    }
}
