/*
 * Extends directory renaming for Go. After the superclass prepares the directory, the Go package
 * declared in it can be added to the rename map under the sanitized new name. That choice comes
 * from a test flag, a stored setting or a yes/no dialog whose "do not ask" answer is saved to that
 * setting. When the directory is named "vendor" before or after the rename, each direct child
 * directory is also added to the map under its current name.
 */
package com.selradex.refactor.rename;

import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.DoNotAskOption;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.rename.RenamePsiFileProcessor;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.ThreeState;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GoRenameDirectoryProcessor extends RenamePsiFileProcessor {
  /**
   * Read through TestModeFlags only in unit test mode, where it decides the package question in
   * place of the setting and the dialog.
   */
  static final Key<Boolean> TESTING_RENAME_PACKAGE = Key.create("GoRenameDirectoryProcessor.TESTING_RENAME_PACKAGE");

  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    if (element == null) {
      $$$reportNull$$$0(0);
    }
    return element instanceof PsiDirectory;
  }

  @Override
  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames, @NotNull SearchScope scope) {
    if (element == null) {
      $$$reportNull$$$0(1);
    }
    if (newName == null) {
      $$$reportNull$$$0(2);
    }
    if (allRenames == null) {
      $$$reportNull$$$0(3);
    }
    if (scope == null) {
      $$$reportNull$$$0(4);
    }
    // The superclass runs first, so its entries are already in allRenames before the package and
    // vendor entries are added.
    super.prepareRenaming(element, newName, allRenames, scope);
    if (element instanceof PsiDirectory) {
      PsiDirectory directory = (PsiDirectory)element;
      String oldName = directory.getName();
      // Both names pass through the same sanitizer, so they are compared in the same form. Two
      // directory names that sanitize to the same package name lead to no package rename.
      String oldPackageName = GoPsiImplUtil.sanitizePackageName(directory.getName());
      String newPackageName = GoPsiImplUtil.sanitizePackageName(newName);
      if (shouldAddPackageToRename(directory, oldPackageName, newPackageName)) {
        // The key is the package element built from the directory and its old package name; the
        // value is the sanitized new name, not the raw directory name.
        allRenames.put(GoPackage.in(directory, oldPackageName).toPsi(element.getProject()), newPackageName);
      }
      // Applies when renaming to or from "vendor". Only child directories are added, each under
      // its unchanged name; plain files are skipped.
      if ("vendor".equals(newName) || "vendor".equals(oldName)) {
        for (PsiElement file : element.getChildren()) {
          if (file instanceof PsiDirectory) allRenames.put(file, ((PsiDirectory)file).getName());
        }
      }
    }
  }

  private static boolean shouldAddPackageToRename(@NotNull PsiDirectory directory,
                                                  @NotNull String oldPackageName,
                                                  @NotNull String newPackageName) {
    if (directory == null) {
      $$$reportNull$$$0(5);
    }
    if (oldPackageName == null) {
      $$$reportNull$$$0(6);
    }
    if (newPackageName == null) {
      $$$reportNull$$$0(7);
    }
    // The cheap checks come first, so neither the settings nor a dialog is consulted when the
    // package name would not change or is not declared in the directory.
    if (oldPackageName.equals(newPackageName)) return false;
    if (!GoPackageUtil.getAllPackagesInDirectory(directory, null, true).contains(oldPackageName)) return false;
    // In unit test mode no dialog is shown and the flag alone gives the answer.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return TestModeFlags.is(TESTING_RENAME_PACKAGE);
    }
    GoCodeInsightSettings goCodeInsightSettings = GoCodeInsightSettings.getInstance();
    ThreeState renameDirectoryOption = goCodeInsightSettings.getRenamePackageOnDirectoryRenaming();
    // A stored YES or NO is used directly; only UNSURE leads to the dialog.
    if (renameDirectoryOption != ThreeState.UNSURE) return renameDirectoryOption.toBoolean();
    return MessageDialogBuilder.yesNo(RefactoringBundle.message("rename.title"),
                                      GoBundle.message("go.refactoring.rename.package.title", oldPackageName, newPackageName))
      .doNotAsk(new RenamePackageDoNotAskOption()).icon(Messages.getQuestionIcon()).ask(directory.getProject());
  }

  /**
   * Saves the dialog answer only when the "do not ask" box is ticked. Answering yes stores YES,
   * and anything else stores NO, so later directory renames skip the dialog.
   */
  private static class RenamePackageDoNotAskOption extends DoNotAskOption.Adapter {
    @Override
    public void rememberChoice(boolean isSelected, int exitCode) {
      if (isSelected) {
        GoCodeInsightSettings.getInstance().setRenamePackageOnDirectoryRenaming(ThreeState.fromBoolean(exitCode == Messages.YES));
      }
    }
  }

  /**
   * Maps the index to the null parameter and its method. Indexes 0 to 4 belong to the overridden
   * methods and 5 to 7 to shouldAddPackageToRename. The method always throws
   * IllegalArgumentException.
   */
  @SuppressWarnings("ALL")
  private static void $$$reportNull$$$0(int index) {
    Object[] args = new Object[3];
    switch (index) {
      case 0:
      case 1:
      default:
        args[0] = "element";
        break;
      case 2:
        args[0] = "newName";
        break;
      case 3:
        args[0] = "allRenames";
        break;
      case 4:
        args[0] = "scope";
        break;
      case 5:
        args[0] = "directory";
        break;
      case 6:
        args[0] = "oldPackageName";
        break;
      case 7:
        args[0] = "newPackageName";
        break;
    }
    args[1] = "com/selradex/refactor/rename/GoRenameDirectoryProcessor";
    switch (index) {
      case 0:
      default:
        args[2] = "canProcessElement";
        break;
      case 1:
      case 2:
      case 3:
      case 4:
        args[2] = "prepareRenaming";
        break;
      case 5:
      case 6:
      case 7:
        args[2] = "shouldAddPackageToRename";
        break;
    }
    String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
