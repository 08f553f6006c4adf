/*
 * String constants naming reserved API calls, each equal to its own field name, plus a version
 * string joined from three integer parts.
 */
package com.linecorp.LGECOLTAC;

public class LGCReservedAPIs {
  public static final String init = "init";
  public static final String getUserDefaultInfo = "getUserDefaultInfo";
  public static final String getAggregatedInfo = "getAggregatedInfo";
  public static final String getNotice = "getNotice";
  public static final String showNotice = "showNotice";
  public static final String addListener = "addListener";
  public static final String login = "login";
  public static final String leadLineLogin = "leadLineLogin";
  public static final String loginWithoutView = "loginWithoutView";
  public static final String setLANLanguageCode = "setLANLanguageCode";
  public static final String deleteAuthInfo = "deleteAuthInfo";
  public static final String getProductsInfo = "getProductsInfo";
  public static final String setClientInfoToPush = "setClientInfoToPush";

  private static final int MAJOR_VERSION = 0;
  private static final int MINOR_VERSION = 4;
  private static final int PATCH_VERSION = 3;

  /**
   * Parts 0, 4 and 3 give "0.4.3".
   */
  public static final String getVersion() {
    return MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION;
  }
}
