/*
 * Tracks a set of Go declarations chosen for a refactoring, keyed by declaration, together with a
 * target directory, file name and package name, and derives usages and conflicts from them.
 * Conflicts are computed per declaration info only once all three target parts are set, and are
 * cached until a target setter or memberChanged clears the cache. Duplicate search resolves the
 * target directory through the virtual file system named by the protocol, then scans the target
 * file or, if it is absent, a file of the target package. Dependency queries return empty sets and
 * no tooltip is given; subclasses supply real conflicts by overriding getConflictsInternal.
 */
package com.selradex.refactor.ui;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.impl.GoPackage;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.classMembers.MemberDependencyGraph;
import com.intellij.refactoring.classMembers.MemberInfoTooltipManager;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;
import com.intellij.util.containers.MultiMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.SystemIndependent;
import org.jetbrains.annotations.TestOnly;

public class GoDeclarationDependencyGraph implements MemberDependencyGraph<GoNamedElement, GoDeclarationInfo>,
                                                     MemberInfoTooltipManager.TooltipProvider<GoNamedElement, GoDeclarationInfo> {
  protected final String myProtocol;
  /**
   * Insertion order is kept, so the info streams walk declarations in constructor order; a later
   * info for the same declaration replaces the earlier one in its original position.
   */
  protected final LinkedHashMap<GoNamedElement, GoDeclarationInfo> myInfos;
  /**
   * Filled lazily by getConflicts(info) and emptied by invalidateCaches, so it only ever holds
   * results for the current target location.
   */
  private final Map<GoDeclarationInfo, MultiMap<PsiElement, String>> myConflicts = new HashMap<>();
  /**
   * These stay null until their setters run; while any is null, getConflicts(info) returns an
   * empty map.
   */
  protected @SystemIndependent String myDirectoryPath;
  protected String myFileName;
  protected String myPackageName;

  protected GoDeclarationDependencyGraph(@NotNull List<GoDeclarationInfo> infos) {
    // Uses the local file system protocol for resolving the target directory.
    this("file", infos);
  }

  @TestOnly
  protected GoDeclarationDependencyGraph(@NotNull String protocol, @NotNull List<GoDeclarationInfo> infos) {
    myInfos = new LinkedHashMap<>();
    for (GoDeclarationInfo info : infos) {
      myInfos.put(info.getDeclaration(), info);
    }
    myProtocol = protocol;
  }

  @NotNull
  String getProtocol() {
    return myProtocol;
  }

  @NotNull
  @SystemIndependent String getDirectoryPath() {
    return myDirectoryPath;
  }

  void setDirectoryPath(@NotNull @SystemIndependent String directoryPath) {
    myDirectoryPath = directoryPath;
    // Cached conflicts depend on the target location, so they must be dropped whenever any part of
    // it changes.
    invalidateCaches();
  }

  @NotNull
  String getFileName() {
    return myFileName;
  }

  void setFileName(@NotNull String fileName) {
    myFileName = fileName;
    invalidateCaches();
  }

  @NotNull
  String getPackageName() {
    return myPackageName;
  }

  void setPackageName(@NotNull String packageName) {
    myPackageName = packageName;
    invalidateCaches();
  }

  @Override
  public Set<? extends GoNamedElement> getDependenciesOf(GoNamedElement member) {
    return Collections.emptySet();
  }

  @Override
  public Set<? extends GoNamedElement> getDependent() {
    return Collections.emptySet();
  }

  /**
   * Wraps each reference to each declaration whose visibility will change in a rename usage; the
   * set drops equal usage infos.
   */
  protected UsageInfo @NotNull [] findUsages() {
    Set<UsageInfo> usages = new HashSet<>();
    getInfosToChangeVisibility().forEach(
      info -> {
        for (PsiReference reference : info.findReferences()) {
          usages.add(new GoRenameUsageInfo(info.getDeclaration(), reference));
        }
      });
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  public @Nullable String getTooltip(GoDeclarationInfo memberInfo) {
    return null;
  }

  @Override
  public void memberChanged(GoDeclarationInfo info) {
    // Putting an existing key keeps its map position while swapping in the new info.
    myInfos.put(info.getDeclaration(), info);
    invalidateCaches();
  }

  protected void invalidateCaches() {
    myConflicts.clear();
  }

  @NotNull
  MultiMap<PsiElement, String> getConflicts() {
    MultiMap<PsiElement, String> conflicts = MultiMap.createSet();
    // An info both checked and changing visibility is visited twice, but the set-backed map keeps
    // each message once per element.
    getInfosToRefactor().append(getInfosToChangeVisibility())
      .map(this::getConflicts)
      .forEach(conflicts::putAllValues);
    return conflicts;
  }

  protected @NotNull MultiMap<PsiElement, @Nls String> getConflicts(@NotNull GoDeclarationInfo declarationInfo) {
    // conflicts can only be computed once the target location is fully specified
    if (myDirectoryPath == null || myFileName == null || myPackageName == null) {
      return MultiMap.empty();
    }
    // Each info's conflicts are computed once and reused until the cache is cleared.
    return myConflicts.computeIfAbsent(declarationInfo, this::getConflictsInternal);
  }

  protected @NotNull MultiMap<PsiElement, @Nls String> getConflictsInternal(@NotNull GoDeclarationInfo info) {
    return MultiMap.empty();
  }

  /**
   * Passes every top-level element named name in the target file, or in a file of the target
   * package, to processor.
   */
  public void findDuplicateConflicts(@NotNull String name, @NotNull PsiManager manager, @NotNull Processor<? super GoDuplicatesSearch.Duplicate> processor) {
    VirtualFile virtualFile = VirtualFileManager.getInstance().getFileSystem(myProtocol).findFileByPath(myDirectoryPath);
    if (virtualFile == null) {
      return;
    }
    PsiDirectory directory = manager.findDirectory(virtualFile);
    if (directory == null) {
      return;
    }
    // For example, file name "util" is looked up as "util.go" in the target directory.
    PsiFile file = directory.findFile(myFileName + ".go");
    boolean ignoreImports;
    if (file == null) {
      // target file doesn't exist yet: search the package, imports of other files don't matter
      ignoreImports = true;
      // Takes any Go file of the target package in that directory; if there is none, file stays
      // null and nothing is searched.
      file = GoPackage.in(directory, myPackageName).find(GoFile.class::isInstance);
    }
    else {
      ignoreImports = false;
    }
    if (file instanceof GoFile) {
      new GoDuplicatesSearch.TopLevelScopeSearch().processElementsWithName(
        name, (GoFile)file, duplicate -> ignoreImports && duplicate.duplicatedElement instanceof GoImportSpec || processor.process(duplicate));
    }
  }

  protected boolean isNotFromTargetDirectoryOrPackage(@NotNull PsiElement element) {
    // The cast requires the element to lie in a Go file.
    GoFile file = (GoFile)element.getContainingFile();
    return isNotFromTargetDirectory(file) || isNotFromTargetPackage(file);
  }

  private boolean isNotFromTargetDirectory(@NotNull PsiFile file) {
    // Throws if the file has no containing directory; the comparison follows the platform's path
    // case rules.
    return !FileUtil.pathsEqual(myDirectoryPath, Objects.requireNonNull(file.getContainingDirectory()).getVirtualFile().getPath());
  }

  protected boolean isNotFromTargetPackage(@NotNull GoFile file) {
    // For a test file name, an external test package is compared by its base name: target package
    // "foo_test" is matched against "foo".
    String canonicalPackageName = GoTestFinder.isTestFileName(myFileName) ? StringUtil.trimEnd(myPackageName, "_test") : myPackageName;
    return !canonicalPackageName.equals(file.getCanonicalPackageName());
  }

  GoNamedElement @NotNull [] getDeclarationsToChangeVisibility() {
    return getInfosToChangeVisibility().map(GoDeclarationInfo::getDeclaration).toArray(GoNamedElement.EMPTY_ARRAY);
  }

  boolean hasDeclarationsToRefactor() {
    // Stops at the first checked info instead of collecting them all.
    return getInfosToRefactor().findAny().isPresent();
  }

  GoNamedElement @NotNull [] getDeclarationsToRefactor() {
    return getInfosToRefactor().map(GoDeclarationInfo::getDeclaration).toArray(GoNamedElement.EMPTY_ARRAY);
  }

  protected @NotNull StreamEx<GoDeclarationInfo> getInfosToChangeVisibility() {
    return StreamEx.ofValues(myInfos).filter(GoDeclarationInfo::isToChangeVisibility);
  }

  protected @NotNull StreamEx<GoDeclarationInfo> getInfosToRefactor() {
    return StreamEx.ofValues(myInfos).filter(GoDeclarationInfo::isToRefactor);
  }

  protected boolean isExported(@NotNull GoNamedElement element) {
    GoDeclarationInfo info = myInfos.get(element);
    // A tracked declaration answers with its planned exported flag; an untracked one with its
    // current visibility.
    return info != null ? info.isExported() : element.isPublic();
  }

  protected void checkWillBeAccessible(@NotNull MultiMap<PsiElement, String> conflicts,
                                       @NotNull PsiElement declaration,
                                       @NotNull PsiElement usage) {
    // The usage itself is named as the owner in the conflict message.
    checkWillBeAccessible(conflicts, declaration, usage, usage);
  }

  protected void checkWillBeAccessible(@NotNull MultiMap<PsiElement, String> conflicts,
                                       @NotNull PsiElement declaration,
                                       @NotNull PsiElement usage,
                                       @NotNull PsiElement owner) {
    // A usage outside the target directory or package would lose access, so a conflict is recorded
    // on the usage.
    if (isNotFromTargetDirectoryOrPackage(usage)) {
      conflicts.putValue(usage, getUnexportedMessage(declaration, owner));
    }
  }

  protected @Nls @NotNull String getUnexportedMessage(@NotNull PsiElement declaration, @NotNull PsiElement usage) {
    return GoRefactoringUtil.getUnexportedMessage(declaration, usage);
  }
}
