/*
 * Shared helpers for quick fixes that rewrite Go if statements: they build an else branch from
 * existing statements, read a statement's block, splice replacement elements into a parent in
 * place of a target, and report failures. replace walks its replacement through
 * GoSimplifyIfStatementUtil.processElementsWithComments so comments travel with each element. It
 * then reformats the inserted elements, moves the caret and highlights them.
 */
package com.selradex.quickfix;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoSimplifyIfStatementQuickFixBase extends LocalQuickFixAndIntentionActionOnPsiElement {
  private static final Logger LOG = Logger.getInstance(GoSimplifyIfStatementQuickFixBase.class);

  protected GoSimplifyIfStatementQuickFixBase(@Nullable PsiElement element) {
    super(element);
  }

  /**
   * Joins the statements, each with its comments, by newlines and parses them as the else branch
   * of a dummy if with condition true and an empty then branch; the result is that if's else
   * statement, which may be null.
   */
  protected static @Nullable GoElseStatement createElseStatement(@NotNull Project project, @NotNull List<GoStatement> statements) {
    String elseBlock = StringUtil.join(statements, s -> getTextWithComments(s), "\n");
    return GoElementFactory.createIfStatement(project, "true", "", elseBlock).getElseStatement();
  }

  /**
   * A statement without a block yields an empty list, not null.
   */
  protected static @NotNull List<GoStatement> blockStatements(@NotNull GoStatement statement) {
    GoBlock block = statement.getBlock();
    return block != null ? block.getStatementList() : Collections.emptyList();
  }

  protected static void replace(@Nullable PsiElement targetParent,
                                @NotNull PsiElement target,
                                @NotNull List<? extends PsiElement> replacement,
                                @Nullable Project project,
                                @Nullable Editor editor) {
    // Without a parent nothing is inserted and the target stays.
    if (targetParent == null) return;
    GoRefactoringUtil.withVerticalScrollingSaved(editor, () -> {
      List<PsiElement> results = new SmartList<>();
      // Every piece is added before the same anchor, so the pieces keep their order; results holds
      // the copies that addBefore returns, not the passed elements.
      GoSimplifyIfStatementUtil.processElementsWithComments(replacement, element -> results.add(targetParent.addBefore(element, target)));
      results.forEach(r -> CodeEditUtil.markToReformat(r.getNode(), true));
      // Deletion must come after all insertions because the target is the anchor each addBefore
      // uses.
      target.delete();

      GoFormatterUtil.reformat(targetParent.getContainingFile(), results);

      // With an empty replacement there is no first result and the caret stays where it is.
      PsiElement firstResult = ContainerUtil.getFirstItem(results);
      if (editor != null && firstResult != null) {
        editor.getCaretModel().moveToOffset(firstResult.getTextRange().getStartOffset());
      }
      GoRefactoringUtil.highlightSearchResults(project, editor, results);
    });
  }

  /**
   * Both error handlers log with the context element attached and show the same hint; only the
   * logged message differs.
   */
  protected static void handleElseCreationError(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement context) {
    LOG.error("Failed to create else statement", GoInspectionUtil.createAttachment(context));
    CommonRefactoringUtil.showErrorHint(project, editor, GoBundle.message("go.fix.failed.to.simplify.if.statement"), "", "");
  }

  protected static void handleExtractionError(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement context) {
    LOG.error("Failed to prepare code for extraction", GoInspectionUtil.createAttachment(context));
    CommonRefactoringUtil.showErrorHint(project, editor, GoBundle.message("go.fix.failed.to.simplify.if.statement"), "", "");
  }

  /**
   * Each upper comment goes on its own line, then the statement, then each trailing comment plus a
   * space; "// a" above "x := 1" and "// b" after it give "// a\nx := 1// b ".
   */
  private static @NotNull String getTextWithComments(@NotNull GoStatement statement) {
    StringBuilder builder = new StringBuilder();
    GoDocumentationProvider.getUpperComments(statement).forEach(c -> builder.append(c.getText()).append('\n'));
    builder.append(statement.getText());
    GoDocumentationProvider.getAfterComments(statement).forEach(c -> builder.append(c.getText()).append(" "));
    return builder.toString();
  }
}
