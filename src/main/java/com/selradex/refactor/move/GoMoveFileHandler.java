/*
 * Supports moving Go source files between directories in the IDE's move-files refactoring.
 * findUsages records references from other files to the moved file's top-level declarations. It
 * also records references inside the moved file to top-level declarations of other files, and
 * wraps each reference in a DeclarationUsageInfo that keeps the old import path. prepareMovedFile
 * caches the destination's package names on the file under a user-data key, and updateMovedFile
 * later reads that cache to rename the package clause, drop imports of the file's own new path,
 * and clear the key. retargetUsages then rewrites each recorded usage to its target file's current
 * package and import path, optimizes imports, and tries to restore the alias each file used for
 * the old path.
 */
package com.selradex.refactor.move;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.execution.GoRunUtil;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.intentions.GoAddDotImportAliasIntention;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPackage;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.model.BranchableUsageInfo;
import com.intellij.model.ModelBranch;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.refactoring.move.moveFilesOrDirectories.MoveFileHandler;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.SmartList;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.psi.impl.GoPsiImplUtil.sanitizePackageName;
import static com.selradex.psi.impl.GoPsiUtil.isTopLevelDeclaration;
import static com.selradex.refactor.move.GoMoveDeclarationProcessor.updateExpression;
import static com.selradex.refactor.util.GoRefactoringUtil.getQualifierToUseInFile;
import static com.selradex.usages.GoFindUsagesProvider.accepts;
import static com.selradex.util.GoUtil.isDirectlyAccessible;
import static com.selradex.vendor.GoVendoringUtil.isVendoringEnabled;
import static com.intellij.openapi.util.text.StringUtil.endsWith;
import static com.intellij.openapi.util.text.StringUtil.isNotEmpty;
import static com.intellij.psi.search.GlobalSearchScope.fileScope;
import static com.intellij.psi.search.GlobalSearchScope.notScope;
import static com.intellij.refactoring.rename.RenameUtil.rename;
import static com.intellij.util.ObjectUtils.doIfNotNull;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;

public final class GoMoveFileHandler extends MoveFileHandler {
  /**
   * Holds the package names found in the destination directory. It is stored on the directory, so
   * later lookups reuse it, and on each moved file. updateMovedFile clears both entries in its
   * finally block.
   */
  private static final Key<Set<String>> TARGET_DIR_PACKAGES = Key.create("TARGET_DIR_PACKAGES");

  @Override
  public boolean canProcessElement(PsiFile element) {
    return element instanceof GoFile;
  }

  @Override
  public @Nullable List<UsageInfo> findUsages(PsiFile psiFile, PsiDirectory newParent, boolean searchInComments, boolean searchInNonJavaFiles) {
    GoFile file = tryCast(psiFile, GoFile.class);
    // Main files get no usages (null). prepareMovedFile skips them as well, so updateMovedFile
    // finds no cached packages for them and returns early.
    if (file == null || GoRunUtil.isMainGoFile(file)) return null;

    List<UsageInfo> infos = new SmartList<>();
    GlobalSearchScope fileScope = fileScope(file);
    // References from inside the moved file to its own declarations are excluded, because both
    // ends move together and stay in the same package.
    GlobalSearchScope notFileScope = notScope(fileScope);
    // The import path is read before the move, so that getDesiredAliasFor can later find the
    // import spec that still points at the old path.
    String oldImportPath = file.getImportPath(isVendoringEnabled(file));

    // Each type, function, var and constant declared in the file is searched separately, all
    // against the same scope and old import path.
    file.getTypes().forEach(type -> findReferences(infos, notFileScope, file, type, oldImportPath));
    file.getFunctions().forEach(function -> findReferences(infos, notFileScope, file, function, oldImportPath));
    file.getVars().forEach(var -> findReferences(infos, notFileScope, file, var, oldImportPath));
    file.getConstants().forEach(constant -> findReferences(infos, notFileScope, file, constant, oldImportPath));

    file.accept(new GoRecursiveVisitor() {
      @Override
      public void visitCompositeElement(@NotNull GoCompositeElement element) {
        GoReferenceExpressionBase reference = tryCast(element, GoReferenceExpressionBase.class);
        PsiElement declaration = doIfNotNull(reference, resolvable -> resolvable.resolve());
        // Methods and fields are reached through a receiver or struct rather than a package
        // qualifier, and non-top-level declarations are local, so none of them is recorded. Only
        // in this branch does the visitor recurse into children.
        if (declaration instanceof GoMethodDeclaration || declaration instanceof GoFieldDefinition || !isTopLevelDeclaration(declaration)) {
          super.visitCompositeElement(element);
          return;
        }
        GoFile declarationFile = tryCast(declaration.getContainingFile(), GoFile.class);
        // Declarations from files that fail isDirectlyAccessible relative to the moved file are
        // skipped, and their subtree is not visited.
        if (!isDirectlyAccessible(declarationFile, file)) return;
        String oldImportPath = declarationFile.getImportPath(isVendoringEnabled(declarationFile));
        // The target here is the declaration's file, not the moved one, so retargetUsages will
        // qualify this reference with that file's package and import path.
        infos.add(new DeclarationUsageInfo(reference, declarationFile, oldImportPath));
      }
    });
    return infos;
  }

