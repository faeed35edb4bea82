// Stand-in for the host: the platform ComponentManagerSettings.
package com.intellij.conversion;

public interface ComponentManagerSettings {
}
