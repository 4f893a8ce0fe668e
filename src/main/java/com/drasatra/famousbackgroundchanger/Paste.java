package com.drasatra.famousbackgroundchanger;

/**
 * A saved cut: its file path and when it was last modified.
 */
public class Paste {
    private String url;
    private long modifiedDate;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
