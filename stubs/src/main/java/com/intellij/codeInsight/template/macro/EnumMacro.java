// Stand-in for the host: a template variable that takes one of its parameters' values, the first by default.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnumMacro extends MacroBase {
  public EnumMacro() {
    super("enum", "enum(...)");
  }

  @Override
  protected @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    return params.length == 0 ? null : params[0].calculateResult(context);
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
    List<LookupElement> items = new ArrayList<>();
    for (Expression param : params) {
      Result result = param.calculateResult(context);
      if (result != null) items.add(LookupElementBuilder.create(result.toString()));
    }
    return items.toArray(LookupElement.EMPTY_ARRAY);
  }
}
