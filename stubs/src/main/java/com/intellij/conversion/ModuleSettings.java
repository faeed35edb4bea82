// Stand-in for the host: the platform ModuleSettings.
package com.intellij.conversion;

public interface ModuleSettings extends ComponentManagerSettings {
}
