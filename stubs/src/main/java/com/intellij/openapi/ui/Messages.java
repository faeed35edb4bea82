// Stand-in for the host: Messages, message and question dialogs: Swing's option panes with a screen; without one none is shown and each is answered "no".
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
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

  public static void showErrorDialog(@Nullable Project project, @Nls String message, @Nls @NotNull String title) {
    showErrorDialog((Component)null, message, title);
  }

  /** Without a screen the error goes to the log. */
  public static void showErrorDialog(@Nullable Component component, @Nls String message, @Nls @NotNull String title) {
    if (GraphicsEnvironment.isHeadless()) LOG.warn(title + ": " + message);
    else JOptionPane.showMessageDialog(component, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static int showYesNoDialog(@Nullable Project project, @Nls String message, @Nls @NotNull String title,
                                    @Nullable Icon icon) {
    return showYesNoDialog(project, message, title, "Yes", "No", icon);
  }

  public static int showYesNoDialog(@Nullable Project project, @Nls String message, @Nls @NotNull String title,
                                    @Nls @NotNull String yesText, @Nls @NotNull String noText, @Nullable Icon icon) {
    return ask(message, title, yesText, noText, NO, icon, null);
  }

  public static int showOkCancelDialog(@Nls String message, @Nls @NotNull String title, @Nls @NotNull String okText,
                                       @Nls @NotNull String cancelText, @Nullable Icon icon,
                                       @Nullable com.intellij.openapi.ui.DoNotAskOption doNotAskOption) {
    return ask(message, title, okText, cancelText, CANCEL, icon, doNotAskOption);
  }

  /**
   * Asks with two buttons: the first answers 0, the second or closing {@code otherAnswer}, as does having no screen
   * (then nothing is remembered). A "do not ask again" box is remembered after the first answer, after another one
   * only if the option saves on cancel.
   */
  static int ask(@Nls String message, @Nls String title, @Nls String first, @Nls String second, int otherAnswer,
                 @Nullable Icon icon, @Nullable com.intellij.openapi.ui.DoNotAskOption doNotAskOption) {
    if (GraphicsEnvironment.isHeadless()) return otherAnswer;
    JCheckBox doNotAsk = new JCheckBox("Do not ask again");
    Object shown = doNotAskOption == null ? message : new Object[]{message, doNotAsk};
    String[] buttons = {first, second};
    int answer = JOptionPane.showOptionDialog(null, shown, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, icon,
                                              buttons, first) == 0 ? 0 : otherAnswer;
    if (doNotAskOption instanceof com.intellij.openapi.ui.DoNotAskOption.Adapter adapter &&
        (answer == 0 || doNotAskOption.shouldSaveOptionsOnCancel())) {
      adapter.rememberChoice(doNotAsk.isSelected(), answer);
    }
    return answer;
  }

  /** Asks again while the validator refuses the text; null when cancelled or without a screen. */
  public static @Nullable String showInputDialog(@NotNull Component parent, @Nls String message, @Nls String title,
                                                 @Nullable Icon icon, @Nullable String initialValue,
                                                 @Nullable InputValidator validator) {
    if (GraphicsEnvironment.isHeadless()) return null;
    String value = initialValue;
    do {
      value = (String)JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, value);
    }
    while (value != null && validator != null && !(validator.checkInput(value) && validator.canClose(value)));
    return value;
  }
}
