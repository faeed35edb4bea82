/*
 * Splits a var or const spec that has several comma-separated names into two at the caret. The
 * names from the caret onward, with their matching initializers, move into a new declaration
 * placed after the original. findSpecAndDefinitionIndex turns the caret position into a split
 * index, and isAvailable adds the rule that initializers are either absent or one per name; invoke
 * repeats both checks before acting. Work starts outside a write action, so a confirmation about
 * iota in a grouped const can come first. doSplit then runs inside WriteAction.run: it inserts the
 * new declaration, deletes the moved names from the original spec and reformats the insertion.
 */
package com.selradex.intentions.declarations;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVarOrConstDefinition;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSplitDeclarationsByCommaIntention extends GoBaseIntentionAction {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getFamilyName() {
    return GoBundle.message("go.intention.split.declarations.by.comma.name");
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public @Nullable PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The split position comes from the caret offset, so a null editor makes the intention
    // unavailable.
    if (!super.isAvailable(project, editor, element) || editor == null) return false;
    Pair<GoRefactorDeclarationsUtil.VarOrConstSpecInfo, Integer> info = findSpecAndDefinitionIndex(element, editor);
    if (info == null) return false;

    GoRefactorDeclarationsUtil.VarOrConstSpecInfo specInfo = info.first;
    List<GoExpression> initializers = specInfo.spec.getRightExpressionsList();
    // Names with no initializers, or with exactly one initializer each, can be cut at any index. A
    // spec like `a, b = f()`, with one multi-value call, has no per-name expression to move and is
    // rejected.
    return initializers.isEmpty() || initializers.size() == specInfo.getDefinitionList().size();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    if (editor == null) return;
    Pair<GoRefactorDeclarationsUtil.VarOrConstSpecInfo, Integer> info = findSpecAndDefinitionIndex(element, editor);
    if (info == null) return;

    GoRefactorDeclarationsUtil.VarOrConstSpecInfo specInfo = info.first;
    int index = info.second;
    List<? extends GoVarOrConstDefinition> definitions = specInfo.getDefinitionList();
    List<GoExpression> initializers = specInfo.spec.getRightExpressionsList();
    // This is the same initializer rule as in isAvailable, checked again on the current tree.
    if (!initializers.isEmpty() && definitions.size() != initializers.size()) return;
    // The user is asked only when the split could change const values; declining stops the action
    // before any write action starts.
    if (splitCouldChangeSemantics(specInfo, initializers, index) && GoRefactorDeclarationsUtil.userCancelsSplit(project)) return;

    WriteAction.run(() -> doSplit(project, specInfo, index, definitions, initializers));
  }

  private static void doSplit(@NotNull Project project,
                              @NotNull GoRefactorDeclarationsUtil.VarOrConstSpecInfo specInfo,
                              int index,
                              @NotNull List<? extends GoVarOrConstDefinition> definitions,
                              @NotNull List<GoExpression> initializers) {
    // Both lists are cut at the same index, so each moved name keeps its own initializer. With
    // `var a, b, c = 1, 2, 3` and index 1, the new declaration gets `b, c = 2, 3`.
    List<? extends GoVarOrConstDefinition> newDefinitions = ContainerUtil.subList(definitions, index);
    List<GoExpression> newInitializers = initializers.isEmpty() ? Collections.emptyList() : ContainerUtil.subList(initializers, index);
    PsiElement newDeclaration = GoRefactorDeclarationsUtil.createDeclaration(project, newDefinitions, newInitializers, specInfo);
    // The new declaration becomes the sibling right after the original's top-level element in the
    // same parent.
    PsiElement addedDeclaration = specInfo.topLevelElement.getParent().addAfter(newDeclaration, specInfo.topLevelElement);

    // Deletion happens only after the new declaration is built and added. The original spec keeps
    // the names before the index.
    newDefinitions.forEach(specInfo.spec::deleteDefinition);

    GoFormatterUtil.reformat(addedDeclaration);
  }

  private static @Nullable Pair<GoRefactorDeclarationsUtil.VarOrConstSpecInfo, Integer> findSpecAndDefinitionIndex(@NotNull PsiElement context,
                                                                                                                   @NotNull Editor editor) {
    GoVarOrConstDefinition definition = findDefinition(context);
    if (definition == null) return null;

    int caretOffset = editor.getCaretModel().getOffset();
    TextRange range = definition.getTextRange();
    // The caret must touch a definition's edge, not sit inside its name. A caret at or before the
    // start splits before that name; a caret at or after the end splits after it.
    boolean beforeStart = caretOffset <= range.getStartOffset();
    boolean afterEnd = caretOffset >= range.getEndOffset();
    if (!beforeStart && !afterEnd) return null;

    GoRefactorDeclarationsUtil.VarOrConstSpecInfo info = GoRefactorDeclarationsUtil.findVarOrConst(definition);
    if (info == null) return null;

    List<? extends GoVarOrConstDefinition> definitions = info.getDefinitionList();
    if (definitions.size() < 2) return null;
    int definitionIndex = definitions.indexOf(definition);
    // Splitting before the first name or after the last would leave one side empty. Example: in
    // `var a, b, c`, a caret at the end of `a` gives index 1 and a new spec `b, c`, while a caret
    // at the end of `c` returns null.
    if ((definitionIndex == 0 && beforeStart) || (definitionIndex == definitions.size() - 1 && afterEnd)) return null;
    int result = afterEnd ? definitionIndex + 1 : definitionIndex;
    // This holds because the after-end case on the last definition has already returned null.
    assert definitions.size() > result;
    return Pair.pair(info, result);
  }

  private static @Nullable GoVarOrConstDefinition findDefinition(@NotNull PsiElement context) {
    // The search goes upward from the caret element, including the element itself, and stops at a
    // statement boundary.
    PsiElement startingElement = PsiTreeUtil.getNonStrictParentOfType(context, GoVarOrConstDefinition.class, GoStatement.class);
    if (startingElement instanceof GoVarOrConstDefinition) {
      return (GoVarOrConstDefinition)startingElement;
    }
    // If the caret sits on whitespace, for example after the comma in `a, b`, the next
    // non-whitespace element is tried instead.
    startingElement = PsiTreeUtil.skipWhitespacesForward(context);
    startingElement = PsiTreeUtil.getNonStrictParentOfType(startingElement, GoVarOrConstDefinition.class, GoStatement.class);
    return ObjectUtils.tryCast(startingElement, GoVarOrConstDefinition.class);
  }

  private static boolean splitCouldChangeSemantics(@NotNull GoRefactorDeclarationsUtil.VarOrConstSpecInfo specInfo,
                                                   @NotNull List<GoExpression> initializers,
                                                   int index) {
    // In a parenthesized const group, iota's value depends on the spec's position within the
    // group. Moving iota initializers into a new declaration could therefore change their values.
    // With no initializers at or after the index, nothing is moved and no question is needed.
    return specInfo.type == GoRefactorDeclarationsUtil.VarOrConstSpecInfo.Type.CONST
           && specInfo.isFromParenthesizedDeclaration()
           && initializers.size() > index
           && GoRefactorDeclarationsUtil.containsIotaInitializers(ContainerUtil.subList(initializers, index));
  }
}
