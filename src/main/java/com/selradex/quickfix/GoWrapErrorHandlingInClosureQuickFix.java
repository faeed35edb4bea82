/*
 * Turns a call that sits directly under a defer or go statement into an immediately invoked
 * closure, so that the call's error result can be handled inside the closure. invoke checks the
 * call's context and hands it to a wrapper. createWrappedCallExpression in that wrapper builds the
 * closure text from the call's parameters, arguments, result count and error position. Once the
 * closure has been inserted, afterReplace moves the editor into the empty error check so the user
 * can type the handling code at once.
 */
package com.selradex.quickfix;

import com.selradex.editor.smart.GoSmartEnterProcessor;
import com.selradex.editor.template.GoErrorVariableDefinitionMacro;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoWrapErrorHandlingInClosureQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement implements HighPriorityAction {
  
  public GoWrapErrorHandlingInClosureQuickFix(@NotNull GoCallExpr call) {
    super(call);
  }

  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.wrap.error.handling.in.closure");
  }

  @NotNull
  @Override
  public String getText() {
    return getQuickFixName();
  }

  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file,
                             @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The fix is never offered inside code fragments, even when the base checks pass.
    return super.isAvailable(project, file, editor, startElement, endElement) && !(file instanceof GoCodeFragment);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // The start element is checked again here because the fix may run after the tree has changed.
    // Only a call whose direct parent is a defer or go statement is wrapped; anything else is a
    // silent no-op.
    GoCallExpr call = ObjectUtils.tryCast(startElement, GoCallExpr.class);
    PsiElement callParent = call != null ? call.getParent() : null;
    if (call == null || !(callParent instanceof GoDeferStatement || callParent instanceof GoGoStatement)) return;
    new HandleErrorInClosureWrapper(call).run(project, editor, call, callParent);
  }

  private static class HandleErrorInClosureWrapper extends GoUnhandledErrorWrapper {
    protected HandleErrorInClosureWrapper(@NotNull GoCallExpr call) {
      super(call);
    }

    /**
     * The error name starts from err and is checked against myExistingNames so it does not clash
     * with names already in scope. For parameters a int, arguments x and error name err, the
     * template yields func(a int) { <declaration> := <call> ; if err != nil {} }(x), with each
     * part on its own line.
     */
    @Override
    @NotNull
    protected GoExpression createWrappedCallExpression(@NotNull Project project) {
      String errorName = GoNameSuggestionProvider.addNumberSuffixIfNeeded("err", myExistingNames);
      String declaration = GoErrorVariableDefinitionMacro.getBlankAndErrorVariableDefinitions(myCallResultsCount, myErrorVariableIndex, errorName);
      String functionText = String.format("func(%s) {\n%s := %s\nif %s != nil {}\n}(%s)",
                                          StringUtil.join(myParameters, ", "),
                                          declaration,
                                          myWrappedCall,
                                          errorName,
                                          StringUtil.join(myArguments, ", ")
      );
      return GoElementFactory.createExpression(project, functionText);
    }

    @Override
    protected void afterReplace(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement wrappedCallExpression) {
      // Without an editor the closure is still inserted, but no caret placement is done.
      if (editor != null) {
        PsiDocumentManager docManager = PsiDocumentManager.getInstance(project);
        // Postponed PSI formatting must be flushed and the document unblocked before the enter
        // processor edits text, or the editor would work on a document that is out of sync with
        // the tree.
        docManager.doPostponedOperationsAndUnblockDocument(editor.getDocument());
        // The replaced element may already be invalid, so it is checked before searching it for
        // the inserted if statement.
        GoIfStatement innerStatement = wrappedCallExpression.isValid() ? PsiTreeUtil.findChildOfType(wrappedCallExpression, GoIfStatement.class) : null;
        if (innerStatement != null) {
          GoSmartEnterProcessor.PlainEnterProcessor processor = new GoSmartEnterProcessor.PlainEnterProcessor();
          processor.doEnter(innerStatement, innerStatement.getContainingFile(), editor, false);
        }
      }
    }
  }
  
}
