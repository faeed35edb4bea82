/*
 * Builds, merges and splits Go var, const and type declarations in the PSI tree, carrying their
 * comments along. declarationInfo classifies a declaration into a DeclarationInfo, which records
 * its kind, whether it has parens, its specs and whether it is top-level or wrapped in a local
 * statement. mergeDeclarations and split turn such infos into new declarations. The new
 * declarations are parsed from generated text by GoElementFactory, and the replace methods insert
 * them, delete the originals, reformat the result and move the caret. Const declarations whose
 * moved specs use iota trigger a confirmation dialog first. findVarOrConst,
 * findVarOrConstWithSimilarInfo and the four-argument createDeclaration work on single var, const
 * or short-var specs through VarOrConstSpecInfo.
 */
package com.selradex.intentions.declarations;

import com.selradex.GoTypes;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.refactor.util.GoCommentsHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.IntPredicate;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.GoTypes.CONST;
import static com.selradex.GoTypes.SEMICOLON;
import static com.selradex.GoTypes.VAR;
import static com.selradex.documentation.GoDocumentationProvider.getAfterComments;
import static com.selradex.documentation.GoDocumentationProvider.getUpperComments;
import static com.selradex.psi.GoPsiTreeUtil.goTraverser;
import static com.selradex.psi.impl.GoElementFactory.createNewLine;
import static com.selradex.psi.impl.GoPsiImplUtil.isIota;
import static com.selradex.refactor.util.GoCommentsHolder.elementOnly;
import static com.selradex.refactor.util.GoCommentsHolder.withComments;
import static com.selradex.refactor.util.GoCommentsHolder.withUpperComments;
import static com.selradex.refactor.util.GoRefactoringUtil.withVerticalScrollingSaved;
import static com.intellij.psi.util.PsiTreeUtil.findChildOfType;
import static com.intellij.psi.util.PsiTreeUtil.getNonStrictParentOfType;
import static com.intellij.psi.util.PsiTreeUtil.getParentOfType;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getLastItem;
import static com.intellij.util.containers.ContainerUtil.getOrElse;
import static com.intellij.util.containers.ContainerUtil.map;
import static com.intellij.util.containers.ContainerUtil.mapNotNull;
import static com.intellij.util.containers.ContainerUtil.or;

/**
 * Stateless holder of static helpers; every method works only on the PSI elements and infos passed
 * in.
 */
public final class GoRefactorDeclarationsUtil {
  /**
   * Creates a declaration statement or top-level {@code TopLevelDeclaration} depending on {@link DeclarationInfo#isTopLevel}.
   * Each element of {@code specs} is prepended/appended with comments from {@link GoCommentsHolder#getUpperComments()}/
   * {@link GoCommentsHolder#getAfterComments()}.
   * <p>
   * If there is only one element in {@code specs}, it is not wrapped in parens, otherwise it is.
   */
  @NotNull
  static GoCommentsHolder<PsiElement> createDeclaration(@NotNull Project project, @NotNull List<GoCommentsHolder<PsiElement>> specs,
                                                        @NotNull DeclarationInfo declarationInfo) {
    return createDeclaration(project, specs, declarationInfo, false);
  }

