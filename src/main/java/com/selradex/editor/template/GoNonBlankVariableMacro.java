/*
 * Implements `nonBlankVariable(commaSeparatedList)`: it evaluates the first argument, splits it on
 * commas, trims each item and returns the first item that is not the blank identifier `_`, so `_,
 * err` yields `err`.
 */
package com.selradex.editor.template;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.macro.MacroBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoNonBlankVariableMacro extends MacroBase {
  public GoNonBlankVariableMacro() {
    super("nonBlankVariable", "nonBlankVariable(commaSeparatedList)");
  }

  @Nullable
  @Override
  protected Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    Expression param = ArrayUtil.getFirstElement(params);
    Result paramResult = param != null ? param.calculateResult(context) : null;
    String text = paramResult != null ? paramResult.toString() : null;
    // With no argument, or an argument that evaluates to nothing, there is no result.
    if (text == null) {
      return null;
    }

    List<String> list = ContainerUtil.map(StringUtil.split(text, ","), StringUtil::trim);
    // If every item is `_`, as in `_, _`, the result is the empty string.
    return new TextResult(StringUtil.notNullize(ContainerUtil.find(list, (String item) -> !"_".equals(item))));
  }
}
