/*
 * Gson fills the private fields by reflection from the update JSON, with one nested MarketBean per
 * market entry. The class only carries the data. Keys absent from the JSON leave Java defaults:
 * null strings and list, false flags and a compulsoryType of 0.
 */
package com.velsania.wikibit.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The update JSON that Dart passes, read with Gson: the release and one entry per market.
 */
public class AppUpdataEntity {
    private String version;
    private String releaseNote;
    private String download;
    private String forceurl;
    private boolean compulsoryisenable;
    private int compulsoryType;
    private boolean enable;
    /**
     * This is null, not an empty list, when the JSON has no market key.
     */
    private List<MarketBean> market;

    public String getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getDownload() {
        return download;
    }

    /**
     * Only download, forceurl, compulsoryisenable and enable have setters, so only these can be
     * changed after parsing.
     */
    public void setDownload(String download) {
        this.download = download;
    }

    public String getForceurl() {
        return forceurl;
    }

    public void setForceurl(String forceurl) {
        this.forceurl = forceurl;
    }

    public boolean isCompulsoryisenable() {
        return compulsoryisenable;
    }

    public void setCompulsoryisenable(boolean compulsoryisenable) {
        this.compulsoryisenable = compulsoryisenable;
    }

    public int getCompulsoryType() {
        return compulsoryType;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<MarketBean> getMarket() {
        return market;
    }

    public static class MarketBean {
        private String channel;
        /**
         * package is a Java keyword, so this annotation maps the JSON key package onto packageX,
         * for reading and for writing.
         */
        @SerializedName("package")
        private String packageX;
        private String version;
        private String build;
        private String minversion;
        private String download;
        private String forceurl;
        private boolean compulsoryisenable;
        private boolean enable;

        public String getChannel() {
            return channel;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getVersion() {
            return version;
        }

        public String getBuild() {
            return build;
        }

        public String getMinversion() {
            return minversion;
        }

        public String getDownload() {
            return download;
        }

        public String getForceurl() {
            return forceurl;
        }

        public boolean getCompulsoryisenable() {
            return compulsoryisenable;
        }

        public boolean getEnable() {
            return enable;
        }
    }
}
