// Stand-in for the host: DumbAwareAction, an action that may run while indexes are built.
package com.intellij.openapi.project;

import java.util.function.Supplier;

import javax.swing.Icon;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() {
  }

  protected DumbAwareAction(@Nls @Nullable String text) {
    super(text);
  }

  protected DumbAwareAction(@NotNull Supplier<@Nls String> text) {
    super(text);
  }

  protected DumbAwareAction(@NotNull Supplier<@Nls String> text, @NotNull Supplier<@Nls String> description,
                            @Nullable Icon icon) {
    super(text, description, icon);
  }
}
