/*
 * Reference on a Go import path that can point at a go.mod module directive instead of a file.
 * From the importing file it finds the owning module via VgoUtil, then that module root's go.mod
 * and its module directive, which is used only when the module name is a prefix of the import path
 * ending at a '/' or at the path's end. Every public method re-runs that lookup. In module mode,
 * ranges are relative to the import spec; otherwise each call is handed to the wrapped
 * FileReference.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.impl.imports.GoImportPathReference;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.resolve.reference.impl.CachingReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoImportModuleNameReference extends CachingReference implements GoImportPathReference, LocalQuickFixProvider {
  @NotNull
  private final GoImportSpec myImportSpec;
  @NotNull
  private final GoStringLiteral myImportSpecLiteral;
  /**
   * Fallback reference that handles every case outside module mode; its range also decides which
   * import path segments count as the module name.
   */
  @NotNull
  private final FileReference myFileReference;

  public VgoImportModuleNameReference(@NotNull GoImportSpec importSpec, @NotNull FileReference fileReference) {
    myImportSpec = importSpec;
    myImportSpecLiteral = myImportSpec.getStringLiteral();
    myFileReference = fileReference;
  }

  @Nullable
  @Override
  public PsiElement resolveInner() {
    VgoModuleDirective resolved = resolveToModuleDirective();
    // A found directive is used only when the module name's range reaches past the start of this
    // file reference's range; otherwise the file reference resolves the segment.
    return resolved != null && isModuleNameReference(getModuleNameRangeInImportSpec(resolved)) ? resolved
                                                                                               : myFileReference.resolve();
  }

  @Nullable
  private TextRange getModuleNameRangeInImportSpec(@NotNull PsiNamedElement resolved) {
    String moduleName = resolved.getName();
    if (moduleName == null) return null;
    // skip the opening quote of the import path literal
    int importTextStart = myImportSpecLiteral.getTextRangeInParent().getStartOffset() + 1;
    return TextRange.create(importTextStart, importTextStart + moduleName.length());
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    return resolveToModuleDirective() != null ? super.isReferenceTo(element) : myFileReference.isReferenceTo(element);
  }

  @Override
  @NotNull
  public PsiElement getElement() {
    // In module mode the element is the import spec, so ranges from getModuleNameRangeInImportSpec
    // apply to the spec's text.
    return resolveToModuleDirective() != null ? myImportSpec : myFileReference.getElement();
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    VgoModuleDirective resolved = resolveToModuleDirective();
    if (resolved == null) {
      return myFileReference.getRangeInElement();
    }
    else {
      TextRange moduleNameRangeInImportSpec = getModuleNameRangeInImportSpec(resolved);
      return isModuleNameReference(moduleNameRangeInImportSpec) ? moduleNameRangeInImportSpec : myFileReference.getRangeInElement();
    }
  }

  private boolean isModuleNameReference(@Nullable TextRange range) {
    // Example: with a module name range ending at 14, a file reference range starting at 1 gives
    // true, while one starting at 15 gives false, so that later segment keeps its own resolution.
    return range != null && range.getEndOffset() > myFileReference.getRangeInElement().getStartOffset();
  }
  
  @Nullable
  private VgoModuleDirective resolveToModuleDirective() {
    PsiFile psiFile = myImportSpec.getContainingFile();
    VirtualFile file = psiFile.getVirtualFile();
    // A file with no virtual file never enters module mode; the decoded literal text is what gets
    // compared with the module name.
    return file != null ? getModuleDirective(myImportSpecLiteral.getDecodedText(), myImportSpec.getProject(), GoUtil.module(psiFile), file) : null;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    VgoModuleDirective resolved = resolveToModuleDirective();
    if (resolved == null) return myFileReference.getCanonicalText();
    TextRange range = getRangeInElement();
    String text = myImportSpecLiteral.getParent().getText();
    // The range is checked against the text of the literal's parent, and the file reference's text
    // is used if the range runs past its end.
    return range.getEndOffset() <= text.length() ? range.substring(text) : myFileReference.getCanonicalText();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    if (resolveToModuleDirective() == null) {
      return myFileReference.handleElementRename(newElementName);
    }
    else {
      // In module mode, renaming rewrites only the module-name range inside the import spec
      // through its manipulator.
      return (PsiElement)getManipulator(myImportSpec).handleContentChange(myImportSpec, getRangeInElement(), newElementName);
    }
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // In module mode this returns null and does not rebind.
    return resolveToModuleDirective() != null ? null : myFileReference.bindToElement(element);
  }

  @Nullable
  @Override
  public LocalQuickFix[] getQuickFixes() {
    // Quick fixes, isLast and absolute-path handling always come from the file reference, whatever
    // the mode.
    return myFileReference.getQuickFixes();
  }

  @Override
  public boolean isLast() {
    return myFileReference.isLast();
  }

  @Override
  public boolean isAbsolutePathReference() {
    return myFileReference.getFileReferenceSet().isAbsolutePathReference();
  }

  @Nullable
  private static VgoModuleDirective getModuleDirective(@NotNull String importPath,
                                                       @NotNull Project project,
                                                       @Nullable Module module,
                                                       @NotNull VirtualFile file) {
    VirtualFile goMod = findGoModFile(project, module, file);
    if (goMod == null) return null;
    return findModuleDirective(importPath, project, goMod);
  }

  @Nullable
  private static VirtualFile findGoModFile(@NotNull Project project, @Nullable Module module, @NotNull VirtualFile file) {
    Pair.NonNull<VgoModule, VgoDependency> moduleAndDependencyOfFile = VgoUtil.findModuleAndDependencyOfFile(project, module, file);
    if (moduleAndDependencyOfFile == null) return null;
    // The go.mod is looked up only at the root of the module half of the pair; the dependency half
    // is not used.
    VirtualFile root = moduleAndDependencyOfFile.first.getRoot();
    if (!root.isValid()) return null;
    VirtualFile goMod = root.findChild("go.mod");
    // An entry named go.mod that is a directory is rejected.
    return goMod != null && !goMod.isDirectory() ? goMod : null;
  }

  @Nullable
  private static VgoModuleDirective findModuleDirective(@NotNull String importPath,
                                                        @NotNull Project project,
                                                        @NotNull VirtualFile goModVirtualFile) {
    VgoFile goModFile = ObjectUtils.tryCast(PsiManager.getInstance(project).findFile(goModVirtualFile), VgoFile.class);
    if (goModFile == null) return null;
    String name = goModFile.getModuleName();
    // startsWith alone would also match example.com/mod against example.com/module, which is why
    // the separator check below is needed.
    if (name != null && importPath.startsWith(name)) {
      // Takes the first module directive among the file's stub children.
      VgoModuleDirective moduleDirective = PsiTreeUtil.getStubChildOfType(goModFile, VgoModuleDirective.class);
      if (moduleDirective == null) return null;
      return importPathHaveSeparatorAfterModuleName(importPath, name.length()) ? moduleDirective : null;
    }
    return null;
  }

  private static boolean importPathHaveSeparatorAfterModuleName(@NotNull String importPath, int moduleNameLength) {
    int importPathLength = importPath.length();
    // Example with name a/b (length 3): a/b gives true, a/b/c gives true because char 3 is '/',
    // and a/bc gives false.
    return moduleNameLength == importPathLength || moduleNameLength < importPathLength && importPath.charAt(moduleNameLength) == '/';
  }
}
