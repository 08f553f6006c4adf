/* Stand-in for the notice (LAN) library's request result: data on success, an error otherwise. */
package jp.naver.common.android.notice.model;

public class NoticeCallbackResult<T> {
    private final T data;
    private final NoticeException error;

    private NoticeCallbackResult(T data, NoticeException error) {
        this.data = data;
        this.error = error;
    }

    public static <T> NoticeCallbackResult<T> success(T data) {
        return new NoticeCallbackResult<T>(data, null);
    }

    public static <T> NoticeCallbackResult<T> failure(NoticeException error) {
        return new NoticeCallbackResult<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public NoticeException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "NoticeCallbackResult{success=" + isSuccess() + ", data=" + data + ", error=" + error + "}";
    }
}
