// Stand-in for the host: how strongly a shown completion list takes the keyboard.
package com.intellij.codeInsight.lookup;

public enum LookupFocusDegree {
  FOCUSED,
  SEMI_FOCUSED,
  UNFOCUSED
}
