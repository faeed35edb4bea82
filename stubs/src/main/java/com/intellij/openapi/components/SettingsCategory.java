// Stand-in for the host: SettingsCategory, the group a component's settings belong to.
package com.intellij.openapi.components;

public enum SettingsCategory {
  CODE, TOOLS, OTHER
}
