// Stand-in for the host: the platform ExternalSystemProjectTrackerSettings.
package com.intellij.openapi.externalSystem.autoimport;

public interface ExternalSystemProjectTrackerSettings {
enum AutoReloadType {
  }
}
