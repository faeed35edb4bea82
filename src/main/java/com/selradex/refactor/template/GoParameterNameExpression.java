package com.selradex.refactor.template;

import com.intellij.codeInsight.lookup.LookupFocusDegree;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The name of a parameter in a generated signature: the first suggested name, the others offered.
 */
public class GoParameterNameExpression extends GoLookupExpression {
  public GoParameterNameExpression(@NotNull Collection<String> suggestedNames) {
    super(suggestedNames, LookupFocusDegree.UNFOCUSED);
  }
}
