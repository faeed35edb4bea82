package com.selradex.codeInsight.imports;

import com.selradex.GoFileType;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Imports the package that an unresolved package qualifier names. Candidates are the packages of
 * that name which resolve for the file; with one candidate the import can be added on the fly, with
 * several the user chooses.
 */
public class GoImportPackageQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private static final Comparator<String> BY_PATH = Comparator.comparingInt((String path) -> path.split("/").length)
    .thenComparing(Comparator.naturalOrder());

  @NotNull private final String myPackageName;

  public GoImportPackageQuickFix(@NotNull PsiReference reference) {
    super(reference.getElement());
    myPackageName = reference.getRangeInElement().substring(reference.getElement().getText());
  }

  /**
   * The reference of an unqualified, unresolved name that may be a package qualifier; null for any
   * other element.
   */
  @Nullable
  public static PsiReference getReference(@Nullable PsiElement element) {
    if (!(element instanceof GoReferenceExpressionBase) || !element.isValid()) return null;
    GoReferenceExpressionBase expression = (GoReferenceExpressionBase)element;
    if (expression.getQualifier() != null) return null;
    PsiReference reference = expression.getReference();
    return reference != null && reference.resolve() == null ? reference : null;
  }

  public static boolean canAddUnambiguousImportsOnTheFly(@NotNull Project project, @NotNull PsiFile file) {
    return file instanceof GoFile && !(file instanceof GoCodeFragment) &&
           GoImportsSettings.getInstance(project).isAddUnambiguousImportsOnTheFly();
  }

  /**
   * The alias to import the path under so that the file may call it packageName: none when the
   * path's last element already gives that name.
   */
  @Nullable
  public static String getImportAlias(@NotNull String importPath, @NotNull String packageName) {
    return packageName.equals(GoPsiImplUtil.sanitizePackageName(importPath)) ? null : packageName;
  }

  @Override
  public @Nullable PsiElement getStartElement() {
    return super.getStartElement();
  }

  /**
   * Adds the import when there is exactly one candidate and the file may take it without asking;
   * returns whether it did. Showing a hint needs a screen, so showHint changes nothing here.
   */
  public boolean doAutoImportOrShowHint(@NotNull Editor editor, boolean showHint) {
    PsiElement element = getStartElement();
    PsiFile file = element != null ? element.getContainingFile() : null;
    if (file == null || getReference(element) == null || !canAddUnambiguousImportsOnTheFly(file.getProject(), file)) return false;
    List<String> paths = getImportPathsToImport((GoFile)file);
    if (paths.size() != 1) return false;
    WriteCommandAction.runWriteCommandAction(file.getProject(), getText(), null, () -> addImport((GoFile)file, paths.get(0)), file);
    return true;
  }

  @NotNull
  @Override
  public String getText() {
    PsiElement element = getStartElement();
    PsiFile file = element != null ? element.getContainingFile() : null;
    List<String> paths = file instanceof GoFile ? getImportPathsToImport((GoFile)file) : List.of();
    return paths.size() == 1 ? GoBundle.message("go.fix.import.package.text", paths.get(0)) : getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.import.package.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    return file instanceof GoFile && getReference(startElement) != null && !getImportPathsToImport((GoFile)file).isEmpty();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    if (!(file instanceof GoFile)) return;
    List<String> paths = getImportPathsToImport((GoFile)file);
    if (paths.size() == 1) {
      addImport((GoFile)file, paths.get(0));
    }
    else if (paths.size() > 1 && editor != null) {
      // With several candidates the user chooses the path; the import is added in a command of its own.
      JBPopupFactory.getInstance().createPopupChooserBuilder(paths)
        .setTitle(GoBundle.message("go.fix.import.package.choose.title"))
        .setRequestFocus(true)
        .setItemChosenCallback(path -> WriteCommandAction.runWriteCommandAction(
          project, GoBundle.message("go.fix.import.package.text", path), null, () -> addImport((GoFile)file, path), file))
        .createPopup().showInBestPositionFor(editor);
    }
  }

  private void addImport(@NotNull GoFile file, @NotNull String importPath) {
    file.addImport(importPath, getImportAlias(importPath, myPackageName));
  }

  /**
   * The import paths of the packages of that name which resolve for the file, shortest first,
   * leaving out the file's own package, those it imports already and those it can't import.
   */
  @NotNull
  private List<String> getImportPathsToImport(@NotNull GoFile file) {
    Project project = file.getProject();
    Module module = GoUtil.module(file);
    boolean vendoringEnabled = GoVendoringUtil.isVendoringEnabled(module);
    ResolveState context = GoPsiImplUtil.createContextOnElement(file);
    PsiManager manager = PsiManager.getInstance(project);
    VirtualFile ownDirectory = file.getOriginalFile().getVirtualFile() != null ? file.getOriginalFile().getVirtualFile().getParent() : null;
    Set<VirtualFile> directories = new HashSet<>();
    Set<String> paths = new TreeSet<>(BY_PATH);
    for (VirtualFile goFile : FileTypeIndex.getFiles(GoFileType.INSTANCE, GoUtil.goPathResolveScope(file))) {
      VirtualFile parent = goFile.getParent();
      if (parent == null || parent.equals(ownDirectory) || !directories.add(parent)) continue;
      PsiDirectory directory = manager.findDirectory(parent);
      String importPath = directory != null ? GoSdkUtil.getImportPath(directory, vendoringEnabled) : null;
      if (importPath == null || !GoPsiImplUtil.canBeImported(directory, importPath, file)) continue;
      if (!GoPackageUtil.getAllPackagesInDirectory(directory, module, true).contains(myPackageName)) continue;
      Collection<GoPackage> packages = GoPackageUtil.findByImportPath(importPath, project, module, context);
      if (packages != null && ContainerUtil.exists(packages, p -> p.getDirectories().contains(parent))) paths.add(importPath);
    }
    for (GoImportSpec spec : file.getImports()) {
      paths.remove(spec.getPath());
    }
    return new ArrayList<>(paths);
  }
}