  private static void findReferences(@NotNull List<UsageInfo> infos,
                                     @NotNull GlobalSearchScope scopeToIntersectWith,
                                     @NotNull final GoFile targetFile,
                                     @NotNull PsiElement element,
                                     @Nullable String oldImportPath) {
    // Only references inside both the declaration's own use scope and the caller's scope are
    // returned.
    for (PsiReference reference : GoReferencesSearch.search(element, element.getUseScope().intersectWith(scopeToIntersectWith))) {
      infos.add(new DeclarationUsageInfo(reference, targetFile, oldImportPath));
    }
  }

  @Override
  public void prepareMovedFile(final PsiFile file, final PsiDirectory moveDestination, final Map<PsiElement, PsiElement> oldToNewMap) {
    if (GoRunUtil.isMainGoFile(file)) return;
    // This runs before the move, so the destination's package list reflects the files already
    // there.
    TARGET_DIR_PACKAGES.set(file, getPackages(moveDestination));
  }

  @NotNull
  private static Set<String> getPackages(@NotNull PsiDirectory moveDestination) {
    // The first moved file computes the set for a destination; any later call for the same
    // directory reuses the cached set until updateMovedFile clears it.
    Set<String> packages = TARGET_DIR_PACKAGES.get(moveDestination);
    if (packages == null) {
      packages = GoPackageUtil.getAllPackagesInDirectory(moveDestination, null, true);
      TARGET_DIR_PACKAGES.set(moveDestination, packages);
    }
    return packages;
  }

  @Override
  public void updateMovedFile(final PsiFile psiFile) throws IncorrectOperationException {
    GoFile file = tryCast(psiFile, GoFile.class);
    if (file == null) return;
    Set<String> packages = TARGET_DIR_PACKAGES.get(file);
    // A missing set means prepareMovedFile did not run for this file, or skipped it as a main
    // file.
    if (packages == null) return;
    PsiDirectory moveDestination = file.getContainingDirectory();
    if (moveDestination == null) return;
    try {
      String newPackageName = getNewPackageName(packages, file, moveDestination);

      GoPackageClause packageClause = file.getPackage();
      if (packageClause != null && packageClause.isValid()) {
        packageClause.setName(newPackageName);
      }

      // This is read after the package clause is renamed, so it describes the package the file now
      // belongs to.
      GoPackage newPackage = GoPackage.of(file);
      if (newPackage != null) {
        String newImportPath = newPackage.getImportPath(isVendoringEnabled(file));
        if (newImportPath != null) {
          // References in the moved file that qualified the destination package are found first.
          // Imports of that same path are deleted only afterwards, while the import spec can still
          // serve as the search target.
          deleteReferencesToNewPackage(file, newPackage, newPackageName, newImportPath);
          deleteImportsOfNewPath(file, newImportPath);
        }
      }
    }
    finally {
      // Both entries are cleared even if renaming throws, so a later move recomputes the
      // destination's packages instead of reusing a stale set.
      TARGET_DIR_PACKAGES.set(file, null);
      TARGET_DIR_PACKAGES.set(moveDestination, null);
    }
  }

