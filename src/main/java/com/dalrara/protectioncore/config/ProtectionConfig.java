/*
 * Root object Gson maps the zones file onto; protected_zones carries the legacy key.
 */
package com.dalrara.protectioncore.config;

import java.util.ArrayList;
import java.util.List;

public class ProtectionConfig {
    public List<ProtectedZone> zones = new ArrayList<>();
    public List<ProtectedZone> protected_zones;
}
