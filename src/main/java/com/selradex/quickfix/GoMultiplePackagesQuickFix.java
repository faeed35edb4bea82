package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives every Go file of the directory the same package name, as a directory may hold only one
 * package (and its external test package, whose "_test" suffix is kept).
 */
public class GoMultiplePackagesQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private static final String TEST_SUFFIX = "_test";
  /** A package of documentation files, which the go tool ignores; it is left as it is. */
  private static final String DOCUMENTATION = "documentation";

  @NotNull private final String myPackageName;
  @NotNull private final Collection<String> myPackages;

  /**
   * In the editor one fix is made, for the file's own name; in a batch run one for each name found
   * (isOnTheFly tells which). Either way the fix renames to packageName.
   */
  public GoMultiplePackagesQuickFix(@NotNull PsiElement packageClause,
                                    @NotNull String packageName,
                                    @NotNull Collection<String> packages,
                                    boolean isOnTheFly) {
    super(packageClause);
    myPackageName = packageName;
    myPackages = new ArrayList<>(packages);
  }

  @NotNull
  @Override
  public String getText() {
    return GoBundle.message("go.fix.rename.packages.text", myPackageName);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.rename.packages.name");
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    PsiDirectory directory = file.getContainingDirectory();
    if (directory == null) return;
    List<GoFile> files = new ArrayList<>();
    for (PsiFile child : directory.getFiles()) {
      if (child instanceof GoFile) files.add((GoFile)child);
    }
    for (GoFile goFile : files) {
      GoPackageClause clause = goFile.getPackage();
      String name = clause != null ? clause.getName() : null;
      if (name == null || DOCUMENTATION.equals(name)) continue;
      boolean test = name.endsWith(TEST_SUFFIX) && !myPackages.contains(name);
      String newName = test ? myPackageName + TEST_SUFFIX : myPackageName;
      if (newName.equals(name)) continue;
      GoPackageClause newClause = GoElementFactory.createFileFromText(project, "package " + newName).getPackage();
      if (newClause != null) clause.replace(newClause);
    }
  }
}
