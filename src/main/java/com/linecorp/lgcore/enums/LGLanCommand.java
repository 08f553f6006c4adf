/*
 * Numbers each notice request from 1 to 10 so a LAN result can say which call produced it;
 * LGCoreAPI's notice and board calls have matching entries.
 */
package com.linecorp.lgcore.enums;

/**
 * The notice (LAN) request a LAN result belongs to.
 */
public enum LGLanCommand {
    LGShowNotice(1),
    LGShowNoticeWithOption(2),
    LGGetNotice(3),
    LGGetNoticeWithOption(4),
    LGShowBoard(5),
    LGShowBoardWithTermId(6),
    LGGetBoardList(7),
    LGGetBoardContent(8),
    LGGetBoardNewArticleCount(9),
    LGDeleteLANInfo(10);

    private final int code;

    LGLanCommand(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