  /**
   * Creates a declaration statement or top-level {@code TopLevelDeclaration} depending on {@link DeclarationInfo#isTopLevel}.
   * Each element of {@code specs} is prepended/appended with comments from {@link GoCommentsHolder#getUpperComments()}/
   * {@link GoCommentsHolder#getAfterComments()}.
   * <p>
   * If {@code wrapSingleSpecInParens} is {@code false}, and there is only one element in {@code specs}, it is not wrapped in parens,
   * otherwise it is.
   */
  @NotNull
  static GoCommentsHolder<PsiElement> createDeclaration(@NotNull Project project, @NotNull List<GoCommentsHolder<PsiElement>> specs,
                                                        @NotNull DeclarationInfo declarationInfo, boolean wrapSingleSpecInParens) {
    // An empty list has no spec text to build from, so it is rejected rather than producing a bare
    // keyword.
    if (specs.isEmpty()) {
      throw new IllegalArgumentException("Cannot create declaration from empty group of specs");
    }
    // With one spec and no forced parens, the spec's comments stay in the returned holder instead
    // of the text, so the caller inserts them around the new declaration. In the parenthesized
    // path they are baked into the joined text instead.
    if (specs.size() == 1 && !wrapSingleSpecInParens) {
      GoCommentsHolder<PsiElement> spec = specs.get(0);
      PsiElement newDeclaration = createDeclaration(project, declarationInfo.type, spec.getElement().getText(), false,
                                                    declarationInfo.isTopLevel);
      return withComments(spec.getUpperComments(),
                          newDeclaration,
                          spec.getAfterComments());
    }
    // For example, const specs "a = 1" and "b = 2" become the text "const (\na = 1\nb = 2\n)" and
    // the returned holder carries no separate comments.
    PsiElement newDeclaration = createDeclaration(project, declarationInfo.type, join(specs), true, declarationInfo.isTopLevel);
    return elementOnly(newDeclaration);
  }

  @NotNull
  private static PsiElement createDeclaration(@NotNull Project project, @NotNull IElementType type, @NotNull String specsText,
                                              boolean withParens, boolean isTopLevel) {
    // Any type other than CONST or VAR, including TYPE_, yields the "type" keyword.
    String typeText = type == CONST ? "const" : type == VAR ? "var" : "type";
    String text = withParens ? String.format("%s (\n%s\n)", typeText, specsText) : typeText + " " + specsText;
    // The text is always parsed as a statement. For top-level results the GoTopLevelDeclaration
    // child is extracted, and requireNonNull throws if the parse produced none.
    GoStatement statement = GoElementFactory.createStatement(project, text);
    return isTopLevel ? Objects.requireNonNull(findChildOfType(statement, GoTopLevelDeclaration.class))
                      : statement;
  }

  @NotNull
  private static String join(@NotNull List<GoCommentsHolder<PsiElement>> elements) {
    // Each upper comment goes on its own line before the spec, and after-comments follow the spec
    // text each with a trailing space. For example, spec "x int" with upper "// a" and after "//
    // b" gives "// a\nx int// b \n".
    StringBuilder sb = new StringBuilder();
    elements.forEach(element -> {
      element.getUpperComments().forEach(c -> sb.append(c.getText()).append('\n'));
      sb.append(element.getElement().getText());
      element.getAfterComments().forEach(c -> sb.append(c.getText()).append(' '));
      sb.append('\n');
    });
    // Drops the newline appended after the last spec so the caller's format string controls the
    // closing line; the guard only matters for an empty list.
    if (sb.length() > 0) {
      sb.setLength(sb.length() - 1);
    }
    return sb.toString();
  }


  @Nullable
  static DeclarationInfo findDeclaration(@NotNull PsiElement context) {
    // The search stops at the nearest statement or function literal, so a declaration is found
    // only when it is the closest such ancestor, not one enclosing a function literal.
    PsiElement parent = getParentOfType(context, GoTypeDeclaration.class, GoVarOrConstDeclaration.class,
                                        GoStatement.class, GoFunctionLit.class);
    if (!(parent instanceof GoTypeDeclaration) && !(parent instanceof GoVarOrConstDeclaration)) {
      return null;
    }
    // Local declarations sit inside a GoStatement; using the statement as the original element
    // lets a replacement remove the whole statement.
    PsiElement grand = parent.getParent();
    PsiElement declaration = grand instanceof GoStatement ? grand : parent;
    return declarationInfo(declaration);
  }

  /**
   * True for whitespace, comments and the SEMICOLON token, the elements that can separate two
   * declarations without being code.
   */
  static boolean isWhiteSpaceOrCommentOrSemicolon(@NotNull PsiElement element) {
    return element instanceof PsiWhiteSpace || element instanceof PsiComment || element.getNode().getElementType() == SEMICOLON;
  }

  @Nullable
  static PsiElement findDeclarationIfStatement(@NotNull PsiElement element) {
    // Unwraps a statement to its declaration child and returns any other element unchanged; the
    // result is null if the statement holds no such child.
    return element instanceof GoStatement ? findChildOfType(element, GoTopLevelDeclaration.class) : element;
  }


