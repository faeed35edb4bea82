// Stand-in for the host: AnActionButton, an action shown as a button of a toolbar decorator.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public abstract class AnActionButton extends AnAction {
  protected AnActionButton(@Nullable String text, @Nullable Icon icon) {
    super(text, null, icon);
  }
}
