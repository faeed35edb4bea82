// Stand-in for the host: DoNotAskOption, the "do not ask again" check box of a question dialog.
package com.intellij.openapi.ui;

public interface DoNotAskOption {
  boolean shouldSaveOptionsOnCancel();

  abstract class Adapter implements DoNotAskOption {
    /** Called with the check box's state when the dialog closes. */
    public abstract void rememberChoice(boolean isSelected, int exitCode);

    @Override
    public boolean shouldSaveOptionsOnCancel() {
      return false;
    }
  }
}
