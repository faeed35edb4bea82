// Stand-in for the host: DoNotAskOption, the "do not ask again" check box of a question dialog.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface DoNotAskOption {
  boolean isToBeShown();

  void setToBeShown(boolean toBeShown, int exitCode);

  boolean canBeHidden();

  boolean shouldSaveOptionsOnCancel();

  @Nls @NotNull String getDoNotShowMessage();

  abstract class Adapter implements DoNotAskOption {
    /** Called with the check box's state when the dialog closes. */
    public abstract void rememberChoice(boolean isSelected, int exitCode);

    @Override
    public boolean isToBeShown() {
      return true;
    }

    @Override
    public void setToBeShown(boolean toBeShown, int exitCode) {
      rememberChoice(!toBeShown, exitCode);
    }

    @Override
    public boolean canBeHidden() {
      return true;
    }

    @Override
    public boolean shouldSaveOptionsOnCancel() {
      return false;
    }

    @Override
    public @NotNull String getDoNotShowMessage() {
      return "Do not ask again";
    }
  }
}
