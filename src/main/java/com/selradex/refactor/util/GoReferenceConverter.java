/*
 * Rebuilds the source text of a PSI element so that it can be placed into another Go file, and
 * rewrites each reference it can resolve so that it is qualified for the target file. A caller
 * creates an instance with on, can then set elements to skip or fix the package name and import
 * path, and finally calls getText. The walk copies leaf text as it is. For each reference that
 * maps to both an import path and a package name, it emits a qualifier and the name instead of
 * descending into the reference. The qualifier comes from GoRefactoringUtil, which is given the
 * names visible at the reference and the names imported by the target file.
 */
package com.selradex.refactor.util;

import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoReferenceConverter {
  @NotNull private final PsiElement element;
  @NotNull private final GoFile context;
  @Nullable private final String contextPackageName;
  @Nullable private final String contextImportPath;
  private final boolean vendoringEnabled;
  /**
   * References that resolve inside any of these elements are not rewritten, so their leaves are
   * copied unchanged.
   */
  @NotNull private Collection<? extends PsiElement> elementsToSkip = Collections.emptyList();
  /**
   * When set, packageName and importPath override the values derived from each resolved target,
   * for every reference in the walk.
   */
  @Nullable private String packageName;
  @Nullable private String importPath;

  private GoReferenceConverter(@NotNull PsiElement element, @NotNull GoFile context) {
    this.element = element;
    this.context = context;
    // The vendoring flag is computed once and used both for the context import path and for each
    // target's import path, so the two are compared under the same mode.
    this.vendoringEnabled = GoVendoringUtil.isVendoringEnabled(element);
    this.contextPackageName = context.getPackageName();
    this.contextImportPath = context.getImportPath(vendoringEnabled);
  }

  @NotNull
  @Contract("_, _ -> new")
  public static GoReferenceConverter on(@NotNull PsiElement element, @NotNull GoFile context) {
    return new GoReferenceConverter(element, context);
  }

  @NotNull
  @Contract("_ -> this")
  public GoReferenceConverter withElementsToSkip(@NotNull Collection<? extends PsiElement> elementsToSkip) {
    this.elementsToSkip = elementsToSkip;
    return this;
  }

  @NotNull
  @Contract("_, _ -> this")
  public GoReferenceConverter withPackageNameAndImportPath(@Nullable String packageName, @Nullable String importPath) {
    this.packageName = packageName;
    this.importPath = importPath;
    return this;
  }

  @NotNull
  public String getText() {
    // When a reference is rewritten, the visitor returns without calling super, so the reference's
    // child leaves are not appended a second time.
    StringBuilder newText = new StringBuilder();
    element.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement o) {
        if (o instanceof GoReferenceExpressionBase) {
          GoReferenceExpressionBase expression = (GoReferenceExpressionBase)o;
          PsiElement resolve = resolve(expression);
          // A reference that does not resolve still passes this check, but it is rewritten only
          // when both overrides are set, because otherwise the path and name lookups return null.
          if (resolve == null || !ContainerUtil.exists(elementsToSkip, (skip) -> PsiTreeUtil.isAncestor(skip, resolve, false))) {
            String path = getImportPath(resolve);
            String packageName = getPackageName(resolve);
            if (path != null && packageName != null) {
              // The target counts as the same package only when both its import path and its
              // package name equal those of the context file. In that case an empty path is
              // passed, and an empty qualifier adds no prefix.
              boolean inSamePackage = path.equals(contextImportPath) && packageName.equals(contextPackageName);
              String qualifier = importPackageIfNeeded(expression, inSamePackage ? "" : path);
              if (!qualifier.isEmpty()) {
                newText.append(qualifier).append('.');
              }
              // When the qualifier resolved to a package or an import, only the trailing
              // identifier is kept, because the new qualifier replaces the old one. For example,
              // fmt.Println becomes the returned qualifier, a dot, then Println. An unqualified
              // Foo keeps its full text.
              newText.append(resolve instanceof GoPackage.GoPomTargetPsiElement || resolve instanceof GoImportSpec
                             ? expression.getIdentifier().getText()
                             : expression.getText());
              return;
            }
          }
        }

        if (o instanceof LeafElement) {
          newText.append(o.getText());
        }
        super.visitElement(o);
      }
    });
    return newText.toString();
  }

  // Resolves only unqualified references or references with a single, itself unqualified, qualifier
  @Nullable
  private static PsiElement resolve(@NotNull GoReferenceExpressionBase expression) {
    GoResolvable resolvable = expression.getResolvableQualifier();
    if (resolvable == null) {
      resolvable = GoPsiUtil.notQualified(expression) ? expression : null;
    }
    else if (resolvable instanceof GoReferenceExpressionBase && ((GoReferenceExpressionBase)resolvable).getResolvableQualifier() != null) {
      resolvable = null;
    }
    return resolvable != null ? resolvable.resolve() : null;
  }

  @Nullable
  private String getImportPath(@Nullable PsiElement resolve) {
    // Struct fields, builtins and targets outside a Go file get no import path, so references to
    // them are copied without a qualifier.
    if (importPath != null) return importPath;
    if (resolve instanceof GoImportSpec) return ((GoImportSpec)resolve).getPath();
    if (resolve instanceof GoPackage.GoPomTargetPsiElement) return ((GoPackage.GoPomTargetPsiElement)resolve).getTarget().getImportPath(vendoringEnabled);
    return resolve != null && !(resolve instanceof GoFieldDefinition) && !GoPsiImplUtil.builtin(resolve)
           ? ObjectUtils.doIfCast(resolve.getContainingFile(), GoFile.class, (file) -> file.getImportPath(vendoringEnabled)) : null;
  }

  @Nullable
  private String getPackageName(@Nullable PsiElement resolve) {
    if (packageName != null) return packageName;
    // For an import spec, the package name is derived from the text of its import path through
    // sanitizePackageName.
    if (resolve instanceof GoImportSpec) return GoPsiImplUtil.sanitizePackageName(((GoImportSpec)resolve).getPath());
    if (resolve instanceof GoPackage.GoPomTargetPsiElement) return ((GoPackage.GoPomTargetPsiElement)resolve).getTarget().getName();
    return resolve != null ? ObjectUtils.doIfCast(resolve.getContainingFile(), GoFile.class, GoFile::getPackageName) : null;
  }

  private String importPackageIfNeeded(@NotNull PsiElement expression, @NotNull String importPath) {
    // The names visible at the reference are collected first. When the reference comes from a
    // different file, that file's import names are removed, because those imports do not carry
    // over. The target file's import names are then added, so the chosen qualifier is checked
    // against the names in the file that receives the text.
    Collection<String> existingNames = GoNameSuggestionProvider.getNamesInContext(expression);
    GoFile originalFile = ObjectUtils.tryCast(expression.getContainingFile(), GoFile.class);
    if (originalFile != null && originalFile != context) {
      existingNames.removeAll(originalFile.getImportMap().keySet());
    }
    existingNames.addAll(context.getImportMap().keySet());
    return GoRefactoringUtil.importPackageIfNeeded(context, importPath, existingNames);
  }
}
