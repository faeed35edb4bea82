// Stand-in for the host: the platform ExternalSystemSettingsFilesReloadContext.
package com.intellij.openapi.externalSystem.autoimport;

public interface ExternalSystemSettingsFilesReloadContext {
}
