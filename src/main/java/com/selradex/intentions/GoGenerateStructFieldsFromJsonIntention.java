/*
 * Adds fields to an existing Go struct from pasted JSON, offered when a single caret sits anywhere
 * inside a struct type. Invoking it queues a modal dialog on the event queue. That dialog turns
 * the JSON into a Go type spec and rejects any result that is not a struct with both braces. After
 * OK, each field declaration of the generated struct is copied into the target struct before an
 * anchor chosen from the caret offset. The caret then moves to the first copied field and the
 * struct is reformatted. The PSI edits run in their own write action because the intention itself
 * does not start one.
 */
package com.selradex.intentions;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.DocumentUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGenerateStructFieldsFromJsonIntention extends BaseElementAtCaretIntentionAction {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    String family = getFamilyName();
    return family;
  }

  @Override
  @NotNull
  @IntentionFamilyName
  public String getFamilyName() {
    String message = GoBundle.message("go.intention.generate.struct.fields.from.json");
    return message;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Insertion uses one caret offset, so the intention is hidden when several carets are present.
    if (editor.getCaretModel().getCaretCount() != 1) return false;
    return PsiTreeUtil.getParentOfType(element, GoStructType.class) != null;
  }

  @Override
  public boolean startInWriteAction() {
    // The dialog must not open inside a write action, so invoke runs outside one and the edit
    // later takes its own.
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoStructType targetStruct = PsiTreeUtil.getParentOfType(element, GoStructType.class);
    if (targetStruct == null) return;
    if (editor == null) return;

    showDialogAndGenerate(project, editor, targetStruct);
  }

  public static void showDialogAndGenerate(@NotNull Project project, @NotNull Editor editor, @NotNull GoStructType target) {
    // Deferring to the event queue lets the intention call return before the modal dialog blocks.
    ApplicationManager.getApplication().invokeLater(() -> {
      GoGenerateTypeFromJsonDialog dialog = new GoGenerateTypeFromJsonDialog(project, target) {
        @Nullable
        @Override
        @Nls(capitalization = Nls.Capitalization.Sentence)
        protected String validateGeneratedType(@NotNull GoTypeSpec type) {
          // Rejecting non-struct results and structs missing a brace is what makes the unchecked
          // cast and the requireNonNull on the generated struct below hold.
          GoStructType struct = ObjectUtils.tryCast(type.getSpecType().getType(), GoStructType.class);
          if (struct == null || struct.getLbrace() == null || struct.getRbrace() == null) {
            return GoBundle.message("go.intention.generate.struct.fields.from.json.error");
          }
          return super.validateGeneratedType(type);
        }
      };
      // Cancel or close leaves the target struct untouched.
      if (!dialog.showAndGet()) return;

      // The PSI edits need a write action, and this one does not register as a separate undoable
      // command.
      DocumentUtil.writeInRunUndoTransparentAction(() -> {
        GoTypeSpec type = Objects.requireNonNull(dialog.getGeneratedType());
        GoStructType generatedStruct = Objects.requireNonNull((GoStructType)type.getSpecType().getType());

        // The offset is read after the dialog closes, so it reflects the caret at insertion time.
        int caretPosition = editor.getCaretModel().getOffset();
        PsiElement anchor = getAnchor(project, target, caretPosition);

        // Inserting every field before the same anchor keeps their order. Generated fields A and B
        // end up as A, B, anchor, and the caret moves to A.
        boolean first = true;
        for (GoFieldDeclaration fieldDeclaration : generatedStruct.getFieldDeclarationList()) {
          PsiElement added = target.addBefore(fieldDeclaration, anchor);
          if (first) {
            editor.getCaretModel().moveToOffset(added.getTextRange().getStartOffset());
            first = false;
          }
        }
        GoFormatterUtil.reformat(target);
      });
    });
  }

  /**
   * Picks the element to insert before. With fields starting at offsets 10 and 30, a caret at 20
   * gives the field at 30, and a caret at 40 gives the closing brace. A struct without a closing
   * brace gets one borrowed from a factory-built block, placed after a newline that follows the
   * opening brace.
   */
  @NotNull
  private static PsiElement getAnchor(@NotNull Project project, @NotNull GoStructType target, int caretPosition) {
    for (GoFieldDeclaration fieldDeclaration : target.getFieldDeclarationList()) {
      // Using >= means a caret exactly at a field's start inserts the new fields before that
      // field.
      if (fieldDeclaration.getTextRange().getStartOffset() >= caretPosition) return fieldDeclaration;
    }

    PsiElement anchor = target.getRbrace();
    if (anchor == null) {
      GoBlock block = GoElementFactory.createBlock(project);
      PsiElement newline = target.addAfter(GoElementFactory.createNewLine(project), target.getLbrace());
      anchor = target.addAfter(Objects.requireNonNull(block.getRbrace()), newline);
    }
    return anchor;
  }
}
