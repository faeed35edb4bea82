/*
 * Models a Go package as a name plus a set of directories, and finds its files by scanning the
 * direct children of each directory for Go files whose canonical package name matches. The static
 * factories ask the GoPackageFactory extensions first and otherwise build a plain instance over
 * one directory. File listing, lookup, search scopes and canonical-import queries all go through
 * processFiles, which stops as soon as a processor returns false and does nothing once the package
 * is invalid. Renaming rewrites the package clause of each member file and then invalidates this
 * instance for good, so callers need a fresh instance afterwards.
 */
package com.selradex.psi.impl;

import com.selradex.GoFileType;
import com.selradex.GoLanguage;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.project.GoBuildTargetSettings;
import com.selradex.project.GoModuleSettings;
import com.selradex.project.GoPackageFactory;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoPsiTreeChangeProcessor;
import com.selradex.psi.presentation.GoPackagePresentationProvider;
import com.selradex.psi.properties.GoFileProperties;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoPathUseScope;
import com.selradex.util.GoUtil;
import com.intellij.ide.presentation.Presentation;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.FileIndexFacade;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.PomRenameableTarget;
import com.intellij.pom.PomTarget;
import com.intellij.pom.PomTargetPsiElement;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.impl.PomTargetPsiElementImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.CommonProcessors;
import com.intellij.util.FilteringProcessor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.SmartHashSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Presentation(provider = GoPackagePresentationProvider.class)
public class GoPackage implements PomRenameableTarget<GoPackage>, PomTarget {
  @NotNull private final Project myProject;
  @NotNull private final Set<VirtualFile> myDirectories;
  @NotNull private final String myName;
  /**
   * Cleared only by setName and never set back, so a renamed instance stays invalid.
   */
  private boolean valid = true;

  @Nullable
  public static GoPackage of(@NotNull GoFile file) {
    // When the file carries a substitution context whose containing file is a GoFile, the package
    // is resolved from that file; otherwise from the file itself.
    PsiElement context = file.getUserData(GoReference.SUBSTITUTION_CONTEXT);
    GoFile origFile = ObjectUtils.notNull(ObjectUtils.tryCast(context != null ? context.getContainingFile() : null, GoFile.class), file);
    // The first extension that returns non-null wins, so the order of the extension list decides.
    for (GoPackageFactory factory : GoPackageFactory.EP_NAME.getExtensionList()) {
      GoPackage goPackage = factory.createPackage(origFile);
      if (goPackage != null) {
        return goPackage;
      }
    }

    String packageName = origFile.getCanonicalPackageName();
    PsiDirectory parent = origFile.getParent();
    // Null when the file has no parent directory or its canonical package name is null or empty.
    if (parent == null || StringUtil.isEmpty(packageName)) {
      return null;
    }
    return new GoPackage(parent.getProject(), packageName, parent.getVirtualFile());
  }

  @NotNull
  public static Collection<GoPackage> in(@Nullable PsiDirectory directory) {
    return in(directory, (Module)null);
  }

  @NotNull
  public static Collection<GoPackage> in(@Nullable PsiDirectory directory, @Nullable Module contextModule) {
    if (directory == null) return Collections.emptySet();
    // A directory with no detected package names still yields one package, named after the
    // sanitized directory name.
    Set<String> allPackageNames = GoPackageUtil.getAllPackagesInDirectory(directory, contextModule, true);
    Collection<GoPackage> result = !allPackageNames.isEmpty()
                           ? ContainerUtil.map(allPackageNames, packageName -> in(directory, packageName))
                           : ContainerUtil.createMaybeSingletonSet(in(directory, GoPsiImplUtil.sanitizePackageName(directory.getName())));
    return result;
  }

  @NotNull
  public static GoPackage in(@NotNull PsiDirectory directory, @NotNull String packageName) {
    // Same extension-first lookup as of(GoFile), keyed by name and directory instead of by file.
    for (GoPackageFactory factory : GoPackageFactory.EP_NAME.getExtensionList()) {
      GoPackage goPackage = factory.createPackage(packageName, directory);
      if (goPackage != null) {
        return goPackage;
      }
    }
    return new GoPackage(directory.getProject(), packageName, directory.getVirtualFile());
  }

