// Stand-in for the host: the platform PluginsAdvertiser.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

public final class PluginsAdvertiser {
}
