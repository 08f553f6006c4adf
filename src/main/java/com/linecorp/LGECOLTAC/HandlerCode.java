/*
 * Shared integer codes: message what values for ETM_Activity's handler, a request code for
 * banners, and activity result codes that onActivityResult compares.
 */
package com.linecorp.LGECOLTAC;

public class HandlerCode 
{
    /**
     * Shares 1000 with OPENMARKET; one is used as a request code and the other as a message what,
     * so they are never compared with each other.
     */
    public final static int REQUEST_CODE = 1000;

	public final static int AFREECA_INIT 			= 10000;
	public final static int AFREECA_AUTH			= 10002;
	public final static int AFREECA_ISAUTH			= 10001;
	public final static int AFREECA_LOGOUT			= 10003;
	public final static int AFREECA_SENDPAYMENTINFO	= 10004;
	public final static int AFREECA_SETCLAN			= 10005;
	public final static int AFREECA_GETCLANRANKING	= 10006;
	public final static int AFREECA_GETTOPRANKING	= 10007;
	public final static int AFREECA_GROUP_MESSAGE 	= 10008;

	/**
	 * Compared against resultCode in ETM_Activity.onActivityResult.
	 */
	public final static int EXIT_CODE 				= 1004;
	public final static int EXIT_CANCEL_CODE 		= 1005;
	
	public final static int EXIT_CODE_BY_UPDATE 	= 1006;
	public final static int GO_MARKET_BY_UPDATE 	= 1007;
	
	public final static int OPENMARKET           = 1000;
	public final static int OPENWEB              = 1001;
	
	/**
	 * Handler what values; they only need to stay distinct within the handler's switch.
	 */
	public final static int START_BANNER_TYPE1   = 200;
	public final static int START_BANNER_TYPE2   = 201;
	public final static int START_BANNER_EXIT    = 202;
	
	public final static int CLOSE_DIALOG         = 300;
	
	public final static int UPDATE_BANNER 	     = 400;
	
	public final static int CPI_FIRST_TIME_EXP   = 2000;
	public final static int CPI_RETENTION        = 2001;
	public final static int CPI_BUY              = 2002;
	public final static int CPI_START_SESSION    = 2003;
	public final static int CPI_END_SESSION      = 2004;
	
	public final static int MAT_COMPLTE_TUTO     = 3000;
	public final static int MAT_COMPLTE_FEILD    = 3001;
	public final static int MAT_INVATE_FB_FRIEND = 3002;
	public final static int MAT_IAP              = 3010;

}