  protected GoPackage(@NotNull Project project, @NotNull String name, VirtualFile @NotNull ... directories) {
    myProject = project;
    // The directories are held as a set, so duplicate arguments collapse; equals and hashCode rely
    // on this set.
    myDirectories = new SmartHashSet<>(Arrays.asList(directories));
    myName = name;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public Set<VirtualFile> getDirectories() {
    return myDirectories;
  }

  @NotNull
  public StreamEx<PsiDirectory> getPsiDirectories() {
    if (!isValid()) return StreamEx.empty();
    PsiManager psiManager = PsiManager.getInstance(myProject);
    // Directories without a PSI directory, or whose PSI directory is invalid, are silently
    // dropped.
    return StreamEx.of(myDirectories).map(psiManager::findDirectory).nonNull().filter(PsiDirectory::isValid);
  }

  public boolean processBuildableFiles(@Nullable PsiFile referenceContext,
                                       @Nullable Module contextModule,
                                       @NotNull Processor<? super PsiFile> processor) {
    // The build filter is applied on top of the filtering in processFiles, so the processor sees
    // only member files that are allowed for this reference context and module.
    return processFiles(
      new FilteringProcessor<>(file -> GoPsiImplUtil.allowed(file, referenceContext, contextModule), processor)
    );
  }

  public boolean processBuildableFiles(@Nullable PsiFile referenceContext,
                                       @Nullable Module contextModule,
                                       @NotNull Processor<? super PsiFile> processor,
                                       @NotNull Predicate<VirtualFile> virtualFilePredicate) {
    return processFiles(
      new FilteringProcessor<>(file -> GoPsiImplUtil.allowed(file, referenceContext, contextModule), processor),
      virtualFilePredicate
    );
  }

  public Collection<PsiFile> files() {
    // CollectUniquesProcessor keeps going over every file and drops repeated PSI files.
    CommonProcessors.CollectUniquesProcessor<PsiFile> processor = new CommonProcessors.CollectUniquesProcessor<>();
    processFiles(processor);
    return processor.getResults();
  }

  @Nullable
  public PsiFile find(@NotNull Predicate<PsiFile> predicate) {
    // FindProcessor stops at the first accepted file; the match is then left in getFoundValue.
    CommonProcessors.FindProcessor<PsiFile> processor = new CommonProcessors.FindProcessor<PsiFile>() {
      @Override
      protected boolean accept(PsiFile o) {
        return predicate.test(o);
      }
    };
    processFiles(processor);
    return processor.getFoundValue();
  }

  public boolean processFiles(@NotNull Processor<? super PsiFile> processor) {
    return processFiles(processor, it -> true);
  }

  public boolean processFiles(@NotNull Processor<? super PsiFile> processor, @NotNull Predicate<VirtualFile> virtualFileFilter) {
    // Returns true, meaning "not stopped", so callers treat an invalid package as one with no
    // files rather than as an aborted walk.
    if (!isValid()) return true;
    PsiManager psiManager = PsiManager.getInstance(myProject);
    FileIndexFacade fileIndex = FileIndexFacade.getInstance(myProject);
    FileTypeRegistry registry = FileTypeRegistry.getInstance();
    for (VirtualFile directory : getDirectories()) {
      // Only direct children are visited; subdirectories are skipped and never descended into.
      for (VirtualFile file : directory.getChildren()) {
        ProgressIndicatorProvider.checkCanceled();
        // The cheap virtual-file checks run before any PSI lookup, and the caller's filter runs
        // before the file-type and exclusion checks.
        if (file.isDirectory() || !file.isValid() || !virtualFileFilter.test(file) || !registry.isFileOfType(file, GoFileType.INSTANCE) ||
            fileIndex.isExcludedFile(file)) {
          continue;
        }
        PsiFile psiFile = psiManager.findFile(file);
        GoFileProperties fileProperties = GoFileProperties.of(psiFile);
        // The canonical package name decides membership, which keeps apart different packages that
        // share a directory.
        if (fileProperties == null || !myName.equals(fileProperties.getCanonicalPackageName(file))) {
          continue;
        }
        // A false result ends both loops at once and is passed back to the caller.
        if (!processor.process(psiFile)) {
          return false;
        }
      }
    }
    return true;
  }

  public boolean isWritable() {
    return true;
  }

  @Override
  public GoPackage setName(@NotNull String newName) {
    // Does nothing when the instance is invalid or the name is unchanged.
    if (isValid() && !newName.equals(myName)) {
      processFiles(file -> {
        GoPackageClause packageClause = file instanceof GoFile ? ((GoFile)file).getPackage() : null;
        if (packageClause != null) {
          // Files that belong to a separate test package keep their suffix: renaming "foo" to
          // "bar" writes "bar_test" in them.
          packageClause.setName(GoTestFinder.isTestFileWithTestPackage(file) ? newName + "_test" : newName);
        }
        return true;
      });
      // myName is final, so the instance is invalidated rather than updated; afterwards
      // processFiles and getPsiDirectories yield nothing.
      valid = false;
    }
    return this;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public boolean isValid() {
    // Invalid also when the project is disposed or any one directory has become invalid.
    if (!valid || myProject.isDisposed()) {
      return false;
    }
    for (VirtualFile file : myDirectories) {
      ProgressIndicatorProvider.checkCanceled();
      if (!file.isValid()) return false;
    }
    return true;
  }

  public void navigate(boolean requestFocus) {
    // Opens every directory of the package in turn, not only the first.
    for (PsiDirectory directory : getPsiDirectories()) {
      ProgressIndicatorProvider.checkCanceled();
      PsiNavigationSupport.getInstance().navigateToDirectory(directory, requestFocus);
    }
  }

  public boolean canNavigate() {
    return getPsiDirectories().anyMatch(d -> {
      ProgressIndicatorProvider.checkCanceled();
      return PsiNavigationSupport.getInstance().canNavigate(d);
    });
  }

  public boolean canNavigateToSource() {
    return false;
  }

  public boolean isBuiltin() {
    // Both the name and at least one import path must be "builtin"; a user package named builtin
    // elsewhere fails the second check.
    if (!"builtin".equals(myName)) return false;
    for (String p : getAllImportPaths(false)) {
      if ("builtin".equals(p)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GoPackage)) return false;

    GoPackage that = (GoPackage)o;

    // Set comparison, so the order of the directories does not matter.
    if (!myDirectories.equals(that.myDirectories)) return false;
    return myName.equals(that.myName);
  }

  @Override
  public int hashCode() {
    int result = myDirectories.hashCode();
    result = 31 * result + myName.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Package: " + myName + " (" + ContainerUtil.map(myDirectories, file -> file.getPath()) + ")";
  }

  @Nullable
  public PsiElement getNavigableElement() {
    return getPsiDirectories().findFirst().orElse(null);
  }

  @NotNull
  public GlobalSearchScope getScope() {
    Set<VirtualFile> result = new HashSet<>();
    // The processor always returns true (because add's result is ignored), so every member file's
    // virtual file is collected.
    processFiles(file -> result.add(file.getViewProvider().getVirtualFile()));
    return GlobalSearchScope.filesWithLibrariesScope(myProject, result);
  }

  @NotNull
  public GlobalSearchScope getScope(@Nullable PsiFile referenceContext) {
    // Restricts the scope to files allowed for the reference context's module, which may be null.
    Module module = GoUtil.module(referenceContext);
    Set<VirtualFile> result = new HashSet<>();
    processFiles(file -> {
      if (GoPsiImplUtil.allowed(file, referenceContext, module)) {
        result.add(file.getViewProvider().getVirtualFile());
      }
      return true;
    });
    return GlobalSearchScope.filesWithLibrariesScope(myProject, result);
  }

  public PomTargetPsiElement toPsi(@NotNull Project project) {
    return new GoPomTargetPsiElement(project, this);
  }

  @Nullable
  public String getCanonicalImport(@Nullable Module contextModule) {
    // With an explicit module the result is computed directly and not cached.
    if (contextModule != null) {
      return getCanonicalImportInner(contextModule);
    }
    else {
      String canonicalImport = null;
      for (PsiDirectory dir : getPsiDirectories()) {
        ProgressIndicatorProvider.checkCanceled();
        // Cached per directory but computed over the whole package. It is invalidated by the
        // package modification tracker, and also by the module's build target settings when the
        // module has them. The first directory giving a non-null result wins.
        canonicalImport = CachedValuesManager.getCachedValue(dir, () -> {
          Module module = GoUtil.module(dir);
          GoBuildTargetSettings targetSettings = module != null ? GoModuleSettings.getInstance(module).getBuildTargetSettings() : null;

          ModificationTracker psiTreeChangeProcessor = GoPsiTreeChangeProcessor.packageModificationTracker(dir);

          return targetSettings != null
                 ? CachedValueProvider.Result.create(getCanonicalImportInner(module), psiTreeChangeProcessor, targetSettings)
                 : CachedValueProvider.Result.create(getCanonicalImportInner(null), psiTreeChangeProcessor);
        });
        if (canonicalImport != null) {
          return canonicalImport;
        }
      }
      return null;
    }
  }

  @Nullable
  @NlsSafe
  public String getImportPath(boolean vendoringEnabled) {
    String path = null;
    for (PsiDirectory directory : getPsiDirectories()) {
      ProgressIndicatorProvider.checkCanceled();
      // Returns the first non-null import path found across the directories.
      path = GoSdkUtil.getImportPath(directory, vendoringEnabled);
      if (path != null) {
        return path;
      }
    }
    return null;
  }

  @NotNull
  public Collection<String> getAllImportPaths(boolean vendoringEnabled) {
    // The import paths of all directories are merged into a set, so duplicates appear once.
    return getPsiDirectories()
      .flatCollection(d -> {
        ProgressIndicatorProvider.checkCanceled();
        return GoSdkUtil.getAllImportPaths(d, vendoringEnabled);
      })
      .toSet();
  }

  @NotNull
  public ModificationTracker getModificationTracker() {
    // Trackers are captured when this is called, so directories found later are not tracked. The
    // returned tracker reports the sum of their counts, e.g. 3 and 5 give 8, and a rise in either
    // one raises the total.
    List<ModificationTracker> modificationTrackers = getPsiDirectories().map(GoPsiTreeChangeProcessor::packageModificationTracker).toList();
    return () -> modificationTrackers.stream().map(ModificationTracker::getModificationCount).reduce(0L, Long::sum);
  }

  @Nullable
  private String getCanonicalImportInner(@Nullable Module contextModule) {
    Ref<String> ref = Ref.create();
    // No reference context is given, so only the module filter applies; the walk stops at the
    // first file whose package clause has a canonical path.
    processBuildableFiles(null, contextModule, file -> {
      GoPackageClause packageClause = file instanceof GoFile ? ((GoFile)file).getPackage() : null;
      String canonicalPath = packageClause != null ? packageClause.getCanonicalPath() : null;
      if (canonicalPath != null) {
        ref.set(canonicalPath);
        return false;
      }
      return true;
    });
    return ref.get();
  }

  /**
   * PSI wrapper that exposes a GoPackage as a named target, e.g. for rename and usage search.
   */
  public static class GoPomTargetPsiElement extends PomTargetPsiElementImpl implements PsiNameIdentifierOwner {
    public GoPomTargetPsiElement(@NotNull Project project, @NotNull GoPackage target) {
      super(project, target);
    }

    @Override
    @NotNull
    public Language getLanguage() {
      return GoLanguage.INSTANCE;
    }

    @Override
    @Nullable
    public PsiElement getNameIdentifier() {
      // A package has no single identifier element, so there is none to return.
      return null;
    }

    @NotNull
    @Override
    public GoPackage getTarget() {
      return (GoPackage)super.getTarget();
    }

    @NotNull
    @Override
    public SearchScope getUseScope() {
      // The use scope is the union of the per-directory GoPathUseScope scopes; it is empty when no
      // valid directory remains.
      return GlobalSearchScope.union(
        getTarget().getPsiDirectories().map(GoPathUseScope::create).toArray(GlobalSearchScope.EMPTY_ARRAY)
      );
    }

    @Override
    public String toString() {
      return "Psi Wrapper[" + getTarget() + "]";
    }
  }
}
