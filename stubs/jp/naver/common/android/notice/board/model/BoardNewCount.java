/* Stand-in for the notice (LAN) library's count of new board documents. */
package jp.naver.common.android.notice.board.model;

public class BoardNewCount {
    private final long newCount;

    public BoardNewCount(long newCount) {
        this.newCount = newCount;
    }

    public long getNewCount() {
        return newCount;
    }

    @Override
    public String toString() {
        return "BoardNewCount{newCount=" + newCount + "}";
    }
}
