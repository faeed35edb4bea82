/*
 * Finds the interface elements that embed a given interface type spec. The method spec stub type
 * indexes each embedded interface under the bare name of its type reference, so a lookup by name
 * can also return embeds of other types that share the name. Each candidate is therefore resolved
 * and kept only when it points to the given spec.
 */
package com.selradex.stubs.index;

import com.selradex.psi.GoMethodSpec;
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
 * Interfaces embedded in other interfaces, by the name of the embedded interface.
 */
public final class GoMethodSpecInheritanceIndex {
  public static final StubIndexKey<String, GoMethodSpec> KEY = StubIndexKey.createIndexKey("go.method.spec.inheritance");

  private GoMethodSpecInheritanceIndex() {
  }

  /**
   * The embedding elements, inside other interfaces, that embed {@code typeSpec}.
   */
  @NotNull
  public static Collection<GoMethodSpec> find(@NotNull GoTypeSpec typeSpec, @Nullable GlobalSearchScope scope, @Nullable PsiElement context) {
    String name = typeSpec.getName();
    Set<GoMethodSpec> result = new LinkedHashSet<>();
    // A spec with no name has no key to look up, so the result is empty.
    if (name == null) return result;
    StubIndex.getInstance().processElements(KEY, name, typeSpec.getProject(), scope, GoMethodSpec.class, spec -> {
      // Resolving rules out different types of the same name; the set drops duplicates and keeps
      // the order found.
      if (GoTypeSpecInheritanceIndex.resolvesTo(spec.getTypeReferenceExpression(), typeSpec)) result.add(spec);
      return true;
    });
    return result;
  }
}
