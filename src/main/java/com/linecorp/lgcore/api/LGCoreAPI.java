/*
 * Declares everything the game can ask the SDK core for, grouped by subsystem: lifecycle, login,
 * anti-cheat, notices, merged server data, logging, LINE channel data, ranking, presents, push and
 * billing. Request models carry each call's parameters. Results come back through a Callback, an
 * LGChannelAPIListener or a direct return value. Calls that take neither a callback nor a listener
 * and return void report their outcome by a route this interface does not define.
 */
package com.linecorp.lgcore.api;

import android.content.Context;
import android.content.Intent;

import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGNeloModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGReserveReqModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGTxidModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;

import java.util.List;
import java.util.Map;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * The SDK core's API to the game (implemented by LGCore). Methods taking a Callback answer
 * through it; their return value is the answer when it is already known.
 */
public interface LGCoreAPI {

    // Core
    LGCoreInfoModel getLGCoreInfo();
    void dispose();
    void resume(Context context);
    void pause(Context context, boolean doSccPause);

    // Login
    void login(Context context);
    /**
     * Unlike login, takes the account kind as a boolean, so it has no value for letting the user
     * choose, as LGLoginType.UNKNOWN does in the welcome view.
     */
    void loginWithoutView(Context context, boolean isLine);
    void leadLineLogin(Context context);
    void deleteAuthInfo(boolean isLine);
    String getGameToken();
    /**
     * Answers only through clbk and returns nothing, so its result is never available at once,
     * unlike the merge, ranking and present calls.
     */
    void doVerify(Callback<String> clbk);

    // Litmus
    void detectRootingAndGameCheating();

    // Notices (LAN)
    void showNotice(boolean requestToServer);
    /**
     * Like showNotice, this and the other notice calls return void and take no callback;
     * LGLanCommand numbers each of these requests so their results can be told apart.
     */
    void getNotice(boolean requestToServer);
    void setNoticeReadConfirm(LGLanReadConfirmModel reqReadConfirm);
    /**
     * All board calls take the same LGLanBoardModel type, so one model's fields cover showing,
     * listing, reading content and counting new articles.
     */
    void showBoard(LGLanBoardModel reqBoardInfo);
    void showBoardWithTermId(LGLanBoardModel reqBoardInfo);
    void getBoardList(LGLanBoardModel reqBoardInfo);
    void getBoardContent(LGLanBoardModel reqBoardInfo);
    void getBoardNewArticleCount(LGLanBoardModel reqBoardInfo);
    void setLANLanguageCode(String languageCode);

    // Merge requests
    MergeData getUserDefaultInfo(LGUserDefaultInfoModel reqUserDefaultInfo, Callback<MergeData> clbk);
    /**
     * Both merge calls take a MergeData callback. LGAggregateRequest is the type that
     * LGAuth.runMergeRequest sends as one merge request.
     */
    MergeData getAggregatedInfo(LGAggregateRequest req, Callback<MergeData> clbk);

    // Nelo
    void sendNeloLogWithLogLevel(LGNeloModel lgNeloModel);

    // Channel APIs
    Profile getMyProfile(LGChannelAPIListener retListener);
    /**
     * Channel calls report through LGChannelAPIListener, whose failures use LGSocialGraphStatus
     * codes 500 to 503 alongside LGCoreStatus's success and failure.
     */
    Users getMyFriends(LGGetFriendsRequestModel reqFriends, LGChannelAPIListener retListener);
    Users getMyGameFriends(LGGetFriendsRequestModel reqFriends, LGChannelAPIListener retListener);
    /**
     * Returns void, so the listener is the only way its outcome comes back.
     */
    void sendMessage(LGSendMessageModel reqMessageInfo, LGChannelAPIListener retListener);

    // Ranking
    List<Score> getMyScore(LGGetScoreModel reqGetScore, Callback<List<Score>> callback);
    /**
     * Boolean rather than boolean, so a call can return without a known answer, as the interface
     * comment allows.
     */
    Boolean setMyScore(LGSetScoreModel reqSetScore, Callback<Boolean> callback);
    /**
     * The current and previous ranking lists share one request model, so both take the same
     * parameters and give ScoreWithId rows with user id, score and rank.
     */
    List<ScoreWithId> getRankingScoreList(LGGetSortedScoreModel reqGetRankingScoreList,
                                          Callback<List<ScoreWithId>> callback);
    List<ScoreWithId> getPrevRankingScoreList(LGGetSortedScoreModel reqGetRankingScoreList,
                                              Callback<List<ScoreWithId>> callback);
    /**
     * Returns one RankingMetaInfo per factor, giving its type and name.
     */
    List<RankingMetaInfo> getRankingMeta(LGTxidModel reqGetRankingMeta,
                                         Callback<List<RankingMetaInfo>> callback);

    // Presents
    PendingCount getPendingCount(LGTxidModel reqGetPendingCount, Callback<PendingCount> callback);
    /**
     * LGPresent answers count and list calls with an empty PendingCount or PendingList when a
     * response carries no data, so callbacks get an object, not null.
     */
    PendingList getPendingList(LGPendingListModel reqGetPendingList, Callback<PendingList> callback);
    /**
     * Boolean here, while LGPresent.send and accept hand back the whole ParsedResponse<String>, so
     * that response has to become a true or false.
     */
    Boolean sendPresent(LGSendPresentModel reqSendPresent, Callback<Boolean> callback);
    Boolean acceptPresent(LGAcceptPresentModel reqAcceptPresent, Callback<Boolean> callback);
    /**
     * Meta payloads are maps of strings here but JsonElement trees in LGPresent.metadata.
     */
    List<PresentMeta<Map<String, String>>> getPresentMeta(LGTxidModel reqGetPresentMeta,
                                                          Callback<List<PresentMeta<Map<String, String>>>> callback);

    // Push
    void setClientInfoToPush(LGPushRegisterModel reqSetClientInfoToPush);

    // Billing
    void doInAppPurchase(LGInAppBillingModel lgInAppBillingModel);
    /**
     * Builds and returns request parameters from the model; LGCoreStatus notes that a reservation
     * status "0" counts as success.
     */
    HttpReqParams getBillingReservationHttpReqParams(LGReserveReqModel lgReserveReqModel);
    /**
     * Takes the same parameters as Activity.onActivityResult, so it can be called with them
     * unchanged.
     */
    void sendBillingResult(int requestCode, int resultCode, Intent data);
    /**
     * Synchronous: returns product information for the given ids, with no callback.
     */
    List<LGProductInfoModel> getProductsInfo(List<String> productIds);
}
