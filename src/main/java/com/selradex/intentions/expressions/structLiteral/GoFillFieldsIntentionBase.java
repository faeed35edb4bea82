/*
 * Implements the shared struct literal fill intention, driven by an options object that each
 * subclass fixes. Both isAvailable and invoke locate the literal through GoFillStructInfo.get with
 * the same two option flags, then hand it to a GoFillStructHandler. Without field selection, the
 * handler runs at once inside the platform's write action and fills with an always-true filter.
 * With selection, a chooser of unfilled fields plus two checkboxes is shown first, and the handler
 * runs in an explicit write action only if the dialog is confirmed, using the picked fields as its
 * filter.
 */
package com.selradex.intentions.expressions.structLiteral;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.generate.constructor.GoMemberChooser;
import com.selradex.intentions.generate.constructor.GoMemberChooserNode;
import com.selradex.psi.GoNamedElement;
import com.google.common.base.Predicates;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoFillFieldsIntentionBase extends GoBaseIntentionAction {

  private final GoFillStructOptions myOptions;

  protected GoFillFieldsIntentionBase(@NotNull GoFillStructOptions options) {
    myOptions = options;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    return isAvailable(project, editor, element, false);
  }

  /**
   * The forCompletion flag is only passed through to GoFillStructInfo.get, while invoke always
   * passes false; recursive variants are offered only when the handler can fill the struct type
   * recursively.
   */
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element, boolean forCompletion) {
    // An editor is required because invoke and the chooser work with it, so with no editor the
    // intention is never offered.
    if (super.isAvailable(project, editor, element) && editor != null) {
      GoFillStructInfo structInfo = GoFillStructInfo.get(element, myOptions.isAvailableOnEmptyLiteral(), 
                                                         myOptions.isAvailableWhenAllFieldsFilled(), 
                                                         forCompletion);
      return structInfo != null && (!myOptions.isRecursiveMode() || GoFillStructHandler.canFillRecursively(structInfo.getStructType()));
    }
    return false;
  }

  @Override
  protected boolean isAvailableInCodeFragment() {
    return false;
  }

  @Override
  public boolean startInWriteAction() {
    // A modal chooser cannot open inside a write action, so selecting variants start outside one
    // and wrap the edit in WriteAction.run themselves.
    return !myOptions.isSelectFields();
  }

  @Override
  public @Nullable PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // Asks for the whole current file to be made writable rather than just the element under the
    // caret.
    return currentFile;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    if (editor == null) return;
    GoFillStructInfo structInfo = GoFillStructInfo.get(element, myOptions.isAvailableOnEmptyLiteral(),
                                                       myOptions.isAvailableWhenAllFieldsFilled(),
                                                       false);
    // The literal is looked up again here, and if it can no longer be found nothing is changed.
    if (structInfo == null) return;
    // An already multiline literal stays multiline: for a literal whose braces sit on separate
    // lines, multiline is passed as true even when the option or the checkbox is off.
    boolean literalIsMultiline = structInfo.getLiteralValue().textContains('\n');

    if (!myOptions.isSelectFields()) {
      GoFillStructHandler handler = new GoFillStructHandler(
        myOptions.isRecursiveMode(), 
        myOptions.isEnforceMultiline() || literalIsMultiline,
        myOptions.isRemoveKeys(), 
        myOptions.isInteractive()
      );
      handler.fill(project, editor, structInfo, Predicates.alwaysTrue());
    }
    else {
      JBCheckBox enforceMultilineCB = new JBCheckBox(GoBundle.message("go.intention.fill.all.fields.enforce.multiline.checkbox"),
                                                     myOptions.isEnforceMultiline());
      JBCheckBox recursivelyCB = createRecursivelyCheckBox(structInfo);

      GoMemberChooser chooser = createFieldsChooser(project, structInfo, enforceMultilineCB, recursivelyCB);
      // Cancelling the dialog leaves the file untouched.
      if (chooser.showAndGet()) {
        WriteAction.run(
          () -> {
            GoFillStructHandler handler = new GoFillStructHandler(
              recursivelyCB.isSelected(), 
              enforceMultilineCB.isSelected() || literalIsMultiline,
              myOptions.isRemoveKeys(), 
              myOptions.isInteractive()
            );
            // Chosen nodes are mapped back to their field elements, and the set's contains method
            // becomes the filter, so only the picked fields are filled.
            Set<GoNamedElement> selectedFields = ContainerUtil.map2Set(chooser.getSelectedElements(),
                                                                       node -> (GoNamedElement)node.getPsiElement());
            handler.fill(project, editor, structInfo, selectedFields::contains);
          }
        );
      }
    }
  }

  private @NotNull JBCheckBox createRecursivelyCheckBox(@NotNull GoFillStructInfo structInfo) {
    // When recursion is impossible, the checkbox is forced off and disabled, so the handler built
    // after the dialog is never recursive.
    if (GoFillStructHandler.canFillRecursively(structInfo.getStructType())) {
      return new JBCheckBox(GoBundle.message("go.intention.fill.all.fields.recursively.checkbox"), myOptions.isRecursiveMode());
    }
    else {
      JBCheckBox checkBox = new JBCheckBox(GoBundle.message("go.intention.fill.all.fields.recursively.checkbox"), false);
      checkBox.setEnabled(false);
      return checkBox;
    }
  }

  private static @NotNull GoMemberChooser createFieldsChooser(@NotNull Project project,
                                                              @NotNull GoFillStructInfo structInfo,
                                                              JCheckBox @NotNull ... checkboxes) {
    // Only fields that are not blank and are not already keys in the literal's filled-field map
    // are listed, so the dialog offers just what is still missing.
    List<GoNamedElement> fieldsToChoose = ContainerUtil.filter(structInfo.getStructType().getFieldDefinitions(),
                                                               field -> !field.isBlank() 
                                                                        && !structInfo.getFilledFields().containsKey(field));

    GoMemberChooserNode[] chooserNodes = ContainerUtil.map2Array(fieldsToChoose, GoMemberChooserNode.class, 
                                                                 field -> new GoMemberChooserNode(field));

    GoMemberChooser chooser = new GoMemberChooser(chooserNodes, project, checkboxes);
    chooser.setTitle(GoBundle.message("go.intention.select.fields.dialog.title"));
    return chooser;
  }
}