  /**
   * Specs of the first declaration keep their place, so the iota check starts at index 0 only for
   * the later declarations, whose specs would move into the first one's block.
   */
  static void mergeDeclarations(@NotNull Project project, Editor editor, @NotNull Collection<PsiElement> declarations) {
    List<DeclarationInfo> declarationInfos = map(declarations, GoRefactorDeclarationsUtil::declarationInfo);
    List<DeclarationInfo> allButFirst = ContainerUtil.subList(declarationInfos, 1);
    // The dialog is shown only when such iota use exists, and cancelling returns before any write
    // happens.
    if (or(allButFirst, declaration -> constDeclarationHasSpecWithIotaInitializers(declaration, 0)) && userCancelsMerge(project)) {
      return;
    }
    // All PSI changes of the merge run inside a single write action.
    WriteAction.run(() -> doMerge(project, editor, declarationInfos));
  }

  /**
   * Parenthesized declarations contribute every spec with its own comments, and their upper
   * comments are collected to sit above the merged declaration. An unparenthesized declaration
   * contributes its one spec together with the enclosing declaration element. Kind and top-level
   * placement come from the first declaration.
   */
  private static void doMerge(@NotNull Project project, @NotNull Editor editor, @NotNull List<DeclarationInfo> declarationInfos) {
    List<PsiComment> upperComments = new SmartList<>();
    List<GoCommentsHolder<PsiElement>> mergedSpecs = new SmartList<>();
    for (DeclarationInfo declarationInfo : declarationInfos) {
      if (declarationInfo.wrappedInParens) {
        upperComments.addAll(getUpperComments(declarationInfo.originalElement));
        declarationInfo.specs.forEach(spec -> mergedSpecs.add(GoCommentsHolder.create(spec)));
      }
      else {
        PsiElement singleSpec = getFirstItem(declarationInfo.specs);
        if (singleSpec != null) {
          mergedSpecs.add(GoCommentsHolder.create(singleSpec, declarationInfo.originalElement));
        }
      }
    }

    DeclarationInfo firstDeclaration = Objects.requireNonNull(getFirstItem(declarationInfos));
    DeclarationInfo lastDeclaration = Objects.requireNonNull(getLastItem(declarationInfos));
    GoCommentsHolder<PsiElement> newDeclaration =
      withUpperComments(upperComments, createDeclaration(project, mergedSpecs, firstDeclaration).getElement());

    // Everything from the first to the last declaration is deleted as one sibling range, so the
    // declarations must be siblings of one parent given in source order.
    replace(editor, firstDeclaration.originalElement, lastDeclaration.originalElement, newDeclaration);
  }

  private static void replace(@NotNull Editor editor, @NotNull PsiElement firstChild, @NotNull PsiElement lastChild,
                              @NotNull GoCommentsHolder<PsiElement> newChild) {
    withVerticalScrollingSaved(editor, () -> {
      // The range is widened to the first declaration's upper comments and the last one's
      // after-comments, because copies of those comments now travel with the new declaration.
      PsiElement first = getFirstItem(getUpperComments(firstChild), firstChild);
      PsiElement last = ObjectUtils.notNull(getLastItem(getAfterComments(lastChild)), lastChild);
      // The new elements are inserted before the range is deleted, while first is still attached
      // as an anchor.
      List<PsiElement> added = newChild.addBefore(first);
      first.getParent().deleteChildRange(first, last);
      // The caret goes to the start of the first inserted element; nothing is reformatted if
      // nothing was added.
      if (!added.isEmpty()) {
        GoFormatterUtil.reformat(added.get(0).getContainingFile(), added);
        editor.getCaretModel().moveToOffset(added.get(0).getTextOffset());
      }
    });
  }

  static boolean cancelSplitDueToIotaInitializers(@NotNull DeclarationInfo declarationInfo, int indexOfTheFirstSpecToCheck,
                                                  @NotNull Project project) {
    // True only when an iota initializer exists from the given index onward and the user then
    // declines to continue.
    return constDeclarationHasSpecWithIotaInitializers(declarationInfo, indexOfTheFirstSpecToCheck) && userCancelsSplit(project);
  }

