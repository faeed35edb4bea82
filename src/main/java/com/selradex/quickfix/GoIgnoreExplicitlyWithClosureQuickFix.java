/*
 * Handles a call that sits directly under a defer or go statement by wrapping it in a function
 * literal that is invoked at once. Inside that literal the call's results are assigned to blank
 * identifiers. The fix is hidden in code fragments. When invoked, it checks the call and its
 * parent and then delegates to a private subclass of GoUnhandledErrorWrapper. That subclass builds
 * the literal from the wrapper's parameters, arguments, result count and error index, and
 * afterwards moves the caret past the new code.
 */
package com.selradex.quickfix;

import com.selradex.editor.template.GoErrorVariableDefinitionMacro;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIgnoreExplicitlyWithClosureQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public GoIgnoreExplicitlyWithClosureQuickFix(@NotNull GoCallExpr call) {
    super(call);
  }

  @Override
  @NotNull
  public String getText() {
    return getQuickFixName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @Nullable Editor editor,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    // Code fragment files are excluded even when the base class would offer the fix.
    return super.isAvailable(project, file, editor, startElement, endElement) && !(file instanceof GoCodeFragment);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    GoCallExpr call = ObjectUtils.tryCast(startElement, GoCallExpr.class);
    PsiElement parent = call != null ? call.getParent() : null;
    // Returns silently unless the element is a call whose direct parent is a defer or go
    // statement, since only those forms are wrapped.
    if (call == null || !(parent instanceof GoDeferStatement || parent instanceof GoGoStatement)) return;
    IgnoreErrorWithClosureWrapper wrapper = new IgnoreErrorWithClosureWrapper(call);
    // The parent statement is passed along with the call so the wrapper knows which statement the
    // call belongs to.
    wrapper.run(project, editor, call, parent);
  }

  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.ignore.explicitly.using.closure.name");
  }

  private static class IgnoreErrorWithClosureWrapper extends GoUnhandledErrorWrapper {
    protected IgnoreErrorWithClosureWrapper(@NotNull GoCallExpr wrappedCall) {
      super(wrappedCall);
    }

    @NotNull
    @Override
    protected GoExpression createWrappedCallExpression(@NotNull Project project) {
      // Builds the left-hand side of the assignment from the result count and error position, with
      // "_" passed as the name for the error slot.
      @NonNls String defsString = GoErrorVariableDefinitionMacro.getBlankAndErrorVariableDefinitions(myCallResultsCount,
                                                                                                     myErrorVariableIndex, "_");
      // With parameters ["a int"], arguments ["x"], definitions "_, _" and call "f(a)", this
      // yields "func(a int) {\n_, _ = f(a)\n}(x)".
      String wrapper = String.format("func(%s) {\n%s = %s\n}(%s)", StringUtil.join(myParameters, ", "), defsString, myWrappedCall,
                                     StringUtil.join(myArguments, ", "));
      return GoElementFactory.createExpression(project, wrapper);
    }

    @Override
    protected void afterReplace(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement replacement) {
      if (editor != null) {
        // Caret movement is skipped when there is no editor; otherwise the caret lands at the end
        // of the inserted closure.
        editor.getCaretModel().moveToOffset(replacement.getTextRange().getEndOffset());
      }
    }
  }
}