  private static String getNewPackageName(@NotNull Set<String> packages,
                                          @NotNull PsiFile file,
                                          @NotNull PsiDirectory moveDestination) {
    String oldPackageName = ((GoFile)file).getPackageName();
    String defaultPackageName = sanitizePackageName(moveDestination.getName());
    // The first existing package in the destination wins, and an empty destination falls back to
    // the sanitized directory name. For example, a test file in package bar_test moved into a
    // directory holding package util gets util_test.
    String newPackageName = getFirstItem(packages, defaultPackageName);
    // The _test suffix is kept only for test files whose old package already ended in _test.
    if (oldPackageName != null && endsWith(oldPackageName, "_test") && GoTestFinder.isTestFile(file)) {
      newPackageName += "_test";
    }
    return newPackageName;
  }

  private static void deleteReferencesToNewPackage(@NotNull GoFile file,
                                                   @NotNull GoPackage goPackage,
                                                   @NotNull String newPackageName,
                                                   @NotNull String newImportPath) {
    GoImportSpec spec = file.getImportedPackagesMap().get(newImportPath);
    // When the file imports the new path and accepts allows the spec, references to the spec are
    // searched. Otherwise references to the package PSI itself are searched.
    PsiElement element = accepts(spec) ? spec : goPackage.toPsi(file.getProject());
    GlobalSearchScope fileScope = fileScope(file);
    for (PsiReference reference : GoReferencesSearch.search(element, element.getUseScope().intersectWith(fileScope))) {
      // Each reference's parent expression goes to updateExpression with the new package name and
      // path.
      updateExpression(reference.getElement().getParent(), newPackageName, newImportPath);
    }
  }

  private static void deleteImportsOfNewPath(@NotNull GoFile file, @NotNull String newImportPath) {
    for (GoImportSpec spec : file.getImports()) {
      if (newImportPath.equals(spec.getPath())) {
        GoImportOptimizer.deleteImportSpec((GoImportDeclaration)spec.getParent(), spec);
      }
    }
    // Deleting specs can leave empty import declarations behind, so those are removed afterwards.
    GoImportOptimizer.deleteEmptyDeclarations(file);
  }

  @Override
  public void retargetUsages(List<UsageInfo> infos, Map<PsiElement, PsiElement> oldToNewMap) {
    // The set keeps each touched file once, so imports are optimized once per file.
    Set<GoFile> filesToOptimizeImports = new HashSet<>();
    // A set-backed multimap drops duplicate contexts per file, using Context's equals and
    // hashCode.
    MultiMap<GoFile, Context> filesToRationalizeImports = MultiMap.createSet();
    for (UsageInfo info: infos) {
      DeclarationUsageInfo usage = tryCast(info, DeclarationUsageInfo.class);
      if (usage == null) {
        continue;
      }
      String newImportPath = usage.getImportPath();
      String newPackageName = usage.getPackageName();
      PsiElement element = usage.getElement();
      // The target file's import path and package name are read now, after the move, so they
      // already hold the new values. A target that became invalid yields null and the usage is
      // skipped.
      if (newImportPath == null || newPackageName == null || element == null) {
        continue;
      }
      // This is checked before updateExpression changes the file. Only files that lacked the new
      // import beforehand are considered for alias rationalization.
      boolean newImportPathIsNotImported = isNotImported(newImportPath, element);
      GoFile file = updateExpression(element, newPackageName, newImportPath);
      if (file == null) {
        continue;
      }
      filesToOptimizeImports.add(file);

      GoFile targetFile = usage.getTargetFile();
      // The alias is read before optimizeImports can remove the now-unused old import.
      String desiredAlias = getDesiredAliasFor(usage.getOldImportPath(), file);
      if (newImportPathIsNotImported && targetFile != null && desiredAlias != null) {
        filesToRationalizeImports.putValue(file, new Context(targetFile, desiredAlias, newPackageName, newImportPath));
      }
    }
    // Imports are optimized for all files first, and only then are aliases adjusted.
    GoRefactoringUtil.optimizeImports(filesToOptimizeImports);
    rationalizeImports(filesToRationalizeImports);
  }

