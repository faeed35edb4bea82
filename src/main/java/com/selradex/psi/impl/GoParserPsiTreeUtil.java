/*
 * Wraps several PsiTreeUtil child and sibling lookups. When the requested class is exactly GoType,
 * a parenthesized type found by the lookup is replaced by the result of
 * GoPsiImplUtil.unwrapGoParType. For any other requested class, the base result is returned
 * unchanged.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoParType;
import com.selradex.psi.GoType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoParserPsiTreeUtil extends PsiTreeUtil {
  @Nullable
  public static <T extends PsiElement> T getStubChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return unwrapGoParType(PsiTreeUtil.getStubChildOfType(element, aClass), aClass);
  }

  @Nullable
  public static <T extends PsiElement> T getNextSiblingOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return unwrapGoParType(PsiTreeUtil.getNextSiblingOfType(element, aClass), aClass);
  }

  @Nullable
  @Contract("null, _ -> null")
  public static <T extends PsiElement> T getChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return unwrapGoParType(PsiTreeUtil.getChildOfType(element, aClass), aClass);
  }

  @NotNull
  public static <T extends PsiElement> List<T> getStubChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    List<T> children = PsiTreeUtil.getStubChildrenOfTypeAsList(element, aClass);
    // The list is remapped only for a GoType request; for any other class the base list is
    // returned as is.
    return GoType.class.equals(aClass) ? ContainerUtil.map(children, child -> unwrapGoParType(child, aClass)) : children;
  }

  private static <T extends PsiElement> T unwrapGoParType(@Nullable T child, @NotNull Class<? extends T> aClass) {
    // The check uses equals rather than assignability, so asking for a subtype such as
    // GoPointerType skips unwrapping. The cast keeps the result within the requested class.
    return GoType.class.equals(aClass) && child instanceof GoParType ? aClass.cast(GoPsiImplUtil.unwrapGoParType((GoType)child)) : child;
  }
}
