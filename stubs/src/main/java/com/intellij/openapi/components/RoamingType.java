// Stand-in for the host: RoamingType, whether stored settings are shared between machines.
package com.intellij.openapi.components;

public enum RoamingType {
  DEFAULT, DISABLED
}
