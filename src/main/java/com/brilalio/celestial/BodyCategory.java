/*
 * Groups bodies into three tabs, and each constant holds the translation key of its tab label.
 */
package com.brilalio.celestial;

public enum BodyCategory {
    SOLAR_SYSTEM("gui.brilalio.tab.solar"),
    STARS("gui.brilalio.tab.stars"),
    DEEP_SPACE("gui.brilalio.tab.deep");

    public final String translationKey;

    BodyCategory(String key) {
        this.translationKey = key;
    }
}
