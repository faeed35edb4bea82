/*
 * Narrows where references to a Go declaration are searched. An element in a scratch file is
 * searched only in that file. A package-level name is searched in its package's own directories
 * plus the files whose imports end in one of the package's directory names or import-path last
 * segments. Those importing files come from GoImportedDirectoriesIndex, which maps each Go file to
 * the last segment of each import path it declares. When relative imports may be in use, files
 * importing ".." are added too. Methods, method specs and fields get no restriction.
 */
package com.selradex.usages;

import com.selradex.GoFileType;
import com.selradex.codeInsight.imports.GoImport;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.psi.properties.GoFilePropertiesParser;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.ScopeOptimizer;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.ThreeState;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUseScopeOptimizer implements ScopeOptimizer {
  @Nullable
  @Override
  public SearchScope getRestrictedUseScope(@NotNull PsiElement element) {
    // With no containing file there is nothing to narrow by, and null means no restriction.
    PsiFile file = element.getContainingFile();
    if (file == null) return null;

    // Checked before the method and field exclusion, so every element in a scratch file is
    // confined to that file.
    if (ScratchUtil.isScratch(file.getVirtualFile())) {
      return new LocalSearchScope(file);
    }

    if (element instanceof GoMethodSpec || element instanceof GoMethodDeclaration || GoPsiImplUtil.isFieldDefinition(element)) {
      return null;
    }
    GlobalSearchScope fileScope = ObjectUtils.tryCast(element.getUseScope(), GlobalSearchScope.class);
    // Only a global use scope is narrowed. A FilesScope is already an explicit file list and is
    // left unrestricted.
    if (fileScope == null || fileScope instanceof GlobalSearchScope.FilesScope) return null;

    if (element instanceof GoNamedElement) {
      if (!(file instanceof GoFile)) return null;
      // Builtin declarations are never narrowed.
      if (GoPsiImplUtil.builtin(element)) return null;
      return restrictedScopeForPackage(GoPackage.of(((GoFile)file)), fileScope, element);
    }
    // Other elements are narrowed by the package that unwrapGoPackage extracts, and a null package
    // gives no restriction.
    return restrictedScopeForPackage(GoPackageUtil.unwrapGoPackage(element), fileScope, element);
  }

  /**
   * Starts from the empty scope and unites directory scopes with sets of importing files. Index
   * lookups are bounded by useScope, while the package directories are added whole.
   */
  @Nullable
  private static GlobalSearchScope restrictedScopeForPackage(@Nullable GoPackage aPackage,
                                                             @NotNull GlobalSearchScope useScope,
                                                             @NotNull PsiElement element) {
    if (aPackage == null) return null;

    Project project = aPackage.getProject();
    GlobalSearchScope result = GlobalSearchScope.EMPTY_SCOPE;
    // When relative imports may resolve, any file that imports the parent directory, indexed under
    // the key "..", can reach this package.
    if (supportsRelativeImportPaths(project, GoUtil.module(element))) {
      Collection<VirtualFile> filesThatImportParentDirectory =
        FileBasedIndex.getInstance().getContainingFiles(GoImportedDirectoriesIndex.KEY, "..", useScope);
      result = result.uniteWith(GlobalSearchScope.filesScope(project, filesThatImportParentDirectory));
    }

    // Keys are last path segments, so the set merges duplicates: a directory named http and the
    // import path net/http both add "http" only once.
    Set<String> lastImportPathParts = new HashSet<>();
    for (VirtualFile directory : aPackage.getDirectories()) {
      lastImportPathParts.add(directory.getName());
      // false leaves out subdirectories, since a Go package is a single directory.
      result = result.uniteWith(GlobalSearchScopesCore.directoryScope(project, directory, false));
    }

    for (String importPath : aPackage.getAllImportPaths(false)) {
      lastImportPathParts.add(PathUtil.getFileName(importPath));
    }

    for (String lastImportPathPart : lastImportPathParts) {
      Collection<VirtualFile> fileThatImportsDirectory =
        FileBasedIndex.getInstance().getContainingFiles(GoImportedDirectoriesIndex.KEY, lastImportPathPart, useScope);
      result = result.uniteWith(GlobalSearchScope.filesScope(project, fileThatImportsDirectory));
    }
    return result;
  }

  /**
   * Asks each registered resolver in order, and the first definite answer wins. If every resolver
   * is unsure, or none is registered, the result is true.
   */
  private static boolean supportsRelativeImportPaths(@NotNull Project project, @Nullable Module module) {
    for (GoImportResolver resolver : GoImportResolver.EP_NAME.getExtensionList()) {
      ThreeState supports = resolver.supportsRelativeImportPaths(project, module);
      if (supports != ThreeState.UNSURE) return supports.toBoolean();
    }
    return true;
  }

  public static class GoImportedDirectoriesIndex extends ScalarIndexExtension<String> {
    /**
     * Keys are import-path last segments and values are unused, so a lookup yields only the set of
     * files that contain a key.
     */
    public static final ID<String, Void> KEY = ID.create("go.imported.directory.names");

    @NotNull
    @Override
    public FileBasedIndex.InputFilter getInputFilter() {
      return new DefaultFileTypeSpecificInputFilter(new FileType[]{GoFileType.INSTANCE});
    }

    @Override
    public boolean dependsOnFileContent() {
      // Keys come from parsing the file text, so any content change reindexes the file.
      return true;
    }

    @NotNull
    @Override
    public ID<String, Void> getName() {
      return KEY;
    }

    @NotNull
    @Override
    public DataIndexer<String, Void, FileContent> getIndexer() {
      return inputData -> {
        Map<String, Void> result = new HashMap<>();
        GoFilePropertiesParser parser = new GoFilePropertiesParser();
        for (GoImport goImport : parser.parseImports(inputData.getContentAsText())) {
          String path = goImport.getImportPath();
          // Canonicalizing first makes equivalent spellings of one path give the same key. An
          // empty last segment is never stored.
          String lastPart = PathUtil.getFileName(FileUtil.toCanonicalPath(path));
          if (!lastPart.isEmpty()) result.put(lastPart, null);
        }
        return result;
      };
    }

    @NotNull
    @Override
    public KeyDescriptor<String> getKeyDescriptor() {
      return EnumeratorStringDescriptor.INSTANCE;
    }

    @Override
    public int getVersion() {
      // Any change to how keys are computed needs a new number so that stored index data is
      // rebuilt.
      return 7;
    }
  }
}
