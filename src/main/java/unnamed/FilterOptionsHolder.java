/*
 * Keeps the four adjust values of a photo in one mutable object with public fields and setters.
 * isChanged compares each field with its neutral default, so a caller can skip adjusting when
 * nothing has moved.
 */
package unnamed;

/**
 * Holder of the adjust values of a photo.
 */
public class FilterOptionsHolder {

    /**
     * Brightness 0..300 (150 neutral), contrast and saturation 0..200 (100 neutral), warmth
     * (hue) 0..360 (180 neutral).
     */
    public static class AdjustParams {
        public int brightness = 150;
        public int contrast = 100;
        public int saturation = 100;
        public int hue = 180;

        public AdjustParams() {
        }

        /**
         * The fourth argument goes into hue, the same field that setWarmth writes.
         */
        public AdjustParams(int brightness, int contrast, int saturation, int warmth) {
            this.brightness = brightness;
            this.contrast = contrast;
            this.saturation = saturation;
            this.hue = warmth;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public void setContrast(int contrast) {
            this.contrast = contrast;
        }

        public void setSaturation(int saturation) {
            this.saturation = saturation;
        }

        public void setWarmth(int warmth) {
            this.hue = warmth;
        }

        /**
         * Any one field off its default is enough: brightness 151 with the other three neutral
         * returns true.
         */
        public boolean isChanged() {
            return brightness != 150 || contrast != 100 || saturation != 100 || hue != 180;
        }
    }
}
