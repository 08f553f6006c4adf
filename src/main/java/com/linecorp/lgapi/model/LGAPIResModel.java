/*
 * Collects a command's result code and its optional data and error objects. Each org.json object
 * is converted into a Gson tree when it is set.
 */
package com.linecorp.lgapi.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * The answer of a command, serialized with Gson as {"result":int,"data":{...},"error":{...}}.
 * data and error are kept as Gson trees parsed from the JSONObjects, so they appear as plain
 * JSON objects; a null JSONObject leaves the member out.
 */
public class LGAPIResModel {

    private int result;
    private JsonElement data;
    private JsonElement error;

    public LGAPIResModel() {
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setData(JSONObject data) {
        this.data = toTree(data);
    }

    public void setError(JSONObject error) {
        this.error = toTree(error);
    }

    private static JsonElement toTree(JSONObject json) {
        // Parses the JSONObject's text, so {"a":1} becomes a JsonObject with one member a. A null
        // gives null, which also clears a value set by an earlier call.
        return json == null ? null : JsonParser.parseString(json.toString());
    }
}