  private static boolean constDeclarationHasSpecWithIotaInitializers(@NotNull DeclarationInfo declarationInfo,
                                                                     int indexOfTheFirstSpecToCheck) {
    // Var and type declarations never trigger the warning.
    return declarationInfo.type == CONST && haveIotaInitializers(declarationInfo.specs, indexOfTheFirstSpecToCheck);
  }

  private static boolean haveIotaInitializers(@NotNull List<? extends PsiElement> constSpecElements, int checkFromIndex) {
    // For example, index 1 on three specs checks only the second and third specs.
    List<? extends PsiElement> targetElements = ContainerUtil.subList(constSpecElements, checkFromIndex);
    List<GoConstSpec> constSpecs = asConstSpecs(targetElements);
    return or(constSpecs, spec -> containsIotaInitializers(spec.getExpressionList()));
  }

  @NotNull
  private static List<GoConstSpec> asConstSpecs(@NotNull List<? extends PsiElement> constSpecElements) {
    // Every element must be a GoConstSpec; a single other element makes the sizes differ and
    // throws.
    List<GoConstSpec> constSpecs = mapNotNull(constSpecElements, element -> tryCast(element, GoConstSpec.class));
    if (constSpecs.size() != constSpecElements.size()) {
      throw new IllegalArgumentException("Expecting PSI elements that hold GoConstSpec");
    }
    return constSpecs;
  }

  static boolean containsIotaInitializers(@NotNull List<GoExpression> initializers) {
    // A fresh traverser is created for each initializer expression.
    return or(initializers, expression -> hasIota(expression, goTraverser()));
  }

  private static boolean hasIota(@NotNull GoExpression expression, @NotNull SyntaxTraverser<PsiElement> syntaxTraverser) {
    // Walks the whole expression subtree and stops at the first reference expression that isIota
    // accepts.
    PsiElement iota = syntaxTraverser.withRoot(expression)
      .traverse()
      .find(element -> element instanceof GoReferenceExpression && isIota(element));
    return iota != null;
  }

  static boolean userCancelsSplit(@NotNull Project project) {
    return userCancelsAction(project,
                             GoBundle.message("go.refactoring.split.declarations.action.text"),
                             GoBundle.message("go.refactoring.split.declarations.with.iota.warning"));
  }

  static boolean userCancelsMerge(@NotNull Project project) {
    return userCancelsAction(project,
                             GoBundle.message("go.refactoring.merge.declarations.action.text"),
                             GoBundle.message("go.refactoring.merge.declarations.with.iota.warning"));
  }

