/* Stand-in for the notice (LAN) library's request callback. */
package jp.naver.common.android.notice;

import jp.naver.common.android.notice.model.NoticeCallbackResult;

public interface LineNoticeCallback<T> {
    void onResult(boolean success, NoticeCallbackResult<T> result);
}
