package com.selradex.psi.impl.imports;

import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoStringLiteral;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The references of an import path, one per path element ({@code golang.org}, {@code x},
 * {@code net}). The path is looked up in the directories an import may come from: the importing
 * directory for relative paths, else the vendor directories above the importing file, then the
 * module, GOPATH and SDK source roots.
 */
public class GoImportReferenceSet extends FileReferenceSet {
  public GoImportReferenceSet(@NotNull GoImportSpec importSpec) {
    super(importSpec.getPath(), importSpec, pathStartOffset(importSpec), null, true);
  }

  private static int pathStartOffset(@NotNull GoImportSpec importSpec) {
    GoStringLiteral literal = importSpec.getStringLiteral();
    // The path starts after the opening quote or backquote.
    return literal.getStartOffsetInParent() + 1;
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new GoImportReference(this, range, index, text);
  }

  public boolean isRelativeImport() {
    String path = getPathString();
    return path.equals(".") || path.equals("..") || path.startsWith("./") || path.startsWith("../");
  }

  @Override
  public boolean isAbsolutePathReference() {
    return false;
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiElement element = getElement();
    PsiFile file = element.getContainingFile();
    Project project = element.getProject();
    List<PsiFileSystemItem> result = new ArrayList<>();
    PsiManager manager = PsiManager.getInstance(project);
    for (VirtualFile root : getImportPathContexts(getPathString(), project, GoUtil.module(element), file).toList()) {
      PsiDirectory directory = manager.findDirectory(root);
      if (directory != null) result.add(directory);
    }
    return result;
  }

  /**
   * The roots an import path is looked up in, most specific first.
   */
  @NotNull
  public static StreamEx<VirtualFile> getImportPathContexts(@NotNull String importPath,
                                                            @NotNull Project project,
                                                            @Nullable Module module,
                                                            @Nullable PsiElement context) {
    PsiFile file = context != null ? context.getContainingFile() : null;
    if (file != null) file = file.getOriginalFile();
    VirtualFile contextFile = file != null ? file.getVirtualFile() : null;
    VirtualFile contextDirectory = contextFile != null ? contextFile.getParent() : null;

    boolean relative = importPath.equals(".") || importPath.equals("..") || importPath.startsWith("./") || importPath.startsWith("../");
    if (relative) {
      return contextDirectory != null ? StreamEx.of(contextDirectory) : StreamEx.empty();
    }

    Set<VirtualFile> result = new LinkedHashSet<>();
    Collection<VirtualFile> sourceRoots = GoSdkUtil.getSourcesPathsToLookup(project, module, contextFile);
    if (contextDirectory != null && GoVendoringUtil.isVendoringEnabled(module)) {
      result.addAll(GoSdkUtil.collectVendorDirectories(contextDirectory, sourceRoots));
    }
    result.addAll(sourceRoots);
    return StreamEx.of(result).filter(VirtualFile::isValid);
  }

  /**
   * Whether a directory can be imported: not hidden, not ignored by the go tool (a name starting
   * with '.' or '_', or testdata).
   */
  public static boolean isImportableDirectory(@NotNull VirtualFile directory, @Nullable Module module) {
    if (!directory.isValid() || !directory.isDirectory()) return false;
    String name = directory.getName();
    return !name.startsWith(".") && !name.startsWith("_") && !name.equals("testdata");
  }

  @NotNull
  static Collection<GoImportResolver> getResolvers() {
    List<GoImportResolver> resolvers = GoImportResolver.EP_NAME.getExtensionList();
    return resolvers != null ? resolvers : Collections.emptyList();
  }
}
