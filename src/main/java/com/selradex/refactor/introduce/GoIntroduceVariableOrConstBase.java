/*
 * Drives introduce variable and introduce constant from an editor. The protected performAction
 * picks the expression from the selection or from the caret. The private overload then checks it,
 * gathers its occurrences and the statement to anchor on, suggests names, and runs introduce in a
 * write command. introduce writes the declaration and puts the name in place of the occurrences.
 * It leaves the caret on the new name for the in-place rename that may follow.
 */
package com.selradex.refactor.introduce;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Introduce variable or constant: declares the selected expression (or the one at the caret) under
 * a suggested name right before the statement that first uses it, and puts the name in place of
 * every occurrence of the expression in the function.
 */
public abstract class GoIntroduceVariableOrConstBase {

  protected void performAction(@NotNull GoIntroduceOperation operation) {
    Editor editor = operation.getEditor();
    Project project = operation.getProject();
    // Committing first makes the PSI match the document's latest text before any element is looked
    // up.
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    SelectionModel selection = editor.getSelectionModel();
    if (selection.hasSelection()) {
      // The expression found in the selection is used directly; if there is none, the private
      // overload reports the error.
      performAction(operation, GoRefactoringUtil.findExpressionInSelection(operation.getFile(), selection.getSelectionStart(), selection.getSelectionEnd()));
      return;
    }
    // With only a caret, the user chooses among the expressions around it; a single one is taken at once.
    List<GoExpression> expressions = GoRefactoringUtil.collectExtractableExpressions(
      GoRefactoringUtil.findExpressionAtOffset(operation.getFile(), editor.getCaretModel().getOffset()));
    if (expressions.size() > 1) {
      IntroduceTargetChooser.showChooser(editor, expressions, new Pass<>() {
        @Override
        public void pass(GoExpression expression) {
          performAction(operation, expression);
        }
      }, GoExpression::getText);
      return;
    }
    // A single expression is used at once; none gives null, which the overload reports as an
    // error.
    performAction(operation, ContainerUtil.getFirstItem(expressions));
  }

  private void performAction(@NotNull GoIntroduceOperation operation, @Nullable GoExpression expression) {
    Editor editor = operation.getEditor();
    Project project = operation.getProject();
    // An expression outside any statement has no statement to put the declaration before.
    if (expression == null || PsiTreeUtil.getParentOfType(expression, GoStatement.class) == null) {
      showError(operation, GoBundle.message("go.refactoring.introduce.no.expression.error.message"));
      return;
    }
    // A constant takes only an expression that Go evaluates at compile time.
    if (operation.isConstant() && !expression.isConstant()) {
      showError(operation, GoBundle.message("go.refactoring.introduce.not.constant.error.message"));
      return;
    }
    operation.setExpression(expression);

    List<PsiElement> occurrences = new ArrayList<>(GoRefactoringUtil.getLocalOccurrences(expression));
    // The expression itself must be among the occurrences; if the search left it out, it is put
    // first.
    if (!ContainerUtil.exists(occurrences, o -> o == expression)) occurrences.add(0, expression);
    operation.setOccurrences(occurrences);

    // The anchor is the statement before which the declaration is inserted; anything else ends the
    // run with an error.
    PsiElement anchor = GoRefactoringUtil.findLocalAnchor(occurrences);
    if (!(anchor instanceof GoStatement)) {
      showError(operation, GoBundle.message("go.refactoring.introduce.no.expression.error.message"));
      return;
    }
    LinkedHashSet<String> names = suggestNames(expression, anchor, operation.isConstant());
    // The first suggestion is used for now; the full set goes to the in-place rename.
    operation.setName(ContainerUtil.getFirstItem(names));

    // The write command makes the edit one undoable step under the refactoring's title.
    WriteCommandAction.runWriteCommandAction(project, getTitle(operation), null, () -> introduce(operation, (GoStatement)anchor));
    // Where the editor renames in place, the new name is left to edit there, with the other suggested names.
    if (editor.getSettings().isVariableInplaceRenameEnabled()) {
      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
      // introduce left the caret on the new name, so the named element around the caret is the new
      // definition.
      GoNamedElement definition = file == null ? null : PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), GoNamedElement.class);
      if (definition != null) new MemberInplaceRenamer(definition, null, editor).performInplaceRefactoring(names);
    }
  }

  @NotNull
  private static LinkedHashSet<String> suggestNames(@NotNull GoExpression expression, @NotNull PsiElement context, boolean constant) {
    LinkedHashSet<String> names = GoNameSuggestionProvider.getSuggestedNames(expression, context);
    // Fallback when no name is suggested: c for a constant, v for a variable.
    if (names.isEmpty()) names.add(constant ? "c" : "v");
    return names;
  }

  private static void introduce(@NotNull GoIntroduceOperation operation, @NotNull GoStatement anchor) {
    Project project = operation.getProject();
    GoExpression expression = operation.getExpression();
    String name = operation.getName();
    if (expression == null || name == null) return;
    // For the name n and the expression x + 1, this gives const n = x + 1 or n := x + 1.
    String declarationText = operation.isConstant() ? "const " + name + " = " + expression.getText()
                                                    : name + " := " + expression.getText();
    GoStatement declaration = GoElementFactory.createStatement(project, declarationText);

    PsiElement inserted;
    // An expression that is a statement by itself becomes the declaration.
    if (anchor.getTextRange().equals(expression.getTextRange()) && operation.getOccurrences().size() == 1) {
      // With the name v, f() becomes v := f(), and no other occurrence needs a reference.
      inserted = anchor.replace(declaration);
    }
    else {
      // Otherwise the declaration goes before the anchor with a new line after it, and each
      // occurrence still in the tree becomes a reference to the name.
      inserted = anchor.getParent().addBefore(declaration, anchor);
      anchor.getParent().addAfter(GoElementFactory.createNewLine(project), inserted);
      for (PsiElement occurrence : operation.getOccurrences()) {
        if (occurrence.isValid()) occurrence.replace(GoElementFactory.createReferenceExpression(project, name));
      }
    }
    // The expression's text is laid out anew in its own statement (gofmt spaces n*3 in a sum, n * 3 alone).
    CodeEditUtil.markToReformat(inserted.getNode(), true);
    // The name starts the declaration, or follows const and a space for a constant: a constant
    // inserted at offset 100 puts the caret at 106.
    int nameOffset = inserted.getTextRange().getStartOffset() + (operation.isConstant() ? "const ".length() : 0);
    operation.getEditor().getCaretModel().moveToOffset(nameOffset);
    operation.getEditor().getSelectionModel().removeSelection();
  }

  @NotNull
  private static String getTitle(@NotNull GoIntroduceOperation operation) {
    return GoBundle.message(operation.isConstant() ? "go.refactoring.introduce.constant.title" : "go.refactoring.introduce.variable.title");
  }

  private static void showError(@NotNull GoIntroduceOperation operation, @Nullable String message) {
    CommonRefactoringUtil.showErrorHint(operation.getProject(), operation.getEditor(), String.valueOf(message), getTitle(operation), null);
  }
}
