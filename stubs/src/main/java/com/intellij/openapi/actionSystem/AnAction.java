// Stand-in for the host: AnAction, a command the user can invoke (menu item, toolbar button, shortcut).
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation myTemplatePresentation = new Presentation();
  private ShortcutSet myShortcutSet = () -> new Shortcut[0];

  protected AnAction() {
  }

  protected AnAction(@Nls @Nullable String text) {
    myTemplatePresentation.setText(text);
  }

  protected AnAction(@Nls @Nullable String text, @Nls @Nullable String description, @Nullable Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  protected AnAction(@NotNull Supplier<@Nls String> text) {
    // Reads the supplier once here; the host's AnAction keeps the supplier and asks it again
    // whenever the text is read.
    myTemplatePresentation.setText(text.get());
  }

  protected AnAction(@NotNull Supplier<@Nls String> text, @NotNull Supplier<@Nls String> description, @Nullable Icon icon) {
    this(text.get(), description.get(), icon);
  }

  public final @NotNull Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  public final @NotNull ShortcutSet getShortcutSet() {
    return myShortcutSet;
  }

  public void update(@NotNull AnActionEvent e) {
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e);
}
