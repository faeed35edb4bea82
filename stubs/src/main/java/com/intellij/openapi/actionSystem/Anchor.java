// Stand-in for the host: Anchor, the place of an action relative to another in a group.
package com.intellij.openapi.actionSystem;

public enum Anchor {
  FIRST, LAST, BEFORE, AFTER
}
