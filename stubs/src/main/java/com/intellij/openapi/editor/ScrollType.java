// Stand-in for the host: ScrollType, how an editor scrolls to show a place.
package com.intellij.openapi.editor;

public enum ScrollType {
  RELATIVE, CENTER, MAKE_VISIBLE, CENTER_UP, CENTER_DOWN
}
