/*
 * Backs a template variable with a fixed list of names. The first name fills the field at once.
 * The whole list becomes the lookup popup only when there is a choice to make, and subclasses can
 * restyle the popup entries through createLookupElement.
 */
package com.selradex.refactor.template;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupFocusDegree;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A template variable whose value is the first of the given names, with all of them offered as
 * choices (when there is more than one).
 */
public class GoLookupExpression extends Expression {
  private final List<String> myNames;
  private final LookupFocusDegree myFocusDegree;

  public GoLookupExpression(@NotNull Collection<String> names, @NotNull LookupFocusDegree focusDegree) {
    // The names are copied into a list of its own, so the order given is kept and later changes to
    // the caller's collection do not reach it.
    myNames = new ArrayList<>(names);
    myFocusDegree = focusDegree;
  }

  @Nullable
  @Override
  public Result calculateResult(ExpressionContext context) {
    // An empty list gives no result, which leaves the field without a value.
    String first = ContainerUtil.getFirstItem(myNames);
    return first != null ? new TextResult(first) : null;
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(ExpressionContext context) {
    // With one name there is nothing to choose, so there is no popup; with the names a and b, the
    // field gets a and the popup lists a, then b.
    if (myNames.size() < 2) return null;
    LookupElement[] result = new LookupElement[myNames.size()];
    for (int i = 0; i < myNames.size(); i++) {
      result[i] = createLookupElement(myNames.get(i));
    }
    return result;
  }

  @NotNull
  protected LookupElement createLookupElement(@NotNull String name) {
    return LookupElementBuilder.create(name);
  }

  @NotNull
  @Override
  public LookupFocusDegree getLookupFocusDegree() {
    return myFocusDegree;
  }
}
