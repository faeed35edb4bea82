package com.selradex.refactor.introduce;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.introduce.IntroduceTarget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "function" choice of extract method or function: the code goes into a plain function, which
 * has no place in the code to point at.
 */
public final class GoFunctionIntroduceTarget implements IntroduceTarget {
  public static final GoFunctionIntroduceTarget INSTANCE = new GoFunctionIntroduceTarget();

  private GoFunctionIntroduceTarget() {
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return TextRange.EMPTY_RANGE;
  }

  @Nullable
  @Override
  public PsiElement getPlace() {
    return null;
  }

  @NotNull
  @Override
  public String render() {
    return GoBundle.message("go.refactoring.introduce.function.renderer");
  }

  @Override
  public boolean isValid() {
    return true;
  }
}
