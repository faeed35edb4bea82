/*
 * Presents a field name as a Go expression, answering every query from whatever the field name
 * resolves to at call time. The type comes from a GoTypeOwner target, the value from a
 * GoVarOrConstDefinition target, and constness from a GoConstDefinition target. Text, range and
 * containing file are the field name's own, so the expression occupies the field name's position
 * in the file. The type lookup that takes no context is cached; all other queries resolve again on
 * each call.
 */
package com.selradex.psi.impl.fake;

import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.util.Value;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.light.LightElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFieldNameBasedFakeExpression extends LightElement implements GoExpression {
  private final GoFieldName myFieldName;

  public GoFieldNameBasedFakeExpression(@NotNull GoFieldName fieldName) {
    super(fieldName.getManager(), fieldName.getLanguage());
    myFieldName = fieldName;
  }

  @Override
  public @Nullable GoType getGoType(@Nullable ResolveState context) {
    // only the context-free type is cached, keyed on the field name
    if (context == null) {
      // Listing myFieldName as the dependency ties the cached type's validity to that element.
      return CachedValuesManager.getCachedValue(this, () -> 
        CachedValueProvider.Result.create(getGoTypeInner(null), myFieldName)
      );
    }
    // A non-null context can change the result, so it bypasses the cache and is resolved afresh
    // each time.
    return getGoTypeInner(context);
  }

  @Override
  public @Nullable GoType getGoUnderlyingType(@Nullable ResolveState context) {
    GoType type = getGoType(context);
    if (type == null) {
      return null;
    }
    // With no context, the overload taking this element is used to compute the underlying type.
    return context != null ? type.getUnderlyingType(context) : type.getUnderlyingType(this);
  }

  private @Nullable GoType getGoTypeInner(@Nullable ResolveState context) {
    PsiElement resolve = myFieldName.resolve();
    if (resolve instanceof GoTypeOwner) {
      // The context is first built on the field name, then the caller's entries are merged on top.
      ResolveState expressionContext = GoPsiImplUtil.createContextOnElement(myFieldName); 
      if (context != null) {
        expressionContext = expressionContext.putAll(context);
      }
      return ((GoTypeOwner)resolve).getGoType(expressionContext);
    }
    // Targets that are not type owners, and an unresolved name (null fails the instanceof), give
    // no type.
    return null;
  }

  @Override
  public @Nullable Value getValue() {
    PsiElement resolve = myFieldName.resolve();
    // An unresolved name or any target other than a variable or constant definition gives null.
    return resolve instanceof GoVarOrConstDefinition ? ((GoVarOrConstDefinition)resolve).getValue() : null;
  }

  @Override
  public @Nullable GoExpression unwrapParentheses() {
    // There are no parentheses to strip, so the expression is its own unwrapped form.
    return this;
  }

  @Override
  public boolean isConstant() {
    // Only a constant definition counts; variables and unresolved names give false.
    return myFieldName.resolve() instanceof GoConstDefinition;
  }

  @Override
  public String getText() {
    return myFieldName.getText();
  }

  @Override
  public TextRange getTextRange() {
    return myFieldName.getTextRange();
  }

  @Override
  public PsiFile getContainingFile() {
    return myFieldName.getContainingFile();
  }

  @Override
  public String toString() {
    return String.format("GoFieldNameBasedFakeExpression{myFieldName=%s}", myFieldName);
  }
}
