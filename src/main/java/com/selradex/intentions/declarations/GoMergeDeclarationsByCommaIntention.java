/*
 * Joins a var or const spec with the nearest matching spec before it into one spec, keeping names
 * and initializers in order. findSpecs locates the spec under the caret and walks back over
 * whitespace, comments and semicolons to a spec with similar info. canMerge then checks that types
 * match, that initializers line up one per name, and that local initializers do not reference the
 * earlier names. invoke may ask the user to confirm when iota constants are involved, before any
 * PSI is changed. Inside a write action, doMerge builds the new declaration and replace swaps it
 * in, keeping both specs' comments, reformatting and moving the caret.
 */
package com.selradex.intentions.declarations;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.VarOrConstSpecInfo;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoCommentsHolder;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.containsIotaInitializers;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.createDeclaration;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.findVarOrConstWithSimilarInfo;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.isWhiteSpaceOrCommentOrSemicolon;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.userCancelsMerge;
import static com.selradex.psi.GoPsiTreeUtil.goTraverser;
import static com.selradex.psi.impl.GoPsiUtil.isTopLevelDeclaration;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.concat;
import static com.intellij.util.containers.ContainerUtil.exists;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;

public class GoMergeDeclarationsByCommaIntention extends GoBaseIntentionAction {
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.merge.declarations.by.comma.name");
  }

  /**
   * invoke may show a confirmation dialog, so it runs outside a write action and wraps only
   * doMerge in WriteAction.run.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    Pair<VarOrConstSpecInfo, VarOrConstSpecInfo> specs = findSpecs(element);
    // Both a previous spec must exist and the pair must pass canMerge.
    return specs != null && canMerge(specs.first, specs.second);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<VarOrConstSpecInfo, VarOrConstSpecInfo> specs = findSpecs(element);
    if (specs == null || !canMerge(specs.first, specs.second)) return;

    // Confirmation is requested only for iota constants in a parenthesized block; cancelling
    // leaves the code untouched.
    if (mergeCouldChangeSemantics(specs.second)) {
      if (userCancelsMerge(project)) return;
    }

    WriteAction.run(() -> doMerge(project, editor, specs));
  }

  private static void doMerge(@NotNull Project project,
                              Editor editor,
                              @NotNull Pair<VarOrConstSpecInfo, VarOrConstSpecInfo> specs) {
    // Concatenation keeps the first spec's names and values ahead of the second's, so the i-th
    // name still pairs with the i-th initializer. For example, `a, b = 1, 2` and `c = 3` give
    // names a, b, c and initializers 1, 2, 3.
    List<GoVarOrConstDefinition> newDefinitions = concat(specs.first.getDefinitionList(), specs.second.getDefinitionList());
    List<GoExpression> newInitializers =
      concat(specs.first.spec.getRightExpressionsList(), specs.second.spec.getRightExpressionsList());
    PsiElement newDeclaration = createDeclaration(project, newDefinitions, newInitializers, specs.first);

    GoCommentsHolder<PsiElement> firstWithComments = GoCommentsHolder.create(specs.first.topLevelElement);
    GoCommentsHolder<PsiElement> secondWithComments = GoCommentsHolder.create(specs.second.topLevelElement);
    // The new declaration inherits the first spec's comments; the second spec's comments are
    // reinserted separately in replace.
    GoCommentsHolder<PsiElement> newWithComments =
      GoCommentsHolder.withComments(
        firstWithComments.getUpperComments(), newDeclaration, firstWithComments.getAfterComments());

    replace(editor, firstWithComments, secondWithComments, newWithComments);
  }

  @Nullable
  private static Pair<VarOrConstSpecInfo, VarOrConstSpecInfo> findSpecs(@NotNull PsiElement context) {
    VarOrConstSpecInfo specInfo = findVarOrConst(context);
    if (specInfo == null) return null;

    // Walks back from the caret spec's top-level element. The first sibling with similar info
    // wins, and any other non-blank sibling aborts.
    for (PsiElement prev = specInfo.topLevelElement.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      VarOrConstSpecInfo prevSpecInfo = findVarOrConstWithSimilarInfo(prev, specInfo);
      if (prevSpecInfo != null) return Pair.pair(prevSpecInfo, specInfo);
      if (!isWhiteSpaceOrCommentOrSemicolon(prev)) return null;
    }
    return null;
  }

  @Nullable
  private static VarOrConstSpecInfo findVarOrConst(@NotNull PsiElement context) {
    VarOrConstSpecInfo specInfo = GoRefactorDeclarationsUtil.findVarOrConst(context);
    if (specInfo != null) return specInfo;

    // Fall back to the single spec of a non-parenthesized declaration
    PsiElement parent = PsiTreeUtil.getParentOfType(context, GoVarDeclaration.class, GoFunctionLit.class);
    GoVarDeclaration varDeclaration = tryCast(parent, GoVarDeclaration.class);
    // A non-parenthesized declaration is reduced to its first spec; var declarations are checked
    // before const ones.
    if (varDeclaration != null && varDeclaration.getLparen() == null) {
      return GoRefactorDeclarationsUtil.findVarOrConst(getFirstItem(varDeclaration.getSpecList()));
    }

    parent = PsiTreeUtil.getParentOfType(context, GoConstDeclaration.class, GoFunctionLit.class);
    GoConstDeclaration constDeclaration = tryCast(parent, GoConstDeclaration.class);
    if (constDeclaration != null && constDeclaration.getLparen() == null) {
      return GoRefactorDeclarationsUtil.findVarOrConst(getFirstItem(constDeclaration.getSpecList()));
    }
    return null;
  }

  private static boolean canMerge(@NotNull VarOrConstSpecInfo specInfo1, @NotNull VarOrConstSpecInfo specInfo2) {
    GoVarOrConstSpec<?> spec1 = specInfo1.spec;
    GoVarOrConstSpec<?> spec2 = specInfo2.spec;

    GoType type1 = spec1.getType();
    GoType type2 = spec2.getType();
    // Two untyped specs pass; otherwise GoTypeUtil.equalTypes decides.
    boolean sameTypes = type1 == null && type2 == null || GoTypeUtil.equalTypes(type1, type2, spec1, true);
    if (!sameTypes) return false;

    List<GoExpression> initializers1 = spec1.getRightExpressionsList();
    List<GoExpression> initializers2 = spec2.getRightExpressionsList();
    // Specs with no initializers at all, like `var a int` and `var b int`, can always be merged
    // once types match.
    if (initializers1.isEmpty() && initializers2.isEmpty()) return true;

    List<?> definitions1 = spec1.getDefinitionList();
    List<?> definitions2 = spec2.getDefinitionList();

    // Every spec needs exactly one initializer per name. `var a, b = f()` (2 names, 1 value) is
    // rejected, as is mixing a spec without initializers with one that has them.
    if (initializers1.size() != definitions1.size() || initializers2.size() != definitions2.size()) return false;

    // Package-level order does not matter in Go, so top-level merges always pass. Locally, `var a
    // = 1; var b = a` must not become `var a, b = 1, a`, because a name's scope starts only after
    // its spec, so the merged `a` would no longer refer to the first definition.
    return specInfo1.isFromTopLevelDeclaration()
           || specInfo1.isFromParenthesizedDeclaration() && isTopLevelDeclaration(spec1)
           || !exists(initializers2, initializer -> initializerDependsOnDefinitions(initializer, definitions1));
  }

  private static boolean initializerDependsOnDefinitions(@NotNull GoExpression initializer, @NotNull List<?> definitions) {
    // Walks every element under the initializer and resolves each GoResolvable; the first one that
    // resolves to one of the definitions counts as a dependency.
    PsiElement referenceToDefinition = goTraverser().withRoot(initializer).traverse().find(
      element -> element instanceof GoResolvable && definitions.contains(((GoResolvable)element).resolve()));
    return referenceToDefinition != null;
  }

  // Moving iota-based constants within a const block changes their iota values
  private static boolean mergeCouldChangeSemantics(@NotNull VarOrConstSpecInfo specInfo) {
    // In `const ( A = iota; B = iota )`, B is 1. Merged into one spec `A, B = iota, iota`, both
    // share one iota and B becomes 0.
    return specInfo.type == VarOrConstSpecInfo.Type.CONST && specInfo.isFromParenthesizedDeclaration()
           && containsIotaInitializers(specInfo.spec.getRightExpressionsList());
  }

  private static void replace(@NotNull Editor editor,
                              @NotNull GoCommentsHolder<PsiElement> firstWithComments,
                              @NotNull GoCommentsHolder<PsiElement> secondWithComments,
                              @NotNull GoCommentsHolder<PsiElement> newWithComments) {
    // The first spec's start element anchors every insertion, so the merged code appears where the
    // first declaration began.
    PsiElement startElement = firstWithComments.startElement();
    PsiElement parent = startElement.getParent();

    // Insertion order is the new declaration with the first spec's comments, then the second
    // spec's upper comments, then its trailing comments.
    List<PsiElement> added = newWithComments.addBefore(startElement);
    secondWithComments.getUpperComments().forEach(c -> added.add(parent.addBefore(c, startElement)));
    secondWithComments.getAfterComments().forEach(c -> added.add(parent.addBefore(c, startElement)));

    // Deletion comes after all insertions because startElement is the anchor the addBefore calls
    // depend on.
    GoCommentsHolder.deleteAsChildRange(firstWithComments, secondWithComments);

    CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(parent.getProject());
    // Only the inserted elements are reformatted, each within the shared parent.
    added.forEach(e -> codeStyleManager.reformatNewlyAddedElement(parent.getNode(), e.getNode()));

    // The caret goes to the end of the last inserted element, which is the second spec's last
    // comment if it had any.
    PsiElement lastAdded = ContainerUtil.getLastItem(added);
    if (lastAdded != null) {
      editor.getCaretModel().moveToOffset(lastAdded.getTextRange().getEndOffset());
    }
  }
}
