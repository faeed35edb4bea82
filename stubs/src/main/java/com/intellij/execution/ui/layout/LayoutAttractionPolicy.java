// Stand-in for the host: LayoutAttractionPolicy, how a run tab draws attention to itself.
package com.intellij.execution.ui.layout;

public abstract class LayoutAttractionPolicy {
  public static class FocusOnce extends LayoutAttractionPolicy {
    private final boolean myRequestFocus;

    public FocusOnce(boolean requestFocus) {
      myRequestFocus = requestFocus;
    }
  }
}
