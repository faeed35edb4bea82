/*
 * Implements the inline refactoring for Go variables, constants and the parameters of a function
 * literal that is called where it is written. It finds the value to inline (the initializer or the
 * matching call argument), replaces each reference outside the SDK with a copy of that value, and
 * then deletes the definition. For variables and parameters, a read-only search under a progress
 * dialog runs first and refuses the refactoring if a reference writes the value or lies in the
 * SDK. The write pass runs as one command and collects the replaced elements so their files can be
 * reformatted and have imports optimized. Afterwards the touched files are reparsed, and when SDK
 * usages were skipped a hint reports the counts.
 */
package com.selradex.refactor.inline;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.refactor.util.GoReferenceConverter;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.usages.GoReadWriteAccessDetector;
import com.intellij.codeInsight.actions.FileInEditorProcessor;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.find.FindBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.util.PsiEditorUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.GoTypes.COMMA;
import static com.selradex.GoTypes.RPAREN;
import static com.selradex.psi.impl.GoPsiImplUtil.deleteElementFromCommaSeparatedList;
import static com.selradex.psi.impl.GoPsiUtil.skipParens;
import static com.intellij.psi.util.PsiTreeUtil.findSiblingBackward;
import static com.intellij.psi.util.PsiTreeUtil.skipWhitespacesBackward;
import static com.intellij.psi.util.PsiUtilCore.getElementType;
import static com.intellij.util.ObjectUtils.doIfCast;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getLastItem;

public final class GoInlineVarOrConstHandler extends GoInlineActionHandler {
  @Override
  public boolean isEnabledOnElement(PsiElement element) {
    // The action is offered on every variable, constant or parameter definition, while
    // canInlineElement narrows which of them are actually inlinable.
    return element instanceof GoVarOrConstDefinition || element instanceof GoParamDefinition;
  }

  @Override
  public boolean canInlineElement(PsiElement element) {
    if (element instanceof GoConstDefinition) {
      return true;
    }
    if (element instanceof GoVarDefinition) {
      PsiElement parent = PsiTreeUtil.getStubOrPsiParent(element);
      // Variables bound by a range clause or a receive statement are refused; other variables pass
      // here, and one without an initializer is reported later by inlineElement.
      return !(parent instanceof GoRangeClause) && !(parent instanceof GoRecvStatement);
    }
    if (element instanceof GoParamDefinition) {
      // A parameter qualifies only when its function literal is itself the callee of a call,
      // possibly wrapped in parentheses, so a call argument exists to inline.
      return findParentCall(findParentFunctionLiteral(((GoParamDefinition)element))) != null;
    }
    return false;
  }

