// Stand-in for the host: MessageDialogBuilder, builds a question dialog (asked through Messages; never answered "yes" without a screen).
package com.intellij.openapi.ui;

import javax.swing.Icon;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
  protected final String myTitle;
  protected final String myMessage;
  protected Icon myIcon;
  protected com.intellij.openapi.ui.DoNotAskOption myDoNotAskOption;

  protected MessageDialogBuilder(@Nls @NotNull String title, @Nls @NotNull String message) {
    myTitle = title;
    myMessage = message;
  }

  public static @NotNull YesNo yesNo(@Nls @NotNull String title, @Nls @NotNull String message) {
    return new YesNo(title, message);
  }

  protected abstract @NotNull T getThis();

  public @NotNull T icon(@Nullable Icon icon) {
    myIcon = icon;
    return getThis();
  }

  public @NotNull T doNotAsk(@Nullable com.intellij.openapi.ui.DoNotAskOption doNotAskOption) {
    myDoNotAskOption = doNotAskOption;
    return getThis();
  }

  public static final class YesNo extends MessageDialogBuilder<YesNo> {
    private YesNo(@NotNull String title, @NotNull String message) {
      super(title, message);
    }

    @Override
    protected @NotNull YesNo getThis() {
      return this;
    }

    /** The question needs a screen to be answered; without one the answer is "no". */
    public boolean ask(@Nullable Project project) {
      return Messages.ask(myMessage, myTitle, "Yes", "No", Messages.NO, myIcon, myDoNotAskOption) == Messages.YES;
    }
  }
}