  private static boolean userCancelsAction(@NotNull Project project, @Nls @NotNull String actionName, @Nls @NotNull String question) {
    // Unit tests cannot answer a dialog, so the action name is thrown as a
    // RefactoringErrorHintException instead.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      throw new CommonRefactoringUtil.RefactoringErrorHintException(actionName);
    }
    // The buttons read Continue and Cancel; any result other than YES, including closing the
    // dialog, counts as cancelling.
    int status = Messages.showYesNoDialog(project, question, actionName, RefactoringBundle.message("continue.button"),
                                          RefactoringBundle.message("cancel.button"), Messages.getWarningIcon());
    return status != Messages.YES;
  }

  /**
   * Splits {@code declarationInfo} into a list of elements of the same type.
   *
   * @param isSplitPoint given index of the declaration spec returns true when the declaration should be split after this element
   */
  @NotNull
  static List<GoCommentsHolder<PsiElement>> split(@NotNull DeclarationInfo declarationInfo, @NotNull IntPredicate isSplitPoint) {
    // For example, specs a, b, c with a predicate true only at index 0 give the groups [a] and [b,
    // c]. A one-spec group becomes an unparenthesized declaration.
    List<GoCommentsHolder<PsiElement>> newDeclarations = new SmartList<>();
    List<GoCommentsHolder<PsiElement>> currentGroup = new SmartList<>();
    Project project = declarationInfo.originalElement.getProject();
    for (int i = 0, size = declarationInfo.specs.size(); i < size; i++) {
      currentGroup.add(GoCommentsHolder.create(declarationInfo.specs.get(i)));
      // The spec at index i stays in the group that ends at i, so each split falls after it.
      if (isSplitPoint.test(i)) {
        newDeclarations.add(createDeclaration(project, currentGroup, declarationInfo));
        currentGroup.clear();
      }
    }
    // Flushes specs after the last split point; if the predicate is true at the last index the
    // group is already empty and nothing extra is added.
    if (!currentGroup.isEmpty()) {
      newDeclarations.add(createDeclaration(project, currentGroup, declarationInfo));
    }
    return newDeclarations;
  }

  static void replace(@NotNull Editor editor, @NotNull PsiElement oldElement, @NotNull List<GoCommentsHolder<PsiElement>> newElements,
                      int elementIndexToMoveCaretTo) {
    withVerticalScrollingSaved(editor, () -> {
      PsiFile file = oldElement.getContainingFile();

      List<List<PsiElement>> addedGroups = replace(oldElement, newElements);
      // All inserted groups are reformatted in one pass over the file.
      GoFormatterUtil.reformat(file, ContainerUtil.concat(addedGroups));
      // An index outside the added groups yields null through getOrElse, and the caret then stays
      // where it was.
      PsiElement caretTarget = getFirstItem(getOrElse(addedGroups, elementIndexToMoveCaretTo, null));
      if (caretTarget != null) {
        editor.getCaretModel().moveToOffset(caretTarget.getTextOffset());
      }
    });
  }

  @NotNull
  private static List<List<PsiElement>> replace(@NotNull PsiElement oldElement,
                                                @NotNull List<GoCommentsHolder<PsiElement>> newElements) {
    // Each group is inserted before oldElement, with a new line between consecutive groups but
    // none after the last; oldElement is deleted only after all insertions.
    Project project = oldElement.getProject();
    PsiElement parent = oldElement.getParent();
    List<List<PsiElement>> added = new SmartList<>();
    for (int i = 0; i < newElements.size(); i++) {
      added.add(newElements.get(i).addBefore(oldElement));
      if (i != newElements.size() - 1) {
        parent.addBefore(createNewLine(project), oldElement);
      }
    }
    oldElement.delete();
    return added;
  }



  @NotNull
  private static DeclarationInfo declarationInfo(@NotNull PsiElement declaration) {
    // Statement wrappers mark local declarations and everything else is treated as top-level. A
    // statement without a declaration child leaves unwrapped null, so every tryCast fails and the
    // method throws.
    boolean isTopLevel = !(declaration instanceof GoStatement);
    PsiElement unwrapped = isTopLevel ? declaration : findChildOfType(declaration, GoTopLevelDeclaration.class);
    GoConstDeclaration constDeclaration = tryCast(unwrapped, GoConstDeclaration.class);
    if (constDeclaration != null) {
      // wrappedInParens is derived from the presence of a left paren in the declaration.
      return new DeclarationInfo(declaration, CONST, constDeclaration.getLparen() != null, constDeclaration.getConstSpecList(),
                                 isTopLevel);
    }
    GoVarDeclaration varDeclaration = tryCast(unwrapped, GoVarDeclaration.class);
    if (varDeclaration != null) {
      return new DeclarationInfo(declaration, VAR, varDeclaration.getLparen() != null, varDeclaration.getVarSpecList(), isTopLevel);
    }
    GoTypeDeclaration typeDeclaration = tryCast(unwrapped, GoTypeDeclaration.class);
    if (typeDeclaration != null) {
      return new DeclarationInfo(declaration, GoTypes.TYPE_, typeDeclaration.getLparen() != null, typeDeclaration.getTypeSpecList(),
                                 isTopLevel);
    }
    // Reached for any element that is none of the three declaration kinds.
    throw new IllegalArgumentException(String.format("Declaration expected, found: %s (%s)", declaration.getText(), declaration.getClass().getName()));
  }

  @Nullable
  static VarOrConstSpecInfo findVarOrConst(@Nullable PsiElement context) {
    // The context itself may match, and the search stops at the nearest statement or function
    // literal.
    PsiElement parent = getNonStrictParentOfType(context, GoVarOrConstSpec.class, GoStatement.class, GoFunctionLit.class);
    GoVarOrConstSpec<?> spec = tryCast(parent, GoVarOrConstSpec.class);
    if (spec == null) {
      return null;
    }

    // A short var declaration counts only when its parent is a statement, which then becomes the
    // top-level element.
    if (spec instanceof GoShortVarDeclaration) {
      PsiElement grand = spec.getParent();
      return grand instanceof GoStatement ? new VarOrConstSpecInfo(grand, VarOrConstSpecInfo.Type.SHORT_VAR, spec) : null;
    }

    GoVarOrConstDeclaration declaration = tryCast(spec.getParent(), GoVarOrConstDeclaration.class);
    if (declaration == null) {
      return null;
    }

    // Any spec that is not a GoVarSpec is treated as const.
    VarOrConstSpecInfo.Type type = spec instanceof GoVarSpec ? VarOrConstSpecInfo.Type.VAR : VarOrConstSpecInfo.Type.CONST;
    // Inside parens the spec itself is the top-level element, which makes
    // isFromParenthesizedDeclaration true.
    if (declaration.getLparen() != null) {
      return new VarOrConstSpecInfo(spec, type, spec);
    }

    // Without parens the top-level element is the enclosing statement for local code, otherwise
    // the declaration itself.
    PsiElement grandGrand = declaration.getParent();
    return new VarOrConstSpecInfo(grandGrand instanceof GoStatement ? grandGrand : declaration, type, spec);
  }

  @Nullable
  static VarOrConstSpecInfo findVarOrConstWithSimilarInfo(@NotNull PsiElement topLevelElement, @NotNull VarOrConstSpecInfo specInfo) {
    // Short var lookups accept only a simple statement that holds a short var declaration.
    if (specInfo.type == VarOrConstSpecInfo.Type.SHORT_VAR) {
      GoSimpleStatement statement = tryCast(topLevelElement, GoSimpleStatement.class);
      GoShortVarDeclaration declaration = statement != null ? statement.getShortVarDeclaration() : null;
      return declaration != null ? new VarOrConstSpecInfo(statement, VarOrConstSpecInfo.Type.SHORT_VAR, declaration) : null;
    }

    // In the parenthesized case any sibling spec qualifies, and the kind is copied from specInfo.
    if (specInfo.isFromParenthesizedDeclaration() && topLevelElement instanceof GoVarOrConstSpec) {
      return new VarOrConstSpecInfo(topLevelElement, specInfo.type, (GoVarOrConstSpec)topLevelElement);
    }

    if (specInfo.isFromLocalDeclaration() && topLevelElement instanceof GoStatement ||
        specInfo.isFromTopLevelDeclaration() && topLevelElement instanceof GoTopLevelDeclaration) {
      GoVarOrConstSpec<?> spec = findChildOfType(topLevelElement, GoVarOrConstSpec.class);
      GoVarOrConstDeclaration<?> declaration = spec != null ? tryCast(spec.getParent(), GoVarOrConstDeclaration.class) : null;
      // Only a single-spec, unparenthesized declaration is accepted, matching the shape specInfo
      // came from.
      if (declaration == null || declaration.getLparen() != null || declaration.getSpecList().size() > 1) {
        return null;
      }
      // The class check keeps var specs paired with var specs and const with const.
      return specInfo.spec.getClass().isInstance(spec) ? new VarOrConstSpecInfo(topLevelElement, specInfo.type, spec) : null;
    }

    return null;
  }

  @NotNull
  static PsiElement createDeclaration(@NotNull Project project, @NotNull List<? extends GoVarOrConstDefinition> definitions,
                                      @NotNull List<GoExpression> initializers, @NotNull VarOrConstSpecInfo specInfo) {
    // For example, definitions a, b with initializers 1, 2, var kind and type int give "var a, b
    // int = 1, 2". Short var gives "a, b := 1, 2" via the factory.
    String leftSide = StringUtil.join(definitions, PsiElement::getText, ", ");
    String rightSide = StringUtil.join(initializers, PsiElement::getText, ", ");
    if (specInfo.type == VarOrConstSpecInfo.Type.SHORT_VAR) {
      return GoElementFactory.createShortVarDeclarationStatement(project, leftSide, rightSide);
    }

    String keyword = specInfo.type == VarOrConstSpecInfo.Type.VAR ? "var" : "const";
    GoType declarationType = specInfo.spec.getType();
    String declarationTypeText = declarationType != null ? declarationType.getText() : "";
    // With no initializers the " = ..." part is omitted, leaving only the keyword, names and type.
    String declarationText = rightSide.isEmpty()
                             ? String.format("%s %s %s", keyword, leftSide, declarationTypeText)
                             : String.format("%s %s %s = %s", keyword, leftSide, declarationTypeText, rightSide);

    GoStatement statement = GoElementFactory.createStatement(project, declarationText);
    // The result is cut to the level the original spec lived at, as a lone spec, a top-level
    // declaration or the whole statement, so it can replace specInfo.topLevelElement directly.
    if (specInfo.isFromParenthesizedDeclaration()) {
      return Objects.requireNonNull(findChildOfType(statement, GoVarOrConstSpec.class));
    }
    if (specInfo.isFromTopLevelDeclaration()) {
      return Objects.requireNonNull(findChildOfType(statement, GoTopLevelDeclaration.class));
    }
    return statement;
  }



  /**
   * Snapshot of one declaration that is used by merge and split; the fields are never changed
   * after construction.
   */
  static final class DeclarationInfo {
    /**
     * The enclosing statement for local declarations, otherwise the top-level declaration itself;
     * this is the element that gets replaced.
     */
    final PsiElement originalElement;
    final IElementType type; // VAR | CONST | TYPE_
    final boolean wrappedInParens;
    /**
     * The spec list taken from the declaration; for CONST every entry is a GoConstSpec, which
     * asConstSpecs relies on.
     */
    final List<? extends PsiElement> specs;
    final boolean isTopLevel;

    private DeclarationInfo(@NotNull PsiElement originalElement, @NotNull IElementType type, boolean wrappedInParens,
                            @NotNull List<? extends PsiElement> specs, boolean isTopLevel) {
      this.originalElement = originalElement;
      this.type = type;
      this.wrappedInParens = wrappedInParens;
      this.specs = specs;
      this.isTopLevel = isTopLevel;
    }
  }

  /**
   * Describes one var, const or short-var spec together with the element a replacement must
   * target. The is* methods classify that element by its class.
   */
  static final class VarOrConstSpecInfo {
    final PsiElement topLevelElement;
    final Type type;
    final GoVarOrConstSpec<?> spec;

    private VarOrConstSpecInfo(@NotNull PsiElement topLevelElement, @NotNull Type type, @NotNull GoVarOrConstSpec<?> spec) {
      this.topLevelElement = topLevelElement;
      this.type = type;
      this.spec = spec;
    }

    /**
     * Returns the definition list for the {@code spec}.
     */
    @NotNull
    List<? extends GoVarOrConstDefinition> getDefinitionList() {
      // Var and const specs expose their own definition lists; any other spec type throws.
      if (spec instanceof GoVarSpec) {
        return ((GoVarSpec)spec).getDefinitionList();
      }
      if (spec instanceof GoConstSpec) {
        return ((GoConstSpec)spec).getDefinitionList();
      }
      throw new IllegalArgumentException("Unexpected subclass of GoVarOrConstSpec");
    }

    boolean isFromParenthesizedDeclaration() {
      return topLevelElement instanceof GoVarOrConstSpec;
    }

    boolean isFromTopLevelDeclaration() {
      return topLevelElement instanceof GoTopLevelDeclaration;
    }

    boolean isFromLocalDeclaration() {
      return topLevelElement instanceof GoStatement;
    }

    /**
     * SHORT_VAR marks the := form, which createDeclaration builds through a separate factory
     * method.
     */
    enum Type { VAR, CONST, SHORT_VAR }
  }
}
