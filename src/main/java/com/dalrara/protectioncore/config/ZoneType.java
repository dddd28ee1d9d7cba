package com.dalrara.protectioncore.config;

import com.dalrara.protectioncore.DalraRaProtectionCore;

import java.util.Locale;

public enum ZoneType {
    SPAWN,
    REBEL_CLAIM,
    EVENT_ZONE;

    /**
     * A missing or unknown type falls back to REBEL_CLAIM, the type a zone gets when none is given,
     * so a typo in the config never drops the zone.
     */
    public static ZoneType parse(String type, String zoneName) {
        if (type == null || type.isBlank()) {
            return REBEL_CLAIM;
        }
        try {
            return valueOf(type.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            DalraRaProtectionCore.LOGGER.warn("{} Unknown type '{}' for zone {}; using REBEL_CLAIM.", "[DalraRa Protection Core]", type, zoneName);
            return REBEL_CLAIM;
        }
    }
}
