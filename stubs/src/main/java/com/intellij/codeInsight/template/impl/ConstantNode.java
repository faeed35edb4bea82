// Stand-in for the host: a template expression with a fixed value and, if given, other choices.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConstantNode extends Expression {
  private final Result myValue;
  private final List<String> myLookupStrings;

  public ConstantNode(@NotNull String value) {
    this(new TextResult(value), Collections.emptyList());
  }

  public ConstantNode(@Nullable Result value) {
    this(value, Collections.emptyList());
  }

  private ConstantNode(@Nullable Result value, @NotNull List<String> lookupStrings) {
    myValue = value;
    myLookupStrings = lookupStrings;
  }

  /** This value, with the given choices offered besides it. */
  public @NotNull ConstantNode withLookupStrings(@NotNull Collection<String> lookupStrings) {
    return new ConstantNode(myValue, new ArrayList<>(lookupStrings));
  }

  @Override
  public @Nullable Result calculateResult(ExpressionContext context) {
    return myValue;
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(ExpressionContext context) {
    List<LookupElement> items = new ArrayList<>();
    // In this stub the node's own value is listed first, ahead of the given strings; the
    // platform's ConstantNode lists only the given strings.
    if (!myLookupStrings.isEmpty() && myValue != null) items.add(LookupElementBuilder.create(myValue.toString()));
    for (String s : myLookupStrings) items.add(LookupElementBuilder.create(s));
    return items.toArray(LookupElement.EMPTY_ARRAY);
  }
}
