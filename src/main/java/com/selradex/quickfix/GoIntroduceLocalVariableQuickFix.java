package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.unresolved.GoUnresolvedFixBase;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Quick fix that declares an unresolved name of a function body as a local variable, on a line of
 * its own before the statement that uses it. Its value is left to completion, which knows the
 * type expected where the name is used.
 */
public class GoIntroduceLocalVariableQuickFix extends GoUnresolvedFixBase<GoStatement> {
  /** The template variable that receives the text of the type expected where the name is used. */
  private static final String TYPE = "TYPE";

  public GoIntroduceLocalVariableQuickFix(@NotNull PsiElement identifier) {
    super(identifier, identifier.getText(), GoBundle.message("go.terms.variable"), "go_lang_introduce_local_variable");
  }

  @Nullable
  @Override
  protected GoStatement findAnchor(@NotNull PsiElement reference) {
    // The statement of the enclosing block, or case clause, that holds the use.
    if (PsiTreeUtil.getParentOfType(reference, GoBlock.class) == null) return null;
    return ObjectUtils.tryCast(GoRefactoringUtil.findLocalAnchor(Collections.singletonList(reference)), GoStatement.class);
  }

  @Override
  protected boolean prepareEditor(@NotNull Editor editor, @NotNull GoStatement anchor) {
    // A new line before the statement, indented as the statement's line is.
    Document document = editor.getDocument();
    int offset = anchor.getTextRange().getStartOffset();
    int lineStart = document.getLineStartOffset(document.getLineNumber(offset));
    String indent = document.getText(new TextRange(lineStart, Math.min(offset, StringUtil.skipWhitespaceForward(document.getText(), lineStart))));
    document.insertString(offset, "\n" + indent);
    editor.getCaretModel().moveToOffset(offset);
    PsiDocumentManager.getInstance(anchor.getProject()).commitDocument(document);
    return true;
  }

  @NotNull
  @Override
  protected Map<String, String> getTemplateParameters(@NotNull PsiFile targetFile, @NotNull PsiElement reference) {
    Map<String, String> result = super.getTemplateParameters(targetFile, reference);
    // Known before the declaration is put in, while the use still reads as it was written.
    GoType type = reference instanceof GoExpression ? GoTypeUtil.getExpectedTypes((GoExpression)reference).getFirstType() : null;
    String typeText = type != null ? GoRefactoringUtil.getTypeTextMakingImports(type, ObjectUtils.tryCast(targetFile, GoFile.class), true, false) : null;
    if (typeText != null) result.put(TYPE, typeText);
    return result;
  }
}
