/*
 * Supplies the names declared in the struct field declaration that contains the template position,
 * for use in struct tag templates. The template's value is the first of those names, and the
 * lookup list offers all of them. Both read one ordered set that fieldNames builds from the
 * enclosing field declaration, and that set is empty when the position is outside such a
 * declaration.
 */
package com.selradex.editor.template;

import com.selradex.psi.GoFieldDeclaration;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFieldNameMacro extends Macro {
  @Override
  public String getName() {
    return "fieldName";
  }

  @Nullable
  @Override
  public Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    // Example: for the field line `X, Y int` the set is {X, Y}, so the result is "X". An empty set
    // gives null here, which yields no result.
    String name = ContainerUtil.getFirstItem(fieldNames(context));
    return StringUtil.isNotEmpty(name) ? new TextResult(name) : null;
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
    return ContainerUtil.map2Array(fieldNames(context), LookupElement.class, name -> LookupElementBuilder.create(name));
  }

  @Override
  public boolean isAcceptableInContext(TemplateContextType context) {
    // The macro is offered only in the tag and tag-literal template contexts.
    return context instanceof GoLiveTemplateContextType.Tag || context instanceof GoLiveTemplateContextType.TagLiteral;
  }

  private static Set<String> fieldNames(ExpressionContext context) {
    // A null context, or a position outside any field declaration, ends in an empty set.
    PsiElement psiElement = context != null ? context.getPsiElementAtStartOffset() : null;
    // The non-strict lookup also matches when the start element is the field declaration itself.
    GoFieldDeclaration fieldDeclaration = PsiTreeUtil.getNonStrictParentOfType(psiElement, GoFieldDeclaration.class);
    if (fieldDeclaration == null) return Collections.emptySet();
    // A linked set keeps declaration order and drops a name that appears twice.
    return ContainerUtil.map2LinkedSet(fieldDeclaration.getFieldDefinitionList(), field -> field.getName());
  }
}
