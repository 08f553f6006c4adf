package com.linecorp.game.present.android.domain;

import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;

/**
 * The metadata of one present content, in the same form as a merge answer's (InnerPresentMeta).
 * T is the form of sourceData and text: the raw JsonElement as received, or the
 * Map<String, String> LGCore makes of it.
 */
public class PresentMeta<T> extends InnerPresentMeta<T> {
}
