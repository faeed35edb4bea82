package com.selradex.stubs.index;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Alias type specs ("type A = B") by the name of the aliased type, "B".
 */
public final class GoTypeAliasIndex {
  public static final StubIndexKey<String, GoTypeSpec> KEY = StubIndexKey.createIndexKey("go.type.alias");

  private GoTypeAliasIndex() {
  }

  /**
   * The aliases of {@code typeSpec}; aliases of another type of the same name are left out.
   */
  @NotNull
  public static Collection<GoTypeSpec> find(@NotNull GoTypeSpec typeSpec, @Nullable GlobalSearchScope scope, @Nullable PsiElement context) {
    String name = typeSpec.getName();
    Set<GoTypeSpec> result = new LinkedHashSet<>();
    if (name == null) return result;
    StubIndex.getInstance().processElements(KEY, name, typeSpec.getProject(), scope, GoTypeSpec.class, alias -> {
      GoType aliased = alias.getSpecType().getType();
      if (aliased != null && !alias.isEquivalentTo(typeSpec) &&
          GoTypeSpecInheritanceIndex.resolvesTo(aliased.getTypeReferenceExpression(), typeSpec)) {
        result.add(alias);
      }
      return true;
    });
    return result;
  }
}
