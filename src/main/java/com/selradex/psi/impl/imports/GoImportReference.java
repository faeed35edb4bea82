package com.selradex.psi.impl.imports;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The reference of one element of an import path, resolving to a directory. Registered import
 * resolvers (modules, dep) are asked first; otherwise the element is looked up under the
 * directories the previous element resolved to, starting from the import path contexts.
 */
public class GoImportReference extends FileReference implements GoImportPathReference, LocalQuickFixProvider {
  public GoImportReference(@NotNull FileReferenceSet set, TextRange range, int index, String text) {
    super(set, range, index, text);
  }

  public boolean isFirst() {
    return getIndex() == 0;
  }

  @Override
  public boolean isLast() {
    return getIndex() == getFileReferenceSet().getAllReferences().length - 1;
  }

  @Override
  public boolean isAbsolutePathReference() {
    return false;
  }

  @Override
  protected ResolveResult @NotNull [] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
    for (GoImportResolver resolver : GoImportReferenceSet.getResolvers()) {
      ResolveResult[] results = resolver.resolve(this);
      if (results != null) return results;
    }
    return super.innerResolve(caseSensitive, containingFile);
  }

  /** The fixes that the registered import resolvers offer for a path that doesn't resolve. */
  @Override
  public LocalQuickFix @NotNull [] getQuickFixes() {
    List<LocalQuickFix> fixes = new ArrayList<>();
    for (GoImportResolver resolver : GoImportReferenceSet.getResolvers()) {
      List<LocalQuickFix> resolverFixes = resolver.getUnresolvedQuickFixes(this);
      if (resolverFixes != null) fixes.addAll(resolverFixes);
    }
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }
}
