/* Stand-in for the zbar QR scanner (a camera device, not here); see QrManager. */
package cn.bertsir.zbar;

import java.util.HashMap;
import java.util.Map;

/** The scanner settings, by the name of their setter less "set". */
public class QrConfig {
    private final Map<String, Object> settings = new HashMap<>();

    /**
     * A setting never set gives null here, while the library's QrConfig gives each setting its own
     * field with a default value, read through a getter of its own rather than by name.
     */
    public Object get(String name) {
        return settings.get(name);
    }

    public static class Builder {
        private final QrConfig config = new QrConfig();

        private Builder set(String name, Object value) {
            config.settings.put(name, value);
            return this;
        }

        public QrConfig create() {
            return config;
        }

        public Builder setDesText(String value) {
            return set("DesText", value);
        }

        public Builder setShowDes(boolean value) {
            return set("ShowDes", value);
        }

        public Builder setShowLight(boolean value) {
            return set("ShowLight", value);
        }

        public Builder setShowTitle(boolean value) {
            return set("ShowTitle", value);
        }

        public Builder setShowAlbum(boolean value) {
            return set("ShowAlbum", value);
        }

        public Builder setCornerColor(int value) {
            return set("CornerColor", value);
        }

        public Builder setLineColor(int value) {
            return set("LineColor", value);
        }

        public Builder setLineSpeed(int value) {
            return set("LineSpeed", value);
        }

        public Builder setScanType(int value) {
            return set("ScanType", value);
        }

        public Builder setScanViewType(int value) {
            return set("ScanViewType", value);
        }

        public Builder setCustombarcodeformat(int value) {
            return set("Custombarcodeformat", value);
        }

        public Builder setPlaySound(boolean value) {
            return set("PlaySound", value);
        }

        public Builder setNeedCrop(boolean value) {
            return set("NeedCrop", value);
        }

        public Builder setIsOnlyCenter(boolean value) {
            return set("IsOnlyCenter", value);
        }

        public Builder setTitleText(String value) {
            return set("TitleText", value);
        }

        public Builder setTitleBackgroudColor(int value) {
            return set("TitleBackgroudColor", value);
        }

        public Builder setTitleTextColor(int value) {
            return set("TitleTextColor", value);
        }

        public Builder setShowZoom(boolean value) {
            return set("ShowZoom", value);
        }

        public Builder setAutoZoom(boolean value) {
            return set("AutoZoom", value);
        }

        public Builder setFingerZoom(boolean value) {
            return set("FingerZoom", value);
        }

        public Builder setScreenOrientation(int value) {
            return set("ScreenOrientation", value);
        }

        public Builder setDoubleEngine(boolean value) {
            return set("DoubleEngine", value);
        }

        public Builder setOpenAlbumText(String value) {
            return set("OpenAlbumText", value);
        }

        public Builder setLooperScan(boolean value) {
            return set("LooperScan", value);
        }

        public Builder setLooperWaitTime(int value) {
            return set("LooperWaitTime", value);
        }

        public Builder setScanLineStyle(int value) {
            return set("ScanLineStyle", value);
        }

        public Builder setAutoLight(boolean value) {
            return set("AutoLight", value);
        }

        public Builder setShowVibrator(boolean value) {
            return set("ShowVibrator", value);
        }
    }
}
