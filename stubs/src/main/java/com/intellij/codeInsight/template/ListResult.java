// Stand-in for the host: a template value made of several values.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ListResult implements Result {
  private final List<Result> myComponents;

  public ListResult(@NotNull List<Result> components) {
    myComponents = components;
  }

  public @NotNull List<Result> getComponents() {
    return myComponents;
  }

  @Override
  public boolean equalsToText(String text, PsiElement context) {
    return false;
  }

  @Override
  public String toString() {
    return myComponents.toString();
  }
}
