// Stand-in for the host: the dialog that picks the callers a signature change is propagated to.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class CallerChooserBase<M extends PsiElement> extends DialogWrapper {
  protected final M myMethod;
  private final Consumer<? super Set<M>> myCallback;

  protected CallerChooserBase(@NotNull M method, @NotNull Project project, @NotNull String title, @NotNull Consumer<? super Set<M>> callback) {
    super(project, true);
    myMethod = method;
    myCallback = callback;
    setTitle(title);
  }
}
