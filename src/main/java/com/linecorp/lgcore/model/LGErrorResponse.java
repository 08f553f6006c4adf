/*
 * Builds the error object handed back to the game. create sets both fields on a fresh instance,
 * and toString gives the object as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

/**
 * The error object sent to the game. Its JSON is {"code":int,"message":String}; readers such as
 * LGCoreLoginStateManager take the int "code" from it.
 */
public class LGErrorResponse {

    private int code;
    private String message;

    private LGErrorResponse() {
    }

    public static LGErrorResponse create(int code, String message) {
        LGErrorResponse res = new LGErrorResponse();
        res.code = code;
        res.message = message;
        return res;
    }

    @Override
    public String toString() {
        // Gson reads the private fields by reflection, so the class needs no getters for its JSON.
        // A null message is left out of the output.
        return new Gson().toJson(this);
    }
}
