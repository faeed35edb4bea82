/*
 * Keeps a Go test file and its production file renamed as a pair. Renaming x_test.go to y_test.go
 * adds x.go → y.go to the rename map, and renaming x.go to y.go adds x_test.go → y_test.go. The
 * partner is looked up in the same directory. No partner is added when the project view nests one
 * file under the other. Otherwise the pairing is decided by a test flag, a stored setting or a
 * yes/no dialog whose "do not ask" answer is saved to that setting.
 */
package com.selradex.refactor.rename;

import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.intellij.ide.projectView.impl.NestingTreeStructureProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DoNotAskOption;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.rename.RenamePsiFileProcessor;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoRenameFileProcessor extends RenamePsiFileProcessor {
  /**
   * Read through TestModeFlags only in unit test mode, where it decides whether the partner file
   * is renamed.
   */
  static final Key<Boolean> TESTING_RENAME_CORRESPONDING_FILE = Key.create("GoRenameFileProcessor.TESTING_RENAME_CORRESPONDING_FILE");

  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    if (element == null) {
      $$$reportNull$$$0(0);
    }
    return element instanceof GoFile;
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
    if (element instanceof GoFile) {
      VirtualFile file = ((GoFile)element).getVirtualFile();
      // A test file is paired only when its new name keeps the _test.go suffix. Renaming
      // foo_test.go to foo.go adds nothing.
      if (GoTestFinder.isTestFile((GoFile)element)) {
        if (newName.endsWith("_test.go")) {
          // For example, foo_test.go gives foo.go.
          String productionFileName = StringUtil.trimEnd(file.getName(), "_test.go") + ".go";
          // The "../" path is resolved from the file itself, which reaches its directory, so this
          // finds a sibling with that name or returns null.
          VirtualFile productionFile = file.findFileByRelativePath("../" + productionFileName);
          GoFile fileToRename = findGoFile(productionFile, element.getManager());
          if (fileToRename != null && shouldAddFileToRename(
            fileToRename,
            file,
            GoBundle.message("go.refactoring.rename.production.file.title", fileToRename.getName()))) {
            // For example, a new name of bar_test.go gives bar.go for the production file.
            allRenames.put(fileToRename, StringUtil.trimEnd(newName, "_test.go") + ".go");
          }
        }
      }
      else if (!newName.endsWith("_test.go")) {
        // For example, foo.go gives foo_test.go, since the extension is dropped before the suffix
        // is added.
        String testFileName = file.getNameWithoutExtension() + "_test.go";
        VirtualFile testFile = file.findFileByRelativePath("../" + testFileName);
        GoFile fileToRename = findGoFile(testFile, element.getManager());
        if (fileToRename != null && shouldAddFileToRename(
          fileToRename,
          file,
          GoBundle.message("go.refactoring.rename.test.file.title", fileToRename.getName()))) {
          // For example, bar.go gives bar_test.go. A new name without ".go", such as "bar", is
          // left as is by trimEnd and also gives bar_test.go.
          allRenames.put(fileToRename, StringUtil.trimEnd(newName, ".go") + "_test.go");
        }
      }
    }
  }

  @Nullable
  private static GoFile findGoFile(@Nullable VirtualFile file, @NotNull PsiManager psiManager) {
    if (psiManager == null) {
      $$$reportNull$$$0(5);
    }
    // Returns null when the sibling was not found or its PSI file is not a GoFile.
    return file != null ? ObjectUtils.tryCast(psiManager.findFile(file), GoFile.class) : null;
  }

  private static boolean shouldAddFileToRename(@NotNull GoFile file,
                                               @NotNull VirtualFile related,
                                               @NotNull @NlsContexts.DialogMessage String message) {
    if (file == null) {
      $$$reportNull$$$0(6);
    }
    if (related == null) {
      $$$reportNull$$$0(7);
    }
    if (message == null) {
      $$$reportNull$$$0(8);
    }
    Project project = file.getProject();
    VirtualFile virtualFile = file.getVirtualFile();
    // The nesting is checked in both directions. When either file is shown as a child of the
    // other, no partner is added and no dialog appears.
    if (isChildInProjectView(virtualFile, related, project) || isChildInProjectView(related, virtualFile, project)) return false;
    // In unit test mode the flag alone gives the answer, without settings or a dialog.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return TestModeFlags.is(TESTING_RENAME_CORRESPONDING_FILE);
    }
    GoCodeInsightSettings goCodeInsightSettings = GoCodeInsightSettings.getInstance();
    ThreeState renameCorrespondingFileOption = goCodeInsightSettings.getRenameCorrespondingTestOrProductionFile();
    // A stored YES or NO is used directly; only UNSURE leads to the dialog.
    if (renameCorrespondingFileOption != ThreeState.UNSURE) return renameCorrespondingFileOption.toBoolean();
    return MessageDialogBuilder.yesNo(RefactoringBundle.message("rename.title"), message)
      .doNotAsk(new RenameFileDoNotAskOption()).icon(Messages.getQuestionIcon()).ask(project);
  }

  /**
   * True when the nesting provider lists the child among the files it shows under the parent.
   */
  private static boolean isChildInProjectView(VirtualFile parent, VirtualFile child, Project project) {
    return NestingTreeStructureProvider.getFilesShownAsChildrenInProjectView(project, parent).stream()
      .map(info -> info.file)
      .anyMatch(child::equals);
  }

  /**
   * Saves the dialog answer only when the "do not ask" box is ticked. Answering yes stores YES,
   * and anything else stores NO, so later file renames skip the dialog.
   */
  private static class RenameFileDoNotAskOption extends DoNotAskOption.Adapter {
    @Override
    public void rememberChoice(boolean isSelected, int exitCode) {
      if (isSelected) {
        GoCodeInsightSettings.getInstance()
          .setRenameCorrespondingTestOrProductionFile(ThreeState.fromBoolean(exitCode == Messages.YES));
      }
    }
  }

  /**
   * Maps the index to the null parameter and its method across the four checked methods. The
   * method always throws IllegalArgumentException.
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
        args[0] = "psiManager";
        break;
      case 6:
        args[0] = "file";
        break;
      case 7:
        args[0] = "related";
        break;
      case 8:
        args[0] = "message";
        break;
    }
    args[1] = "com/selradex/refactor/rename/GoRenameFileProcessor";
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
        args[2] = "findGoFile";
        break;
      case 6:
      case 7:
      case 8:
        args[2] = "shouldAddFileToRename";
        break;
    }
    String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
