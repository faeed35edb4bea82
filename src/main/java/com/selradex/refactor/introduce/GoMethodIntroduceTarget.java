/*
 * Wraps a method receiver as a selectable introduce target and renders it as a localized label
 * containing the receiver's source text.
 */
package com.selradex.refactor.introduce;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoReceiver;
import com.intellij.refactoring.introduce.PsiIntroduceTarget;

import org.jetbrains.annotations.NotNull;

public class GoMethodIntroduceTarget extends PsiIntroduceTarget<GoReceiver> {
  public GoMethodIntroduceTarget(@NotNull GoReceiver psi) {
    super(psi);
  }

  @Override
  public @NotNull String render() {
    // getPlace can be null once the receiver element is gone, so render falls back to "<invalid>".
    GoReceiver receiver = getPlace();
    return GoBundle.message("go.refactoring.introduce.method.with.receiver.renderer", receiver != null ? receiver.getText() : "<invalid>");
  }
}
