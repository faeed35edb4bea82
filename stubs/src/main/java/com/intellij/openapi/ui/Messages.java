// Stand-in for the host: Messages, message and question dialogs (the stand-in host shows none: each is answered "no").
package com.intellij.openapi.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.UIManager;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Messages {
  private static final Logger LOG = Logger.getInstance(Messages.class);

  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  public static @NotNull String getOkButton() {
    return "OK";
  }

  public static @NotNull String getCancelButton() {
    return "Cancel";
  }

  public static @Nullable Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static @Nullable Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  /** The error goes to the log, as there is no screen to show it on. */
  public static void showErrorDialog(@Nullable Project project, @Nls String message, @Nls @NotNull String title) {
    LOG.warn(title + ": " + message);
  }

  public static void showErrorDialog(@Nullable Component component, @Nls String message, @Nls @NotNull String title) {
    LOG.warn(title + ": " + message);
  }

  public static int showYesNoDialog(@Nullable Project project, @Nls String message, @Nls @NotNull String title,
                                    @Nullable Icon icon) {
    return NO;
  }

  public static int showYesNoDialog(@Nullable Project project, @Nls String message, @Nls @NotNull String title,
                                    @Nls @NotNull String yesText, @Nls @NotNull String noText, @Nullable Icon icon) {
    return NO;
  }

  public static int showOkCancelDialog(@Nls String message, @Nls @NotNull String title, @Nls @NotNull String okText,
                                       @Nls @NotNull String cancelText, @Nullable Icon icon,
                                       @Nullable com.intellij.openapi.ui.DoNotAskOption doNotAskOption) {
    return CANCEL;
  }

  public static @Nullable String showInputDialog(@NotNull Component parent, @Nls String message, @Nls String title,
                                                 @Nullable Icon icon, @Nullable String initialValue,
                                                 @Nullable InputValidator validator) {
    return null;
  }
}
