/* Stand-in for the notice (LAN) library's request option: the notification types wanted. */
package jp.naver.common.android.notice.model;

import java.util.EnumSet;
import java.util.Set;

import jp.naver.common.android.notice.notification.model.NotificationType;

public class NoticeOption {
    private final Set<NotificationType> showingTypes = EnumSet.noneOf(NotificationType.class);

    public void addShowingType(NotificationType type) {
        showingTypes.add(type);
    }

    /** The types added; empty means every type. */
    public Set<NotificationType> getShowingTypes() {
        return showingTypes;
    }
}
