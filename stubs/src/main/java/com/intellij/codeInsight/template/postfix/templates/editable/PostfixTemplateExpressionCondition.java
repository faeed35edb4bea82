// Stand-in for the host: a condition on the expression that an editable postfix template applies to.
package com.intellij.codeInsight.template.postfix.templates.editable;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public interface PostfixTemplateExpressionCondition<T extends PsiElement> extends Condition<T> {
  String ID_ATTR = "id";

  @NotNull String getPresentableName();

  /** Identifies the kind of condition when templates are stored. */
  @NotNull String getId();

  /** Stores the condition into the element (its id by default). */
  default void serializeTo(@NotNull Element element) {
    element.setAttribute(ID_ATTR, getId());
  }
}
