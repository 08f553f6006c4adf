/*
 * Carries a message request, built either by create or by Gson through typeToken. The accessors
 * return the stored list and maps as they are, and toString writes all six fields as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * A LINE message to send: receivers, template id and the template's text parameters.
 */
public class LGSendMessageModel {

    private List<String> userIds;
    private String templateId;
    /**
     * Each of the four maps holds text parameters by name. Any of them may be null, and Gson
     * leaves a null map out of the JSON.
     */
    private Map<String, String> msg;
    private Map<String, String> subMsg;
    private Map<String, String> altMsg;
    private Map<String, String> linkMsg;

    private LGSendMessageModel() {
    }

    /**
     * No argument is checked, and the list and maps are stored as references. A null userIds or a
     * null map passes straight through to the accessors.
     */
    public static LGSendMessageModel create(List<String> userIds, String templateId,
                                            Map<String, String> msg, Map<String, String> subMsg,
                                            Map<String, String> altMsg, Map<String, String> linkMsg) {
        LGSendMessageModel m = new LGSendMessageModel();
        m.userIds = userIds;
        m.templateId = templateId;
        m.msg = msg;
        m.subMsg = subMsg;
        m.altMsg = altMsg;
        m.linkMsg = linkMsg;
        return m;
    }

    public static Type typeToken() {
        return LGSendMessageModel.class;
    }

    public List<String> userIds() { return userIds; }

    public String templateId() { return templateId; }

    public Map<String, String> msg() { return msg; }

    public Map<String, String> subMsg() { return subMsg; }

    public Map<String, String> altMsg() { return altMsg; }

    public Map<String, String> linkMsg() { return linkMsg; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
