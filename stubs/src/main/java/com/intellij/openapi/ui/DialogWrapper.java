// Stand-in for the host: the platform DialogWrapper.
package com.intellij.openapi.ui;

public abstract class DialogWrapper {
public static final int OK_EXIT_CODE = 0;

  public interface DoNotAskOption extends com.intellij.openapi.ui.DoNotAskOption {
    abstract class Adapter extends com.intellij.openapi.ui.DoNotAskOption.Adapter implements DoNotAskOption {
    }
  }

  public enum IdeModalityType {
  }
}
