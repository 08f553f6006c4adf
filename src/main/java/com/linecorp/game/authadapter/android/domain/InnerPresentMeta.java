/*
 * A present-metadata record that Gson fills and callers read or change through plain accessors. T
 * is the type of both sourceData and text, so one instance fixes how both nested objects are held,
 * for example as a Map of strings. Gson needs the full generic type to build T as anything but its
 * default.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * One present's metadata: {"contentId":"..","duplicateMinimumIntervalMinutes":0,"sourceType":"..",
 * "valid":true,"sourceData":{..},"text":{..}}; sourceData and text are JSON objects of strings.
 */
public class InnerPresentMeta<T> {
    private String contentId;
    /**
     * The boxed fields stay null when the reply omits them, so a missing value is distinct from 0
     * or false.
     */
    private Long duplicateMinimumIntervalMinutes;
    private String sourceType;
    private Boolean valid;
    private T sourceData;
    private T text;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public Long getDuplicateMinimumIntervalMinutes() {
        return duplicateMinimumIntervalMinutes;
    }

    public void setDuplicateMinimumIntervalMinutes(Long duplicateMinimumIntervalMinutes) {
        this.duplicateMinimumIntervalMinutes = duplicateMinimumIntervalMinutes;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public T getSourceData() {
        return sourceData;
    }

    public void setSourceData(T sourceData) {
        this.sourceData = sourceData;
    }

    public T getText() {
        return text;
    }

    public void setText(T text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // sourceData and text print through T's own toString.
        return "InnerPresentMeta{contentId=" + contentId + ", duplicateMinimumIntervalMinutes="
                + duplicateMinimumIntervalMinutes + ", sourceType=" + sourceType + ", valid=" + valid
                + ", sourceData=" + sourceData + ", text=" + text + "}";
    }
}