  private static boolean isNotImported(@NotNull String newImportPath, @NotNull PsiElement element) {
    GoFile file = tryCast(element.getContainingFile(), GoFile.class);
    return file != null && !file.getImportedPackagesMap().containsKey(newImportPath);
  }

  @Nullable
  private static String getDesiredAliasFor(@Nullable String oldImportPath, @NotNull GoFile file) {
    if (oldImportPath == null) {
      return null;
    }
    GoImportSpec spec = file.getImportedPackagesMap().get(oldImportPath);
    // For example, import u "old/path" gives "u", a plain import gives "", and import _ "old/path"
    // or no such import gives null.
    return spec != null && !spec.isForSideEffects() ? StringUtil.notNullize(spec.getAlias()) : null;
  }

  private static void rationalizeImports(@NotNull MultiMap<GoFile, Context> filesToRationalizeImports) {
    for (Map.Entry<GoFile, Collection<Context>> entry : filesToRationalizeImports.entrySet()) {
      GoFile file = entry.getKey();
      for (Context context : entry.getValue()) {
        // This is the qualifier the file currently uses for the new path; null means none is
        // available and the context is skipped.
        String newQualifier = getQualifierToUseInFile(file, context.newImportPath);
        if (newQualifier == null) {
          continue;
        }

        // An empty desired alias means the old import had no alias, so the current qualifier is
        // kept as the goal.
        String desiredQualifier = isNotEmpty(context.desiredAlias) ? context.desiredAlias : newQualifier;
        // A qualifier already used by another import or by a name in the file is left alone rather
        // than made to clash.
        if (isOccupied(desiredQualifier, file)) {
          continue;
        }

        GoImportSpec spec = file.getImportedPackagesMap().get(context.newImportPath);
        if (spec == null) {
          continue;
        }

        List<UsageInfo> usages = findUsages(spec, context.targetFile, file);
        if (usages == null) {
          continue;
        }

        // A dot import becomes a dot import of the new path, and the qualifier is stripped from
        // each usage.
        if (".".equals(desiredQualifier)) {
          spec.replace(GoElementFactory.createImportSpec(spec.getContainingFile(), spec.getStringLiteral().getText(), "."));
          usages.forEach(usage -> GoAddDotImportAliasIntention.removeQualifier(usage.getReference()));
          continue;
        }
        // A different desired name becomes an explicit alias. When it equals the current
        // qualifier, an explicit alias identifier is deleted as redundant. Either way, every usage
        // is then renamed to the desired qualifier.
        if (!desiredQualifier.equals(newQualifier)) {
          spec.setName(desiredQualifier);
        }
        else {
          PsiElement identifier = spec.getIdentifier();
          if (identifier == null) {
            continue;
          }
          identifier.delete();
        }
        usages.forEach(usage -> rename(usage, desiredQualifier));
      }
    }
  }

  private static boolean isOccupied(@NotNull String desiredQualifier, @NotNull GoFile file) {
    // A dot alias introduces no name of its own, so it never counts as occupied.
    if (".".equals(desiredQualifier)) return false;
    // getImportMap is keyed by qualifier, so any import already under this name makes it occupied.
    if (!file.getImportMap().get(desiredQualifier).isEmpty()) return true;
    Set<String> existingNames = GoNameSuggestionProvider.getNamesInContext(file);
    return existingNames.contains(desiredQualifier);
  }

