/*
 * Holds the rendering data for Go methods, such as icons and labels, through the
 * PsiElementRenderingInfo interface, using the same rules as GoMethodRenderer. There are two
 * shared instances: one labels entries by type name only, the other by type and method name. The
 * static getTypeText is also used by GoMethodRenderer to derive the owning type's name.
 */
package com.selradex.go;

import com.selradex.GoIcons;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.intellij.ide.util.PsiElementRenderingInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.presentation.java.SymbolPresentationUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GoMethodRenderingInfo implements PsiElementRenderingInfo<PsiElement> {
  /**
   * Label rows with the owning type name only.
   */
  static final GoMethodRenderingInfo SAME_NAMES = new GoMethodRenderingInfo(false);
  /**
   * Label rows as type name plus method name.
   */
  static final GoMethodRenderingInfo DIFFERENT_NAMES = new GoMethodRenderingInfo(true);
  private final boolean myHasDifferentNames;

  private GoMethodRenderingInfo(final boolean hasDifferentNames) {
    myHasDifferentNames = hasDifferentNames;
  }

  @Override
  public @NotNull Icon getIcon(@NotNull PsiElement element) {
    return myHasDifferentNames ? GoIcons.METHOD : element instanceof GoMethodSpec ? GoIcons.INTERFACE : GoIcons.TYPE;
  }

  @Override
  public @NotNull String getPresentableText(@NotNull PsiElement element) {
    String typeText = getTypeText(element);
    if (myHasDifferentNames && element instanceof GoNamedElement) {
      String name = ((GoNamedElement)element).getName();
      // A missing type falls back to the bare name, and a null name becomes an empty string.
      String text = typeText != null ? typeText + "." + name : ObjectUtils.notNull(name, "");
      return text;
    }
    // Returns an empty string instead of null because the result is declared non-null.
    return ObjectUtils.notNull(typeText, "");
  }

  @Override
  public @Nullable String getContainerText(@NotNull PsiElement element) {
    // Container text is left entirely to the platform's symbol presentation.
    return SymbolPresentationUtil.getSymbolContainerText(element);
  }

  /**
   * For an interface method spec, returns the enclosing type spec's name. For a method
   * declaration, returns the text of its receiver type. Any other element gives null.
   */
  static @Nullable String getTypeText(PsiElement element) {
    if (element instanceof GoMethodSpec) {
      GoTypeSpec spec = PsiTreeUtil.getStubOrPsiParentOfType(element, GoTypeSpec.class);
      return spec != null ? spec.getName() : null;
    }
    GoType type = element instanceof GoMethodDeclaration ? ((GoMethodDeclaration)element).getReceiverType() : null;
    return typePresentationText(type);
  }

  @Nullable
  private static String typePresentationText(@Nullable GoType type) {
    if (type == null) return null;
    // Pointer receivers are shown without the star, so *Foo is shown as Foo. If the inner type is
    // missing, the pointer's own text is kept.
    if (type instanceof GoPointerType) {
      GoType inner = ((GoPointerType)type).getType();
      return inner == null ? type.getPresentationText() : inner.getPresentationText();
    }
    else {
      return type.getPresentationText();
    }
  }
}
