/*
 * Drives the dialog for moving Go declarations into another file. From the selected declarations
 * it builds a checklist of the movable top-level named elements of their file, with the selected
 * ones ticked, and offers the other Go files of the chosen directory as targets. It rejects a
 * target that holds one of the selections and passes the resulting checklist model to a
 * GoMoveDeclarationProcessor. The model wraps the infos from collectTopLevelDeclarationInfos, and
 * the processor also gets the open-in-editor choice.
 */
package com.selradex.refactor.move;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.refactor.ui.GoDeclarationInfo;
import com.selradex.refactor.ui.GoRefactoringDialogWithDeclarations;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

class GoMoveDeclarationDialog extends GoRefactoringDialogWithDeclarations<GoMoveDeclarationInfoModel> {
  GoMoveDeclarationDialog(@NotNull Collection<PsiElement> declarations, @NotNull Project project) {
    super(declarations, project);
    // init() builds the dialog's UI; the test-only constructor below skips it, so tests can drive
    // the logic without showing any components.
    init();
  }

  @TestOnly
  GoMoveDeclarationDialog(@NotNull Collection<PsiElement> declarations, @NotNull Project project, @NotNull String protocol) {
    super(declarations, project, protocol);
  }

  @NotNull
  @Override
  protected String getRefactoringName() {
    return RefactoringBundle.message("move.title");
  }

  @NotNull
  @Override
  protected List<GoDeclarationInfo> getDeclarationInfos() {
    // Only the first declaration's file is listed, so selections from other files never tick a
    // row; an empty selection, a missing containing file or a non-Go file fails here.
    GoFile file = Objects.requireNonNull((GoFile)Objects.requireNonNull(ContainerUtil.getFirstItem(myDeclarations)).getContainingFile());
    return collectTopLevelDeclarationInfos(file, myDeclarations);
  }

  @NotNull
  @VisibleForTesting
  static List<GoDeclarationInfo> collectTopLevelDeclarationInfos(
    @NotNull GoFile file, @NotNull Collection<PsiElement> declarations
  ) {
    List<GoDeclarationInfo> infos = new ArrayList<>();
    // Only direct children of the file are visited, so nested elements reach the list only through
    // collectNamedElements.
    for (PsiElement e = file.getFirstChild(); e != null; e = e.getNextSibling()) {
      if (!(e instanceof GoCompositeElement) || !GoMoveDeclarationDelegate.canBeMoved(e)) {
        continue;
      }

      // One movable top-level element can give several named elements, and each becomes its own
      // row.
      for (GoNamedElement element : GoRefactoringUtil.collectNamedElements((GoCompositeElement)e)) {
        GoDeclarationInfo info = new GoDeclarationInfo(element);
        // With strict set to false an element counts as its own ancestor, so a row is ticked when
        // it was selected itself or sits inside a selected declaration.
        info.setChecked(declarations.stream().anyMatch(declaration -> PsiTreeUtil.isAncestor(declaration, element, false)));
        infos.add(info);
      }
    }
    return infos;
  }

  @Override
  protected List<String> getFilesInDirectory(@NotNull PsiDirectory directory) {
    // The selections' own files are removed from the offered targets.
    Set<PsiFile> files = StreamEx.of(myDeclarations).map(PsiElement::getContainingFile).toSet();
    // test files are offered only when a declaration comes from a test file
    boolean inTests = ContainerUtil.or(files, f -> GoTestFinder.isTestFile(f));
    // Only Go files remain, listed without extension, so "util.go" is offered as "util".
    return StreamEx.of(directory.getFiles())
      .remove(files::contains)
      .filter(file -> inTests || !GoTestFinder.isTestFile(file))
      .select(GoFile.class)
      .map(PsiFileImpl::getName)
      .map(FileUtil::getNameWithoutExtension)
      .toList();
  }

  @Nullable
  @Override
  protected ValidationInfo validateFile(@NotNull String directoryPath, @NotNull String fileName) {
    // The base checks run first, and any message they produce is returned as it is.
    ValidationInfo superInfo = super.validateFile(directoryPath, fileName);
    if (superInfo != null) return superInfo;

    PsiDirectory directory = findDirectory(directoryPath);
    // If the directory can't be resolved, this extra check is skipped and the name passes.
    if (directory != null) {
      PsiFile file = directory.findFile(fileName + ".go");
      // The typed name plus ".go" is compared with the files holding the selections, since moving
      // into the source file is refused.
      if (file != null && StreamEx.of(myDeclarations).map(PsiElement::getContainingFile).anyMatch(file::equals)) {
        return new ValidationInfo(GoBundle.message("go.refactoring.move.file.should.differ.validation.message"), myFileTextField);
      }
    }

    return null;
  }

  @NotNull
  @Override
  protected GoMoveDeclarationInfoModel createDeclarationInfoModel(@NotNull List<GoDeclarationInfo> infos) {
    return new GoMoveDeclarationInfoModel(infos);
  }

  @NotNull
  @Override
  protected BaseRefactoringProcessor getRefactoringProcessor(@NotNull GoMoveDeclarationInfoModel model) {
    // The processor gets the model holding the ticked rows and whether the result should be opened
    // in the editor.
    return new GoMoveDeclarationProcessor(getProject(), model, isOpenInEditor());
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    // Focus starts in the directory combo box's editor, so the user can type a target path at
    // once.
    return getComboBoxEditor(myDirectoryComboBox);
  }

  @NotNull
  @Override
  protected String getRefactoringId() {
    return "GoMoveDeclarationDialog";
  }

  @NotNull
  @Override
  protected String getHelpId() {
    return "MovetoPackageRefactoring";
  }
}