  @Nullable
  private static List<UsageInfo> findUsages(@NotNull GoImportSpec spec,
                                            @NotNull GoFile targetFile,
                                            @NotNull GoFile file) {
    PsiElement element;
    // This uses the same spec-or-package choice as deleteReferencesToNewPackage. It returns null
    // when the target file has no package, and the caller then skips the context.
    if (accepts(spec)) {
      element = spec;
    }
    else {
      GoPackage goPackage = GoPackage.of(targetFile);
      if (goPackage == null) {
        return null;
      }
      element = goPackage.toPsi(file.getProject());
    }

    GlobalSearchScope fileScope = fileScope(file);
    List<UsageInfo> usages = new ArrayList<>();
    for (PsiReference reference : GoReferencesSearch.search(element, element.getUseScope().intersectWith(fileScope))) {
      usages.add(new UsageInfo(reference));
    }
    return usages;
  }

  /**
   * A usage tied to a target file through a smart pointer, so the link survives the PSI changes
   * made during the move. The import path and package name are computed from that file when they
   * are requested, not stored.
   */
  private static final class DeclarationUsageInfo extends UsageInfo implements BranchableUsageInfo {
    private final SmartPsiElementPointer<GoFile> myTargetFile;
    private final String myOldImportPath;

    private DeclarationUsageInfo(@NotNull PsiReference reference, @NotNull GoFile targetFile, @Nullable String oldImportPath) {
      super(reference);
      myTargetFile = SmartPointerManager.getInstance(targetFile.getProject()).createSmartPsiElementPointer(targetFile);
      myOldImportPath = oldImportPath;
    }

    private DeclarationUsageInfo(@NotNull PsiElement element, @NotNull GoFile targetFile, @Nullable String oldImportPath) {
      super(element);
      myTargetFile = SmartPointerManager.getInstance(targetFile.getProject()).createSmartPsiElementPointer(targetFile);
      myOldImportPath = oldImportPath;
    }

    @Nullable
    private GoFile getTargetFile() {
      return myTargetFile.getElement();
    }

    @Nullable
    private String getOldImportPath() {
      return myOldImportPath;
    }

    @Nullable
    private String getImportPath() {
      GoFile file = getTargetFile();
      return file != null ? file.getImportPath(isVendoringEnabled(file)) : null;
    }

    @Nullable
    private String getPackageName() {
      GoFile file = getTargetFile();
      return file != null ? file.getPackageName() : null;
    }

    @Override
    public @NotNull UsageInfo obtainBranchCopy(@NotNull ModelBranch branch) {
      GoFile target = Objects.requireNonNull(getTargetFile());
      PsiElement element = Objects.requireNonNull(getElement());
      return new DeclarationUsageInfo(branch.obtainPsiCopy(element), branch.obtainPsiCopy(target), getOldImportPath());
    }
  }

  /**
   * One pending alias adjustment for a file, with value equality so that identical adjustments are
   * collapsed in the multimap.
   */
  private static final class Context {
    private final GoFile targetFile;
    private final String desiredAlias;
    private final String newPackageName;
    private final String newImportPath;

    private Context(@NotNull GoFile targetFile,
                    @NotNull String desiredAlias,
                    @NotNull String newPackageName,
                    @NotNull String newImportPath) {
      this.targetFile = targetFile;
      this.desiredAlias = desiredAlias;
      this.newPackageName = newPackageName;
      this.newImportPath = newImportPath;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Context context = (Context)o;
      return targetFile.equals(context.targetFile) &&
             desiredAlias.equals(context.desiredAlias) &&
             newPackageName.equals(context.newPackageName) &&
             newImportPath.equals(context.newImportPath);
    }

    @Override
    public int hashCode() {
      return Objects.hash(targetFile, desiredAlias, newPackageName, newImportPath);
    }
  }
}
