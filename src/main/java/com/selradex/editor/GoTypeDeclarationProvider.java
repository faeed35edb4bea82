/*
 * Gives the target for go-to-type-declaration on Go named elements. It takes the element's type,
 * or the result type for a signature owner, strips wrappers, and resolves what remains. If
 * resolution fails it falls back to the unstripped type element, and to an empty array when no
 * type is known.
 */
package com.selradex.editor;

import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeDeclarationProvider implements TypeDeclarationProvider {
  @Override
  public PsiElement @Nullable [] getSymbolTypeDeclarations(@NotNull PsiElement symbol) {
    // Elements that are not GoNamedElement get null rather than an empty array.
    if (!(symbol instanceof GoNamedElement)) return null;

    GoType originType = findOriginType(symbol);
    GoType type = unwrapType(originType);

    PsiElement resolved = type != null ? type.resolve(symbol) : null;
    return resolved != null ? new PsiElement[]{resolved} : originType != null ? new PsiElement[]{originType} : PsiElement.EMPTY_ARRAY;
  }
  
  private static @Nullable GoType findOriginType(@NotNull PsiElement symbol) {
    // Signature owners use their result type; other named elements use their own type, with a null
    // resolve state.
    return symbol instanceof GoNamedSignatureOwner ? ((GoNamedSignatureOwner)symbol).getResultType() : ((GoNamedElement)symbol).getGoType(null);
  }
  
  private static GoType unwrapType(@Nullable GoType type) {
    type = GoTypeUtil.unwrapPointerAndParTypes(type);
    // After the pointer and parenthesis unwrapping, one array or slice level is removed, so [][]T
    // leads to []T, not T.
    return type instanceof GoArrayOrSliceType ? ((GoArrayOrSliceType)type).getType() : type;
  }
}
