/*
 * Thin facade over the injected RankingCore: each method logs its parameters through LGEnsure,
 * then delegates to the matching core call with the game's txid. Answers adapts between the core
 * and the game's Callback. Answers.data is used where the game wants only the payload list, and
 * Answers.whole where it wants the whole ParsedResponse. The nested Module declares nothing itself
 * and relies on another module to provide RankingCore.
 */
package com.linecorp.lgcore.ext;

import com.google.common.base.Optional;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.ranking.android.core.RankingCore;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The ranking subsystem LGCore calls after a LINE login. Each call returns at once what the
 * request returned (the fresh answer, or the cached one on a timeout), or absent, and reports the
 * server's answer through its callback.
 */
public class LGRanking {

    /**
     * The full class name serves as the log tag for every logParams call below.
     */
    private static final String TAG = LGRanking.class.getName();

    private final RankingCore core;

    @Inject
    LGRanking(RankingCore core) {
        this.core = core;
    }

    public Optional<List<Score>> getMyScore(String txid, List<ReqFactor> factors, Callback<List<Score>> callback) {
        LGEnsure.logParams(TAG, "getMyScore", "txid", txid, "factors", factors);
        // Each call site builds its own empty ArrayList, sized 0, of the callback's element type
        // and hands it to Answers.data together with the callback.
        return Answers.data(core.getScore(txid, factors, Answers.data(callback, new ArrayList<Score>(0))));
    }

    public Optional<ParsedResponse<String>> setMyScore(String txid, List<ReqScoreDataWithFactorType> scores,
                                                       Callback<ParsedResponse<String>> callback) {
        LGEnsure.logParams(TAG, "setMyScore", "txid", txid, "scores", scores);
        // Unlike the getters, the core's result is returned as it is and not narrowed by
        // Answers.data, so both the return value and the callback carry the full ParsedResponse.
        return core.setScore(txid, scores, Answers.whole(callback));
    }

    public Optional<List<ScoreWithId>> getSortedScores(String txid, int factor, int start, int count,
                                                       Callback<List<ScoreWithId>> callback) {
        LGEnsure.logParams(TAG, "getSortedScores", "txid", txid, "factor", factor, "start", start, "count", count);
        // The only difference from getPrevSortedScores is the boolean passed to getSortedScores:
        // false here, true there; factor, start and count go on unchanged.
        return Answers.data(core.getSortedScores(txid, false, factor, start, count,
                Answers.data(callback, new ArrayList<ScoreWithId>(0))));
    }

    public Optional<List<ScoreWithId>> getPrevSortedScores(String txid, int factor, int start, int count,
                                                           Callback<List<ScoreWithId>> callback) {
        LGEnsure.logParams(TAG, "getPrevSortedScores", "txid", txid, "factor", factor, "start", start, "count", count);
        // Same call as getSortedScores with the flag set to true.
        return Answers.data(core.getSortedScores(txid, true, factor, start, count,
                Answers.data(callback, new ArrayList<ScoreWithId>(0))));
    }

    public Optional<List<RankingMetaInfo>> getMetadata(String txid, Callback<List<RankingMetaInfo>> callback) {
        LGEnsure.logParams(TAG, "getMetadata", "txid", txid);
        return Answers.data(core.getMetaInfo(txid, Answers.data(callback, new ArrayList<RankingMetaInfo>(0))));
    }

    /** Added with a RankingModule, which provides the core. */
    @dagger.Module(injects = LGRanking.class, complete = false, library = true)
    public static class Module {
    }
}
