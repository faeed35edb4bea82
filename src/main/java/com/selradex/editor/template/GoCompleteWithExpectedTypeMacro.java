package com.selradex.editor.template;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Leaves the value of a template variable to completion, and records for it the type that the
 * value is expected to have, together with the name of the variable being declared (the first
 * parameter). The type is the one whose text is the second parameter, when given (one known
 * before the template was put in), else the one expected where the template starts. Completion
 * then may offer to declare the variable with its zero value instead.
 */
public class GoCompleteWithExpectedTypeMacro extends Macro {
  private static final String EXPECTED_TYPE_PROPERTY = "go.expected.type.info";

  @NotNull
  @Override
  public String getName() {
    return "goCompleteWithExpectedType";
  }

  @Nullable
  @Override
  public Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    Editor editor = context.getEditor();
    TemplateState state = editor != null ? TemplateManagerImpl.getTemplateState(editor) : null;
    if (state == null) return null;
    Result varName = params.length > 0 ? params[0].calculateResult(context) : null;
    Result typeText = params.length > 1 ? params[1].calculateResult(context) : null;
    GoExpectedTypeInfo info = computeExpectedType(context.getPsiElementAtStartOffset(), varName != null ? varName.toString() : null,
                                                  typeText != null ? typeText.toString() : null);
    if (info != null) {
      state.getProperties().put(EXPECTED_TYPE_PROPERTY, info);
    }
    else {
      state.getProperties().remove(EXPECTED_TYPE_PROPERTY);
    }
    // The value itself is chosen through completion, whose list is to open by itself.
    AutoPopupController.getInstance(context.getProject()).scheduleAutoPopup(editor);
    return null;
  }

  @Nullable
  private static GoExpectedTypeInfo computeExpectedType(@Nullable PsiElement element, @Nullable String varName, @Nullable String typeText) {
    if (element == null || StringUtil.isEmpty(varName)) return null;
    PsiFile file = element.getContainingFile();
    if (!(file instanceof GoFile)) return null;
    GoExpression expression = PsiTreeUtil.getNonStrictParentOfType(element, GoExpression.class);
    GoType type = StringUtil.isNotEmpty(typeText) ? GoElementFactory.createType(file.getProject(), typeText, element)
                  : expression != null ? GoTypeUtil.getExpectedTypes(expression).getFirstType() : null;
    if (type == null) return null;
    return new GoExpectedTypeInfo(varName, GoRefactoringUtil.getTypeTextWithImports((GoFile)file, type));
  }

  /** The expected type recorded for the template being expanded, if any. */
  @Nullable
  public static GoExpectedTypeInfo getExpectedType(@NotNull TemplateState state) {
    Object info = state.getProperties().get(EXPECTED_TYPE_PROPERTY);
    return info instanceof GoExpectedTypeInfo ? (GoExpectedTypeInfo)info : null;
  }

  @Override
  public boolean isAcceptableInContext(TemplateContextType context) {
    return context instanceof GoLiveTemplateContextType;
  }

  public static final class GoExpectedTypeInfo {
    @NotNull private final String myVarName;
    @NotNull private final GoRefactoringUtil.TypeTextWithImports myTypeText;

    public GoExpectedTypeInfo(@NotNull String varName, @NotNull GoRefactoringUtil.TypeTextWithImports typeText) {
      myVarName = varName;
      myTypeText = typeText;
    }

    @NotNull
    public String getVarName() {
      return myVarName;
    }

    @NotNull
    public GoRefactoringUtil.TypeTextWithImports getTypeText() {
      return myTypeText;
    }
  }
}
