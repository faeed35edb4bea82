package com.selradex.stubs.index;

import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Embedded struct fields by the name of the type they embed; finds the types that embed a type.
 */
public final class GoTypeSpecInheritanceIndex {
  public static final StubIndexKey<String, GoAnonymousFieldDefinition> KEY = StubIndexKey.createIndexKey("go.type.spec.inheritance");

  private GoTypeSpecInheritanceIndex() {
  }

  /**
   * The type specs whose struct embeds {@code typeSpec}; fields that embed another type of the
   * same name are left out.
   */
  @NotNull
  public static Collection<GoTypeSpec> find(@NotNull GoTypeSpec typeSpec, @Nullable GlobalSearchScope scope, @Nullable PsiElement context) {
    String name = typeSpec.getName();
    Set<GoTypeSpec> result = new LinkedHashSet<>();
    if (name == null) return result;
    StubIndex.getInstance().processElements(KEY, name, typeSpec.getProject(), scope, GoAnonymousFieldDefinition.class, field -> {
      GoTypeSpec owner = PsiTreeUtil.getStubOrPsiParentOfType(field, GoTypeSpec.class);
      if (owner != null && resolvesTo(field.getTypeReferenceExpression(), typeSpec)) result.add(owner);
      return true;
    });
    return result;
  }

  static boolean resolvesTo(@Nullable GoTypeReferenceExpression reference, @NotNull GoTypeSpec typeSpec) {
    PsiElement target = reference != null ? reference.resolve() : null;
    return target != null && target.isEquivalentTo(typeSpec);
  }
}
