/* Stand-in for the notice (LAN) library's request error, with its kind. */
package jp.naver.common.android.notice.model;

public class NoticeException extends Exception {
    public enum Type {
        NETWORK_ERROR, SERVER_ERROR, NOT_FOUND
    }

    private final Type type;

    public NoticeException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NoticeException(" + type + "): " + getMessage();
    }
}