  @Override
  public void inlineElement(@NotNull Project project, @Nullable Editor editor, PsiElement element) {
    if (!(element instanceof GoVarOrConstDefinition) && !(element instanceof GoParamDefinition)) return;
    
    // Constants cannot be written to, so the SDK-definition check and the read/write scan below
    // apply only to variables and parameters.
    boolean canBeReassigned = !(element instanceof GoConstDefinition);
    GoNamedElement def = (GoNamedElement)element;
    GoFile definitionFile = (GoFile)def.getContainingFile();
    
    if (canBeReassigned && GoSdkUtil.isInSdk(definitionFile)) {
      String message = GoBundle.message("go.refactoring.inline.defined.in.goroot.error.message",
                                        getDefinitionKind(def, true), def.getName());
      showError(project, editor, message);
      return;
    }
    
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, def)) return;
    
    if (def instanceof GoParamDefinition) {
      GoParameterDeclaration declaration = tryCast(def.getParent(), GoParameterDeclaration.class);
      // A variadic parameter gathers any number of call arguments, so no single expression stands
      // for it.
      if (declaration != null && declaration.isVariadic()) {
        showError(project, editor, GoBundle.message("go.refactoring.inline.cannot.inline.variadic.parameter"));
        return;
      }
    }

    // For a parameter this is the call argument at the parameter's position; for a variable or
    // constant it is its initializer.
    GoExpression expression = findExpressionToInline(def);
    String text = expression != null ? expression.getText() : null;
    
    if (text == null) {
      String message = def instanceof GoVarOrConstDefinition
                       ? GoBundle.message("go.refactoring.inline.no.initializer.error.message",
                                          getDefinitionKind(def, true), def.getName())
                       : GoBundle.message("go.refactoring.inline.no.parameter.value.error.message", def.getName());
      showError(project, editor, message);
      return;
    }
    
    // For example, with `a, b := f()` where f returns two results, the found expression has a
    // result count of 2, so a has no single-value expression and is refused.
    int count = GoInspectionUtil.getExpressionResultCount(expression);
    if (count > 1) {
      String noDominant = GoBundle.message("go.refactoring.inline.defined.in.multi.value.context.error.message",
                                           getDefinitionKind(def, true), def.getName());
      showError(project, editor, noDominant);
      return;
    }
        
    // Single-element arrays let the lambdas below update these counters; insideSdk also feeds the
    // final hint.
    final int[] insideSdk = {0};
    final int[] inProject = {0};
    if (canBeReassigned) {
      final boolean[] isOnlyRead = {true};
      // The search runs synchronously under a cancellable progress dialog inside a read action;
      // result is false when the user cancels, and nothing is changed then.
      boolean result = ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> ApplicationManager.getApplication().runReadAction(() -> {
        ReadWriteAccessDetector readWriteAccessDetector = GoReadWriteAccessDetector.getInstance();
        for (PsiReference psiReference : GoReferencesSearch.search(def).findAll()) {
          PsiElement host = psiReference.getElement();
          // Only reference expressions and field names are examined, in both passes; other kinds
          // of references are left as they are.
          if (host instanceof GoReferenceExpression || host instanceof GoFieldName) {
            if (readWriteAccessDetector.getExpressionAccess(host) != ReadWriteAccessDetector.Access.Read) {
              isOnlyRead[0] = false;
              // Returning ends the whole scan, since a single write is enough to refuse.
              return;
            }
            GoFile file = (GoFile)host.getContainingFile();
            if (GoSdkUtil.isInSdk(file)) {
              insideSdk[0]++;
              // This return also ends the scan: one SDK usage is enough to refuse.
              return;
            }
          }
        }
      }), FindBundle.message("find.usages.progress.title"), true, project);
      if (!result) return;

      if (!isOnlyRead[0]) {
        showError(project, editor, GoBundle.message("go.refactoring.inline.reassigned.error.message", getDefinitionKind(def, true)));
        return;
      }
      if (insideSdk[0] != 0) {
        String message = usagesInGoRoot(def, insideSdk[0]);
        showError(project, editor, message);
        return;
      }
    }

    // Collects the files whose PSI was edited so they can be reparsed once the command has
    // finished.
    Set<VirtualFile> toReparse = new HashSet<>();
    // All edits form a single undoable command named after the definition kind.
    CommandProcessor.getInstance().executeCommand(project, () ->  ApplicationManager.getApplication().runWriteAction(() -> {
      List<PsiElement> replacements = new ArrayList<>();
      // References are searched again because the first pass runs only for reassignable
      // definitions and keeps no results.
      for (PsiReference psiReference : GoReferencesSearch.search(def).findAll()) {
        PsiElement host = psiReference.getElement();
        if (host instanceof GoReferenceExpression || host instanceof GoFieldName) {
          GoFile hostFile = (GoFile)host.getContainingFile();
          // For variables and parameters the first pass has already ruled out SDK usages, so only
          // constants reach this branch; their SDK usages are counted and left untouched.
          if (GoSdkUtil.isInSdk(hostFile)) {
            insideSdk[0]++;
            continue;
          }
  
          inProject[0]++;
          // The editor is whichever one shows the host's file, and may be null; it is used only
          // for highlighting.
          inline(project, PsiEditorUtil.Service.getInstance().findEditorByPsiElement(host), host, expression, replacements);
          ContainerUtil.addIfNotNull(toReparse, hostFile.getVirtualFile());
        }
      }   
  
      // The definition is removed only when it lies outside the SDK, so an SDK constant stays and
      // only its project usages are replaced.
      if (!GoSdkUtil.isInSdk(definitionFile)) {
        if (def instanceof GoVarOrConstDefinition) {
          GoVarOrConstSpec<?> spec = tryCast(def.getParent(), GoVarOrConstSpec.class);
          if (spec != null) withParentReformatted(spec, () -> spec.deleteDefinition((GoVarOrConstDefinition)def));
        }
        else {
          GoParameterDeclaration declaration = tryCast(def.getParent(), GoParameterDeclaration.class);
          if (declaration != null) {
            // The parameter is deleted first, then its call argument, so the parameter list and
            // the argument list stay matched position by position.
            withParentReformatted(declaration, () -> deleteParameterDefinition(declaration, (GoParamDefinition)def));
            // The argument expression can be deleted at this point because each replacement was
            // built from its text, not from the element.
            withParentReformatted(expression, () -> GoPsiImplUtil.deleteElementFromCommaSeparatedList(expression));
          }
        }
      }
      
      reformatAndOptimizeImports(replacements);
    }), RefactoringBundle.message("inline.command", getDefinitionKind(def, false)), null);
    // Reparsing happens outside the command, after all edits and the reformatting have been
    // applied.
    PsiDocumentManager.getInstance(project).reparseFiles(toReparse, true);
    // The hint appears only when SDK usages were skipped; the project count tells how many were
    // inlined.
    showHint(editor, def, insideSdk[0], inProject[0]);
  }

  @Nullable
  private static GoFunctionLit findParentFunctionLiteral(@NotNull GoParamDefinition definition) {
    GoSignature signature = PsiTreeUtil.getParentOfType(definition, GoSignature.class);
    // The signature must belong directly to a function literal; a signature of a named function or
    // of a method yields null.
    return signature != null ? tryCast(signature.getParent(), GoFunctionLit.class) : null;
  }

  @Nullable
  private static GoCallExpr findParentCall(@Nullable GoFunctionLit functionLit) {
    // skipParens lets a parenthesized literal such as `(func(x int) {...})(1)` still find its
    // call.
    return functionLit != null ? tryCast(skipParens(functionLit).getParent(), GoCallExpr.class) : null;
  }

  @NotNull
  private static String getDefinitionKind(@NotNull GoNamedElement element, boolean capitalize) {
    assert element instanceof GoVarOrConstDefinition || element instanceof GoParamDefinition;
    String kind;
    if (element instanceof GoVarDefinition) kind = GoBundle.message("go.terms.variable");
    else if (element instanceof GoConstDefinition) kind = GoBundle.message("go.terms.constant");
    else kind = GoBundle.message("go.terms.parameter");
    return capitalize ? StringUtil.capitalize(kind) : kind;
  }

  @Nullable
  private static GoExpression findExpressionToInline(@NotNull GoNamedElement definition) {
    assert definition instanceof GoVarOrConstDefinition || definition instanceof GoParamDefinition;
    if (definition instanceof GoVarOrConstDefinition) {
      return GoPsiImplUtil.findVarOrConstExpression(((GoVarOrConstDefinition)definition));
    }

    return findFunctionLiteralCallArgument((GoParamDefinition)definition);
  }

  @Nullable
  private static GoExpression findFunctionLiteralCallArgument(@NotNull GoParamDefinition definition) {
    GoFunctionLit funcLiteral = findParentFunctionLiteral(definition);
    GoCallExpr call = findParentCall(funcLiteral);
    // Without a directly called literal, there is no argument to inline.
    if (funcLiteral == null || call == null) return null;

    GoParameters parameters = Objects.requireNonNull(funcLiteral.getSignature()).getParameters();
    GoArgumentList argumentList = call.getArgumentList();
    // A call that spreads a slice with `...` does not map its arguments to parameters one by one.
    if (argumentList.isVariadic()) return null;

    List<GoExpression> arguments = argumentList.getExpressionList();
    // For example, `func(a, b int){...}(1, 2)` gives two definitions and two arguments, so b at
    // index 1 gets `2`; a single two-result call such as `(f())` gives 2 against 1 and returns
    // null.
    if (parameters.getDefinitionList().size() != arguments.size()) return null;
    int definitionIndex = parameters.getIndexOfDefinition(definition);
    return arguments.get(definitionIndex);
  }

  private static void withParentReformatted(@NotNull PsiElement element, @NotNull Runnable refactoring) {
    // The parent is read before the edit because the element may be deleted; it is marked for
    // reformatting only if it is still valid afterwards.
    PsiElement parent = element.getParent();
    refactoring.run();
    if (parent != null && parent.isValid()) {
      CodeEditUtil.markToReformat(parent.getNode(), true);
    }
  }

  private static void deleteParameterDefinition(@NotNull GoParameterDeclaration declaration, @NotNull GoParamDefinition definition) {
    // In `a, b int` only `a` and its comma are removed; in `a int` the whole declaration goes from
    // the parameter list.
    if (declaration.getParamDefinitionList().size() > 1) {
      deleteElementFromCommaSeparatedList(definition);
    }
    else {
      deleteElementFromCommaSeparatedList(declaration);
    }
  }

  private static void reformatAndOptimizeImports(@NotNull List<PsiElement> replacements) {
    // Grouping by file means each file is reformatted and import-optimized once, no matter how
    // many replacements it holds.
    MultiMap<PsiFile, PsiElement> groupedByFile = ContainerUtil.groupBy(replacements, PsiElement::getContainingFile);
    groupedByFile.entrySet().forEach(entry -> {
      PsiFile file = entry.getKey();
      GoFormatterUtil.reformat(file, entry.getValue());
      new GoImportOptimizer().processFile(file).run();
    });
  }

  private static void showError(@NotNull Project project, @Nullable Editor editor, @Nls @NotNull String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage(message),
                                        RefactoringBundle.message("inline.variable.title"), "refactoring.inlineVariable");
  }

  private static void showHint(@Nullable Editor editor, @NotNull GoNamedElement def, int count, int in) {
    // count is the number of skipped SDK usages and in is the number of inlined project usages; a
    // disposed or hidden editor gets no hint.
    if (count <= 0 || editor == null) return;
    if (editor.isDisposed() || !editor.getComponent().isShowing()) return;
    String ending = GoBundle.message("go.refactoring.inline.kept.definition.and.inlined.message", in);
    String hint = usagesInGoRoot(def, count) + "\n" + ending;
    FileInEditorProcessor.showHint(editor, hint, null);
  }

  @NotNull
  @Nls
  private static String usagesInGoRoot(@NotNull GoNamedElement def, int count) {
    return GoBundle.message("go.refactoring.inline.found.usages.in.goroot.message", count, def.getName());
  }

  private static void inline(@NotNull Project project,
                             @Nullable Editor editor,
                             @NotNull PsiElement host,
                             @NotNull GoExpression expression,
                             @NotNull List<PsiElement> replacements) {
    GoFile file = (GoFile)host.getContainingFile();
    // The initializer's text is rebuilt by GoReferenceConverter for the host's file, with the
    // expression element itself passed as the element to skip.
    String newText = GoReferenceConverter.on(expression, file).withElementsToSkip(Collections.singleton(expression)).getText();
    // Parentheses keep precedence; for example, inlining `a + b` for v in `x * v` must give `x *
    // (a + b)`.
    String wrapIfNeeded = GoExpressionUtil.needParentheses(host, expression) ? "(" + newText + ")" : newText;
    GoExpression newExpression = GoElementFactory.createExpression(project, wrapIfNeeded);

    GoArgumentList arguments = tryCast(host.getParent(), GoArgumentList.class);
    // value is the braces part of a composite literal, or null when the new expression is not a
    // composite literal.
    GoLiteralValue value = doIfCast(newExpression, GoCompositeLit.class, compositeLit -> compositeLit.getLiteralValue());
    // When the host is the last argument and is spread with `...`, a slice or array literal has
    // its elements spliced in, so `f(xs...)` with `xs := []int{1, 2}` becomes `f(1, 2)`.
    if (canHandleVariadicArgument(host, arguments, value, newExpression)) {
      handleVariadicArgument(host, arguments, value, editor, replacements);
    }
    else {
      PsiElement replace = host.replace(newExpression);
      PsiElement parent = replace.getParent();
      // When the replacement is a call argument, the whole argument list is recorded so that
      // reformatting covers the surrounding commas and spacing.
      replacements.add(parent instanceof GoArgumentList ? parent : replace);
      GoRefactoringUtil.highlightSearchResults(project, editor, Collections.singletonList(replace));
    }
  }

  @Contract("_, _, null, _ -> false; _, null, _, _ -> false")
  private static boolean canHandleVariadicArgument(@NotNull PsiElement host,
                                                   @Nullable GoArgumentList arguments,
                                                   @Nullable GoLiteralValue value,
                                                   @NotNull GoExpression newExpression) {
    // All five conditions must hold; a literal whose type is not an array or slice, such as a map,
    // falls back to plain replacement.
    return arguments != null && arguments.isVariadic() && getLastItem(arguments.getExpressionList()) == host &&
           value != null && newExpression.getGoType(null) instanceof GoArrayOrSliceType;
  }

  private static void handleVariadicArgument(@NotNull PsiElement host,
                                             @NotNull GoArgumentList arguments,
                                             @NotNull GoLiteralValue value,
                                             @Nullable Editor editor,
                                             @NotNull List<PsiElement> replacements) {
    // The non-whitespace sibling before the host is taken before deletion, because it is the
    // anchor for the insert and for the comma search.
    PsiElement prev = Objects.requireNonNull(skipWhitespacesBackward(host));

    host.delete();
    assert arguments.getTripleDot() != null;
    // The `...` is removed because the values are now passed one by one; the assert relies on
    // canHandleVariadicArgument having seen isVariadic.
    arguments.getTripleDot().delete();

    List<GoElement> elements = value.getElementList();
    // For example, `f(a, xs...)` with `xs := []int{}` becomes `f(a)` once the comma left before
    // the deleted argument is removed.
    if (elements.isEmpty()) {
      // remove trailing comma
      PsiElement comma = findSiblingBackward(prev, COMMA, false, null);
      if (comma != null) comma.delete();
    }
    else {
      // The range from the first to the last element brings along the commas between them, and the
      // first added element is returned.
      PsiElement element = arguments.addRangeAfter(getFirstItem(elements), getLastItem(elements), prev);
      replacements.add(element.getParent());
      List<PsiElement> toHighlight = new ArrayList<>();
      // Highlighting runs from the first inserted element up to the closing parenthesis, or stops
      // at a parse error.
      while (element != null && getElementType(element) != RPAREN && !(element instanceof PsiErrorElement)) {
        toHighlight.add(element);
        element = element.getNextSibling();
      }
      GoRefactoringUtil.highlightSearchResults(host.getProject(), editor, toHighlight);
    }
  }
}
