package com.linecorp.game.present.android.domain;

/**
 * The metadata of one present content. T is the form of sourceData and text: the raw
 * JsonElement as received, or the Map<String, String> LGCore makes of it.
 */
public class PresentMeta<T> {
    private String contentId;
    private String sourceType;
    private Long duplicateMinimumIntervalMinutes;
    private Boolean valid;
    private T sourceData;
    private T text;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Long getDuplicateMinimumIntervalMinutes() {
        return duplicateMinimumIntervalMinutes;
    }

    public void setDuplicateMinimumIntervalMinutes(Long duplicateMinimumIntervalMinutes) {
        this.duplicateMinimumIntervalMinutes = duplicateMinimumIntervalMinutes;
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
        return "PresentMeta{contentId=" + contentId + ", sourceType=" + sourceType
                + ", duplicateMinimumIntervalMinutes=" + duplicateMinimumIntervalMinutes + ", valid=" + valid
                + ", sourceData=" + sourceData + ", text=" + text + "}";
    }
}
