package com.linecorp.game.ranking.android.constant;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Ranking API paths and codes. Server builds each URL as serverUrl + "/" + path, so the paths
 * carry no leading slash.
 */
public class RankingConstants {

    /** In milliseconds; Server applies it at construction, and setServerInfo later replaces it. */
    public static final long DEFAULT_SERVER_TIMEOUT = 10 * 1000;

    /** Reported through the listener when a request lacks its headers or body. */
    public static final Long ERROR_INVALID_PARAMETER = 131088L;

    /** Reported when a 200 answer has no body, or a body that is not the status/data form. */
    public static final Long ERROR_RECEIVED_EMPTY_DATA = 131089L;

    /** The merge API (AuthAdapterConstants.apiPath) reads the ranking under the same paths. */
    public static final Map<String, String> apiPath = ImmutableMap.of(
            "getRankingMetaInfo", "Ranking/rankingv2/getMetaInfo",
            "getScore", "Ranking/rankingv2/getScore",
            "setScore", "Ranking/rankingv2/setScore",
            "getSortedScoresData", "Ranking/rankingv2/getScores",
            "getPrevSortedScoresData", "Ranking/rankingv2/getPrevScores");
}
