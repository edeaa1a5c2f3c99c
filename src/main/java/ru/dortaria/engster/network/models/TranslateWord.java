/*
 * Carries the translate reply: Gson fills direction, image, sound and translations, skips the two
 * transient fields, and the setters let callers fill or overwrite values after parsing.
 */
package ru.dortaria.engster.network.models;

import java.util.List;

/**
 * Reply of translate. direction reads "<from>2<to>", e.g. "en2ru". The origin word and the report
 * flag are set locally by TranslateWordRequest.
 */
public class TranslateWord extends BaseModel {

    private String direction;
    private String image;
    private String sound;
    /**
     * May be null or empty when nothing was found; ClipboardMonitorService checks for both before
     * it shows anything.
     */
    private List<String> translations;
    /**
     * transient keeps Gson from reading or writing these two fields, so they hold only what the
     * app sets.
     */
    private transient String originWord;
    private transient boolean reportBadTranslations;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getImage() {
        return image;
    }

    public String getSound() {
        return sound;
    }

    public List<String> getTranslations() {
        return translations;
    }

    public String getOriginWord() {
        return originWord;
    }

    public void setOriginWord(String originWord) {
        this.originWord = originWord;
    }

    public boolean isReportBadTranslations() {
        return reportBadTranslations;
    }

    public void setReportBadTranslations(boolean reportBadTranslations) {
        this.reportBadTranslations = reportBadTranslations;
    }
}
