/*
 * Implements the Go extract function or method refactoring. It first picks the statements or
 * expression to extract from the editor selection or caret, then collects their free variables
 * under modal progress and rejects ranges whose control flow escapes them. Inside a method with a
 * named receiver, the user chooses between a method and a plain function. createTemplate builds
 * one live template that replaces the text from the first extracted element to the end of the
 * enclosing top-level declaration with the call site, the untouched rest of that declaration and a
 * new func after it. ExtractedCode holds the selection, free variables and receiver, and
 * classifies the return statements that decide the shape of both call site and body.
 */
package com.selradex.refactor.introduce;

import com.selradex.dataflow.GoDataFlowUtil;
import com.selradex.dataflow.GoNilness;
import com.selradex.dataflow.GoNilnessFunction;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoContinueStatement;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionEvaluator;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.template.GoTemplate;
import com.selradex.refactor.util.GoFreeVarsUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.util.GoZeroValue;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.lang.ContextAwareActionHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.introduce.IntroduceTarget;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Query;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoExtractFunctionOrMethodHandler implements RefactoringActionHandler, ContextAwareActionHandler {
  /**
   * Template variable names: INPUT_NAME is the editable name in the new declaration, and
   * DEPENDANT_NAME copies it at the call site so both change together while the user types.
   */
  private static final String INPUT_NAME = "INPUT_NAME";
  private static final String DEPENDANT_NAME = "DEPENDANT_NAME";

  /**
   * Test-mode hook read through TestModeFlags in invoke: it picks which of several candidate
   * expressions at the caret to extract, in place of the chooser popup; without it the first
   * candidate is taken.
   */
  static final Key<Condition<? super PsiElement>> TESTING_EXPRESSION_SELECTOR =
    Key.create("GoExtractFunctionOrMethodHandler.TESTING_EXPRESSION_SELECTOR");

  /**
   * Test-mode flag that makes extraction inside a method with a receiver go straight to a method,
   * skipping the method-or-function chooser.
   */
  static final Key<Boolean> EXTRACT_METHOD_IN_TEST = Key.create("GoExtractFunctionOrMethodHandler.IS_EXTRACT_METHOD_IN_TEST");

  @Override
  public boolean isAvailableForQuickList(@NotNull Editor editor, @NotNull PsiFile file, @NotNull DataContext dataContext) {
    // Runs the same search invoke uses, so the action is offered only when the caret or selection
    // yields at least one candidate.
    return !findElementsToExtract(file, editor).isEmpty();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile psiFile, DataContext dataContext) {
    // Nothing is done when the file cannot be made writable.
    if (!FileModificationService.getInstance().preparePsiElementsForWrite(psiFile)) return;

    if (psiFile instanceof GoFile && editor != null) {
      List<PsiElement> elements = new SmartList<PsiElement>();
      elements.addAll(findElementsToExtract(psiFile, editor));
      // With no selection and nothing extractable at the caret, the caret line is selected and
      // searched again, so a whole statement can be extracted from a bare caret; the selection
      // then stays in the editor and counts as a selection below.
      if (elements.isEmpty() && !editor.getSelectionModel().hasSelection()) {
        editor.getSelectionModel().selectLineAtCaret();
        elements.addAll(findElementsToExtract(psiFile, editor));
      }

      if (elements.isEmpty()) {
        showError(project, editor, RefactoringBundle.message("selected.block.should.represent.a.set.of.statements.or.an.expression"));
        return;
      }

      // Only expressions can go to the chooser; without a selection the search returns just the
      // nested expressions around the caret.
      List<GoExpression> expressions = new SmartList<GoExpression>();
      for (PsiElement element : elements) {
        if (element instanceof GoExpression) {
          expressions.add((GoExpression)element);
        }
      }

      // A selection gives an exact element list that is extracted as it is, and zero or one
      // expression needs no choice; only several nested expressions at the caret lead to a
      // chooser.
      if (editor.getSelectionModel().hasSelection() || expressions.size() <= 1) {
        extract((GoFile)psiFile, editor, elements);
      }
      else {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
          Condition<? super PsiElement> testingExpressionSelector = TestModeFlags.get(TESTING_EXPRESSION_SELECTOR);
          // When the selector matches nothing, find returns null and createMaybeSingletonList
          // turns that into an empty list instead of a list holding null.
          GoExpression expression = testingExpressionSelector != null
                                    ? ContainerUtil.find(expressions, testingExpressionSelector)
                                    : ContainerUtil.getFirstItem(expressions);

          extract((GoFile)psiFile, editor, ContainerUtil.createMaybeSingletonList(expression));
          return;
        }

        // The chooser callback runs after the popup closes, so the file and editor are checked
        // again before extracting; each candidate is labelled with its source text.
        IntroduceTargetChooser.showChooser(
          editor, expressions,
          new Pass<GoExpression>() {
            @Override
            public void pass(GoExpression e) {
              if (psiFile.isValid() && !editor.isDisposed()) {
                extract((GoFile)psiFile, editor, Collections.singletonList(e));
              }
            }
          }, expression -> expression.getText());
      }
    }
    else {
      // A null message makes showError fall back to the generic cannot-perform-refactoring text.
      showError(project, editor, null);
    }
  }

  private static void extract(@NotNull final GoFile file,
                              @NotNull final Editor editor,
                              @NotNull final List<PsiElement> elements) {
    String title = GoBundle.message("go.refactoring.introduce.collecting.free.vars");
    // Free-variable collection runs under modal progress; its result carries the input and output
    // variables and any elements that stop the extraction.
    final GoFreeVarsUtil.FreeVars vars = ActionUtil.underModalProgress(file.getProject(), title, () -> {
      return GoFreeVarsUtil.getFreeVars(file, elements);
    });

    // Error elements stand for control flow that crosses the range boundary, such as continue or
    // label references; getErrorMessage maps the first recognized one to a message and otherwise
    // the generic text is shown.
    if (!vars.errors.isEmpty()) {
      showError(file.getProject(), editor, getErrorMessage(vars.errors));
      return;
    }

    // The nearest enclosing method declaration is used even when the selection sits inside a
    // function literal in that method, so its receiver can still be offered.
    GoMethodDeclaration method = PsiTreeUtil.getParentOfType(ContainerUtil.getFirstItem(elements), GoMethodDeclaration.class);
    GoReceiver receiver = method != null ? method.getReceiver() : null;
    if (receiver == null) {
      extract(file, editor, elements, vars, null);
    }
    else if (ApplicationManager.getApplication().isUnitTestMode() && TestModeFlags.is(EXTRACT_METHOD_IN_TEST)) {
      extract(file, editor, elements, vars, receiver);
    }
    else {
      // The method target comes first in the chooser, the plain function second; the callback
      // passes the receiver only when the method target is picked.
      List<IntroduceTarget> introduceTargets = new SmartList<IntroduceTarget>(new GoMethodIntroduceTarget(receiver),
                                                                              GoFunctionIntroduceTarget.INSTANCE);
      IntroduceTargetChooser.showIntroduceTargetChooser(editor, introduceTargets,
                                                        target -> {
                                                          if (file.isValid() && !editor.isDisposed()) {
                                                            extract(file, editor,
                                                                    elements, vars,
                                                                    target instanceof GoMethodIntroduceTarget ? receiver
                                                                                                              : null);
                                                          }
                                                        },
                                                        GoBundle.message("go.refactoring.introduce.extract.title"), -1);
    }
  }

  private static void extract(@NotNull GoFile file,
                              @NotNull Editor editor,
                              @NotNull List<PsiElement> elements,
                              @NotNull GoFreeVarsUtil.FreeVars vars,
                              @Nullable GoReceiver receiver) {
    // Deferred calls run when their own function returns, so moving a defer into a new function
    // changes when it runs. Unit tests get a hint exception at once; interactively the user may
    // continue or cancel.
    if (containsNonTerminatingDeferStatement(elements)) {
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        throw new CommonRefactoringUtil.RefactoringErrorHintException("Cannot extract defer statement");
      }
      if (Messages.showYesNoDialog(file.getProject(), GoBundle.message("go.refactoring.introduce.range.contains.defer.message"),
                                   GoBundle.message("go.refactoring.introduce.extract.function.title"),
                                   RefactoringBundle.message("continue.button"),
                                   RefactoringBundle.message("cancel.button"),
                                   Messages.getWarningIcon()) != Messages.YES) {
        return;
      }
    }
    runExtractTemplate(file, editor, elements, vars, receiver);
  }

  // Detects a defer statement (outside of function literals) in a selection
  // that doesn't end the body of its enclosing function.
  private static boolean containsNonTerminatingDeferStatement(@NotNull List<PsiElement> elements) {
    if (elements.size() == 1 && elements.get(0) instanceof GoExpression) {
      return false; // a single expression, no statements here
    }

    // Only the last element decides whether the selection ends the body: when it is the last
    // statement of the enclosing block, defers are accepted. A selection ending inside an if never
    // equals that statement, so defers in it are checked.
    PsiElement last = ContainerUtil.getLastItem(elements);
    GoSignatureOwner owner = PsiTreeUtil.getParentOfType(last, GoSignatureOwner.class);
    GoBlock block = owner != null ? owner.getBlockIfExists() : null;
    if (block == null || last == ContainerUtil.getLastItem(block.getStatementList())) return false; // no body, or the selection ends it

    // The Ref starts null; the visitor sets it to true at the first defer and stops walking, and
    // the loop returns at once, so the remaining elements are not visited.
    Ref<Boolean> containsDefer = Ref.create();
    for (PsiElement element : elements) {
      element.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement element) {
          if (element instanceof GoDeferStatement) {
            containsDefer.set(true);
            stopWalking();
          }
          // Function literal bodies are not entered, because a defer there belongs to the literal
          // and keeps its meaning after extraction.
          if (element instanceof GoFunctionLit) {
            return;
          }
          super.visitElement(element);
        }
      });
      if (!containsDefer.isNull()) return containsDefer.get();
    }
    return false;
  }

  private static void runExtractTemplate(@NotNull GoFile file,
                                         @NotNull Editor editor,
                                         @NotNull List<PsiElement> elements,
                                         @NotNull GoFreeVarsUtil.FreeVars vars,
                                         @Nullable GoReceiver receiver) {
    if (elements.isEmpty()) {
      showError(file.getProject(), editor, RefactoringBundle.message("selected.block.should.represent.a.set.of.statements.or.an.expression"));
      return;
    }
    // The call site is written as receiverName.funcName(...), so a receiver without a name leaves
    // nothing to call through.
    if (receiver != null && receiver.getIdentifier() == null) {
      showError(file.getProject(), editor, GoBundle.message("go.refactoring.introduce.receiver.without.name.error.message"));
      return;
    }

    String title = GoBundle.message("go.refactoring.introduce.generating.code.template");
    // Template building reads PSI and may search references while classifying returns, so it runs
    // under modal progress; it yields the template and the range that the template replaces.
    Pair.NonNull<GoTemplate, TextRange> pair = ActionUtil.underModalProgress(file.getProject(), title, () -> {
      return createTemplate(file, elements, vars, receiver);
    });
    GoTemplate template = pair.first;
    TextRange textRange = pair.second;

    String commandName = receiver == null ? GoBundle.message("go.refactoring.introduce.extract.function.command")
                                          : GoBundle.message("go.refactoring.introduce.extract.method.command");
    // The template starts at the first extracted element and overwrites everything up to the end
    // of the enclosing top-level declaration.
    template.startTemplate(editor, textRange.getStartOffset(), commandName, textRange);
  }

  @NotNull
  private static Pair.NonNull<GoTemplate, TextRange> createTemplate(@NotNull GoFile file,
                                                                    @NotNull List<PsiElement> elements,
                                                                    @NotNull GoFreeVarsUtil.FreeVars vars,
                                                                    @Nullable GoReceiver receiver) {
    // The parameters come from the nearest signature owner of the first element, which may be a
    // function literal; getArguments uses them to order the new parameters.
    ExtractedCode extractedCode = new ExtractedCode(elements, vars, receiver, getOriginalFunctionParams(ContainerUtil.getFirstItem(elements)));
    GoTemplate template = new GoTemplate(file);
    setupCallSite(template, extractedCode);
    // findPrevParent yields the ancestor that is a direct child of the file, i.e. the top-level
    // declaration holding the selection, even when the selection is nested inside literals.
    PsiElement topLevelEnclosingFunction = PsiTreeUtil.findPrevParent(file, extractedCode.getFirstExtractedElement());
    // The text after the last extracted element up to the end of that declaration is copied
    // verbatim, so the new func lands right after the enclosing declaration and the code between
    // is kept.
    template.addTextSegment(getTextAfter(topLevelEnclosingFunction, extractedCode.getLastExtractedElement()));
    setupExtracted(template, extractedCode);
    // Example: a selection at offsets 120 to 180 inside a declaration spanning 50 to 300 makes the
    // template replace 120 to 300 with the call site, the old text from 180 to 300, and the new
    // func.
    int start = extractedCode.getFirstExtractedElement().getTextRange().getStartOffset();
    int end = topLevelEnclosingFunction.getTextRange().getEndOffset();
    return Pair.createNonNull(template, TextRange.create(start, end));
  }

  @Nullable
  private static List<GoParamDefinition> getOriginalFunctionParams(@Nullable PsiElement element) {
    // Each step yields null when the element has no signature owner, signature or parameter list;
    // getArguments then keeps only the free-variable order.
    GoSignatureOwner signatureOwner = PsiTreeUtil.getParentOfType(element, GoSignatureOwner.class);
    GoSignature signature = signatureOwner != null ? signatureOwner.getSignature() : null;
    GoParameters oldParameters = signature != null ? signature.getParameters() : null;
    return oldParameters != null ? oldParameters.getDefinitionList() : null;
  }

  @NotNull
  private static String getTextAfter(@NotNull PsiElement parent, @NotNull PsiElement child) {
    TextRange parentTextRange = parent.getTextRange();
    TextRange childTextRange = child.getTextRange();
    assert parentTextRange.contains(childTextRange): "Child should be inside parent";
    // The child's end offset is made relative to the parent's start: a parent starting at 50 and a
    // child ending at 180 give the parent text from index 130 to its end.
    return parent.getText().substring(childTextRange.getEndOffset() - parentTextRange.getStartOffset());
  }

  /**
   * The shape of the call depends on the returns inside the extracted code: none, a guaranteed
   * return at the end, or early exits.
   */
  private static void setupCallSite(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    if (extractedCode.getReturns().isEmpty()) {
      // No returns at all:
      //
      // args = foo()

      String resultText = StringUtil.join(extractedCode.freeVars.output, variable -> variable.getName(), ", ");
      // Outputs are variables written in the range and used later. If any output is not also an
      // input, it is first defined inside the range, so := declares it; otherwise = reassigns.
      // Outputs x and y with input x give x, y := f(x).
      if (!resultText.isEmpty()) {
        // An identity-based set, so removal matches the same PSI elements from both lists.
        Set<GoNamedElement> newVars = new ReferenceOpenHashSet<GoNamedElement>(extractedCode.freeVars.output);
        newVars.removeAll(extractedCode.freeVars.input);
        template.addTextSegment(resultText + (newVars.isEmpty() ? " = " : " := "));
      }
      setupCallExpression(template, extractedCode);
    }
    else if (extractedCode.normalExecutionAlwaysLeadsToReturn()) {
      // Return only at end:
      //
      // return foo() or
      // foo()

      if (extractedCode.enclosingFunctionHasReturnValues()) {
        // When the enclosing function returns values, the call's results are returned straight
        // through; the new func gets the same result type in setupExtracted.
        template.addTextSegment("return ");
        setupCallExpression(template, extractedCode);
      }
      else {
        // For a void enclosing function the call is followed by a bare return, except when the
        // selection already ends the body, where falling off the end returns anyway.
        setupCallExpression(template, extractedCode);
        if (!extractedCode.endsEnclosingFunction()) {
          template.addTextSegment("\nreturn");
        }
      }
    }
    else {
      // Multiple returns or cannot fall to return by normal execution
      //
      // if foo() {
      //   return
      // }
      //
      // or
      //
      // args, tmp, err := foo()
      // if err != nil {
      //   return tmp, err
      // }
      //
      // or
      //
      // args, tmp, done := foo()
      // if done {
      //   return tmp
      // }

      setupCallSiteWhenManyExitPoints(template, extractedCode);
    }
  }

  /**
   * Emits [receiver.]name(args): the name is the dependant variable mirroring INPUT_NAME, and the
   * template end marker goes after the call.
   */
  private static void setupCallExpression(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    if (extractedCode.receiver != null) {
      String name = Objects.requireNonNull(extractedCode.receiver.getName());
      template.addTextSegment(name + ".");
    }

    template.addVariableSegment(DEPENDANT_NAME);

    // Arguments come from getArguments, the same order setupParameters gives the new declaration.
    String arguments = StringUtil.join(extractedCode.getArguments(), argument -> argument.getName(), ", ");
    template.addTextSegment("(" + arguments + ")");

    template.addEndVariable();
  }

  private static void setupCallSiteWhenManyExitPoints(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    // Void enclosing function with no outputs: alwaysReturnsNotNilError is false because there is
    // no last result type, so the new func returns only a bool flag and the call site reads if f()
    // { return }.
    if (!extractedCode.enclosingFunctionHasReturnValues() && extractedCode.freeVars.output.isEmpty()) {
      template.addTextSegment("if ");
      setupCallExpression(template, extractedCode);
      template.addTextSegment(" {\nreturn\n}");
    }
    else if (extractedCode.alwaysReturnsNotNilError()) {
      List<String> assignedVarNames = new ArrayList<String>();
      extractedCode.freeVars.output.forEach(outVar -> assignedVarNames.add(outVar.getText()));

      List<String> returnedVarNames = getNewVarsForEnclosingFunctionReturnTypes(extractedCode);
      assignedVarNames.addAll(returnedVarNames);
      String errVar = ContainerUtil.getLastItem(returnedVarNames);
      setupCallSiteWithConditionalReturn(template, extractedCode, assignedVarNames, returnedVarNames, errVar + " != nil");
    }
    else {
      List<String> assignedVarNames = new ArrayList<String>();
      extractedCode.freeVars.output.forEach(outVar -> assignedVarNames.add(outVar.getText()));

      List<String> returnedVarNames = getNewVarsForEnclosingFunctionReturnTypes(extractedCode);
      assignedVarNames.addAll(returnedVarNames);
      // A done flag, given a number suffix if its name is already used near the selection; it goes
      // last, matching the bool that setupExtractedWhenManyExitPoints appends last.
      String retVar = GoNameSuggestionProvider.addNumberSuffixIfNeeded("done", extractedCode.getFirstExtractedElement());
      assignedVarNames.add(retVar);
      setupCallSiteWithConditionalReturn(template, extractedCode, assignedVarNames, returnedVarNames, retVar);
    }
  }

  /**
   * Produces names := call, then an if on the condition whose body returns the fresh result names
   * in the enclosing function's order.
   */
  private static void setupCallSiteWithConditionalReturn(@NotNull GoTemplate template,
                                                         @NotNull ExtractedCode extractedCode,
                                                         @NotNull List<String> assignedVarNames,
                                                         @NotNull List<String> returnedVarNames,
                                                         @NotNull String condition) {
    template.addTextSegment(StringUtil.join(assignedVarNames, ", "));
    template.addTextSegment(" := ");
    setupCallExpression(template, extractedCode);
    template.addTextSegment("\nif " + condition + " {\nreturn ");
    template.addTextSegment(StringUtil.join(returnedVarNames, ", "));
    template.addTextSegment("\n}");
  }

  @NotNull
  private static List<String> getNewVarsForEnclosingFunctionReturnTypes(@NotNull ExtractedCode extractedCode) {
    // One fresh name per enclosing result type; the set keeps order and is passed as the used
    // names, so later suggestions avoid earlier ones.
    List<GoType> enclosingFunctionReturnTypeList = GoTypeUtil.getListOfTypesFromTypeList(extractedCode.getEnclosingFunction()
                                                                                           .getResultType());
    LinkedHashSet<String> newVarNames = new LinkedHashSet<String>();
    for (GoType type : enclosingFunctionReturnTypeList) {
      newVarNames.add(getNewVarName(type, extractedCode.getFirstExtractedElement(), newVarNames));
    }

    return new ArrayList<String>(newVarNames);
  }

  @NotNull
  private static String getNewVarName(@NotNull GoType type, @NotNull PsiElement context, @NotNull Set<String> usedNames) {
    // The type is wrapped in a fake type owner so the suggestion provider can name it from its
    // type; existing error variable names are not suggested, and newVar is used when nothing is
    // suggested.
    GoFakeTypeOwner typeOwner = new GoFakeTypeOwner(type.getManager(), type, type.getContainingFile());
    GoNameSuggestionProvider.Settings settings =
      new GoNameSuggestionProvider.Settings(usedNames, Collections.emptySet(), GoNameSuggestionProvider.Option.DO_NOT_SUGGEST_EXISTING_ERROR_NAMES);
    return ContainerUtil.getFirstItem(GoNameSuggestionProvider.getSuggestedNames(typeOwner, context, settings), "newVar");
  }

  private static void setupExtracted(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    template.addTextSegment("\n\nfunc ");
    if (extractedCode.receiver != null) {
      template.addTextSegment(extractedCode.receiver.getText());
      template.addWhiteSpace();
    }
    // funcName is the initial name the user edits; the call-site copy follows it as a dependant
    // variable.
    ConstantNode name = new ConstantNode("funcName");
    template.addPrimaryVariable(INPUT_NAME, name);
    template.addDependantVariable(DEPENDANT_NAME, INPUT_NAME);

    template.setupParameters(extractedCode.getArguments());

    PsiElement firstElement = extractedCode.getFirstExtractedElement();
    // A single expression becomes a body returning it when its type is known and not void; a void
    // expression, such as a call without results, becomes a plain statement.
    if (extractedCode.elements.size() == 1 && firstElement instanceof GoExpression) {
      GoType returnType = ((GoExpression)firstElement).getGoType(null);
      boolean hasReturn = returnType != null && !(returnType instanceof GoLightType.LightVoidType);
      if (hasReturn) {
        template.setupFunctionResult(returnType, false);
      }
      template.addTextSegment(" {\n");
      if (hasReturn) template.addTextSegment("return ");
      template.addTextSegment(firstElement.getText());
      template.addTextSegment("\n}");
    }
    else if (extractedCode.getReturns().isEmpty()) {
      // No returns at all

      template.setupFunctionResult(getOutputVariableTypes(extractedCode), false);
      template.addTextSegment(" {\n");
      template.addTextSegment(extractedElementsText(extractedCode.elements));
      if (!extractedCode.freeVars.output.isEmpty()) {
        String resultText = StringUtil.join(extractedCode.freeVars.output, variable -> variable.getName(), ", ");
        template.addTextSegment("\nreturn " + resultText);
      }
      template.addTextSegment("\n}");
    }
    else if (extractedCode.normalExecutionAlwaysLeadsToReturn()) {
      // Return only at end

      template.setupFunctionResult(extractedCode.getEnclosingFunction().getResultType(), false);
      template.addTextSegment(" {\n");
      template.addTextSegment(extractedElementsText(extractedCode.elements));
      template.addTextSegment("\n}");
    }
    else {
      // Multiple returns or cannot fall to return by normal execution

      setupExtractedWhenManyExitPoints(template, extractedCode);
    }
  }

  @NotNull
  private static List<GoType> getOutputVariableTypes(@NotNull ExtractedCode extractedCode) {
    // Each output contributes its type; a null type goes through getInterfaceIfNull with the
    // variable as context.
    return ContainerUtil.map2List(extractedCode.freeVars.output,
                                  (GoNamedElement output) -> GoTypeUtil.getInterfaceIfNull(output.getGoType(null), output));
  }

  @NotNull
  private static String extractedElementsText(@NotNull List<? extends PsiElement> elements) {
    // Concatenates the element texts in order with no separator.
    return StringUtil.join(elements, el -> el.getText(), "");
  }

  /**
   * Results are the output types, then the enclosing result types, then a bool unless error mode
   * is used. Each original return gets the outputs' zero values in front and true after; the
   * fallthrough returns the outputs' current values, zero values for the enclosing results and
   * false.
   */
  private static void setupExtractedWhenManyExitPoints(@NotNull GoTemplate template, @NotNull ExtractedCode extractedCode) {
    GoSignatureOwner enclosingFunction = extractedCode.getEnclosingFunction();
    List<GoType> resultTypes = new ArrayList<GoType>(getOutputVariableTypes(extractedCode));

    List<GoType> enclosingFunctionResultTypes = GoTypeUtil.getListOfTypesFromTypeList(enclosingFunction.getResultType());
    resultTypes.addAll(enclosingFunctionResultTypes);

    boolean addBoolFlag = !extractedCode.alwaysReturnsNotNilError();
    if (addBoolFlag) {
      resultTypes.add(GoLightType.getBoolType(enclosingFunction));
    }
    template.setupFunctionResult(resultTypes, false);
    template.addTextSegment(" {\n");

    GoFile file = (GoFile)enclosingFunction.getContainingFile();
    // Zero values of the outputs go in front of every early return, since the caller leaves right
    // after and ignores them; an output with a null type gets nil.
    List<String> outputDefaultValues = ContainerUtil.map(extractedCode.freeVars.output, v -> defaultValue(v.getGoType(null), file));
    String prependedAdditionalReturnValues = StringUtil.join(outputDefaultValues, ", ");

    // For outputs x int and enclosing results (string, bool) needing the flag, return s, ok
    // becomes return 0, s, ok, true.
    template.addTextSegment(getTextUpdatingReturnStatements(extractedCode.elements, prependedAdditionalReturnValues, addBoolFlag ? "true" : ""));
    template.addTextSegment("\nreturn ");

    List<String> defaultValues = new ArrayList<String>();
    extractedCode.freeVars.output.forEach(v -> defaultValues.add(v.getText()));
    enclosingFunctionResultTypes.forEach(t -> defaultValues.add(defaultValue(t, file)));
    // false tells the caller that execution fell through normally, so it goes on after the call.
    if (addBoolFlag) defaultValues.add("false");
    template.addTextSegment(StringUtil.join(defaultValues, ", "));

    template.addTextSegment("\n}");
  }

  @NotNull
  private static String defaultValue(@Nullable GoType type, @NotNull GoFile file) {
    // A null type gives nil. When GoZeroValue yields no text, a composite literal of the type is
    // written with import-aware type text, e.g. pkg.Config{}.
    if (type == null) return "nil";
    String zeroValueText = GoZeroValue.getText(type, "");
    return !zeroValueText.isEmpty() ? zeroValueText
                                    : GoRefactoringUtil.getTypeTextWithImports(file, type).typeText + "{}";
  }

  @NotNull
  private static String getTextUpdatingReturnStatements(@NotNull List<? extends PsiElement> elements,
                                                        @NotNull String prependedReturnValues,
                                                        @NotNull String appendedReturnValues) {
    return StringUtil.join(elements, el -> getTextUpdatingReturnStatements(el, prependedReturnValues, appendedReturnValues), "");
  }

  @NotNull
  private static String getTextUpdatingReturnStatements(@NotNull PsiElement element,
                                                        @NotNull String prependedReturnValues,
                                                        @NotNull String appendedReturnValues) {
    // Return ranges are file offsets, so subtracting the element's start turns them into indices
    // into this copy: an element at 200 with a return at 230 to 236 replaces indices 30 to 36.
    // Returns inside function literals are skipped, as they belong to the literal.
    StringBuilder text = new StringBuilder(element.getText());
    int shift = element.getTextRange().getStartOffset();
    // replace from the end so earlier offsets stay valid
    GoPsiTreeUtil.goTraverser().withRoot(element).forceIgnore(GoFunctionLit.class::isInstance)
      .filter(GoReturnStatement.class).map(r -> Pair.pair(r.getTextRange(), addReturnValues(r, prependedReturnValues, appendedReturnValues)))
      .sort(Comparator.comparing((Pair<TextRange, GoReturnStatement> p) -> p.getFirst().getStartOffset()).reversed())
      .forEach(p -> text.replace(p.getFirst().getStartOffset() - shift, p.getFirst().getEndOffset() - shift, p.getSecond().getText()));
    return text.toString();
  }

  @NotNull
  private static GoReturnStatement addReturnValues(@NotNull GoReturnStatement returnStatement,
                                                   @NotNull String prependedValues,
                                                   @NotNull String appendedValues) {
    // Builds prepended values, the original expressions, then appended values, skipping empty
    // strings so no stray commas appear: prepended 0 and appended true turn return err into return
    // 0, err, true. Only the new statement's text is used.
    List<String> returnValues = new ArrayList<String>();
    if (!prependedValues.isEmpty()) {
      returnValues.add(prependedValues);
    }
    returnValues.addAll(ContainerUtil.map(returnStatement.getExpressionList(), expression -> expression.getText()));
    if (!appendedValues.isEmpty()) {
      returnValues.add(appendedValues);
    }
    return GoElementFactory.createReturnStatement(returnStatement.getProject(), StringUtil.join(returnValues, ", "));
  }

  @NotNull
  private static List<? extends PsiElement> findElementsToExtract(@NotNull PsiFile file, @NotNull Editor editor) {
    if (!(file instanceof GoFile)) {
      return Collections.emptyList();
    }
    SelectionModel selectionModel = editor.getSelectionModel();
    // Without a selection the candidates are the expressions nested around the caret, filtered by
    // the same rule used for selections.
    if (!selectionModel.hasSelection()) {
      int offset = editor.getCaretModel().getOffset();
      GoExpression expression = GoRefactoringUtil.findExpressionAtOffset(file, offset);
      return ContainerUtil.filter(GoRefactoringUtil.collectExtractableExpressions(expression), element -> isExtractableExpression(element));
    }
    int start = selectionModel.getSelectionStart();
    int end = selectionModel.getSelectionEnd();
    // The elements lying wholly inside the selection, at the top level of the range.
    List<PsiElement> elements = GoPsiTreeUtil.getTopLevelElementsInRange(file, start, end);
    GoExpression simpleStatementExpr = findSingleLeftExpressionOfSimpleStatement(elements);
    if (simpleStatementExpr != null) {
      // The selection is a single simple statement with exactly one left-hand expression:
      // that expression is extracted.
      return Collections.singletonList(simpleStatementExpr);
    }

    if (!elements.isEmpty()) {
      // A selection containing an else branch is rejected, since the else cannot be moved without
      // its if.
      List<? extends PsiElement> result = ContainerUtil.findInstance(elements, GoElseStatement.class) == null ? new ArrayList<PsiElement>(elements) : Collections.emptyList();
      return result;
    }

    // Extracted code is part of some expression.
    // foo(1, 2 + 3, {key1: value1, key2: value2})
    //        [~...~]    <- range
    //        [###]      <- extracted

    GoExpression expressionInSelection = GoRefactoringUtil.findExpressionInSelection(file, start, end);
    List<? extends PsiElement> result =
      isExtractableExpression(expressionInSelection) ? Collections.singletonList(expressionInSelection) : Collections.emptyList();
    return result;
  }

  private static boolean isExtractableExpression(@Nullable GoExpression e) {
    if (e == null) {
      return false;
    }
    // References that are written, including read-write ones such as x in x += 1, are rejected.
    if (e instanceof GoReferenceExpression && ((GoReferenceExpression)e).getReadWriteAccess() != ReadWriteAccessDetector.Access.Read) {
      // do not extract left side of assignment
      return false;
    }
    // An expression qualifies when it stands as a statement, sits in a left-hand expression list,
    // or yields at least one value.
    return e.getParent() instanceof GoStatement ||
           e.getParent() instanceof GoLeftHandExprList ||
           GoInspectionUtil.getExpressionResultCount(e) >= 1;
  }

  @Nullable
  private static GoExpression findSingleLeftExpressionOfSimpleStatement(@NotNull List<? extends PsiElement> elements) {
    // Only one simple statement whose left-hand list holds exactly one expression qualifies; that
    // expression is then extracted on the single-expression path, not as a statement.
    if (elements.size() != 1) {
      return null;
    }
    GoSimpleStatement simpleStatement = ObjectUtils.tryCast(elements.get(0), GoSimpleStatement.class);
    GoLeftHandExprList leftHandExprList = simpleStatement != null ? simpleStatement.getLeftHandExprList() : null;
    List<GoExpression> expressionList = leftHandExprList != null ? leftHandExprList.getExpressionList() : null;
    return expressionList != null && expressionList.size() == 1 ? expressionList.get(0) : null;
  }

  @Nls
  @NotNull
  private static String getErrorMessage(@NotNull Set<PsiElement> errorElements) {
    // The first recognized element in the set's iteration order decides the message; an empty
    // result makes showError use the generic text.
    for (PsiElement element : errorElements) {
      if (element instanceof GoContinueStatement) {
        return GoBundle.message("go.refactoring.introduce.continue.statement.interrupts.execution.flow.error.message");
      }
      if (element instanceof GoLabelRef) {
        return GoBundle.message("go.refactoring.introduce.label.reference.interrupts.execution.flow.error.message");
      }
      if (element instanceof GoLabelDefinition) {
        return GoBundle.message("go.refactoring.introduce.label.definition.selected.with.all.references.error.message");
      }
    }
    return "";
  }

  private static void showError(@NotNull Project project, @Nullable Editor editor, @Nullable @Nls String message) {
    // Null or empty messages are replaced by the generic cannot-perform-refactoring text.
    message = StringUtil.defaultIfEmpty(message, RefactoringBundle.message("cannot.perform.refactoring"));
    String title = GoBundle.message("go.refactoring.introduce.extract.method.or.function.title");
    CommonRefactoringUtil.showErrorHint(project, editor, message, title, "");
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
  }

  /**
   * Holds one extraction request and answers questions about it: argument order, enclosing
   * function, and how its return statements leave.
   */
  private static class ExtractedCode {
    @NotNull List<? extends PsiElement> elements;
    @NotNull GoFreeVarsUtil.FreeVars freeVars;
    @Nullable GoReceiver receiver;
    @Nullable private final List<GoParamDefinition> originalFuncParams;
    /**
     * Filled lazily by getReturns and reused by every later question about returns.
     */
    @Nullable private List<GoReturnStatement> cachedReturns;

    ExtractedCode(@NotNull List<? extends PsiElement> elements,
                  @NotNull GoFreeVarsUtil.FreeVars freeVars,
                  @Nullable GoReceiver receiver,
                  @Nullable List<GoParamDefinition> originalFuncParams) {
      // The same preconditions runExtractTemplate checks before it builds the template, enforced
      // here as exceptions.
      if (elements.isEmpty()) {
        throw new IllegalArgumentException("Extracted code cannot be empty");
      }
      if (receiver != null && receiver.getIdentifier() == null) {
        throw new IllegalArgumentException("Receiver for extracted method should have name");
      }

      this.elements = elements;
      this.freeVars = freeVars;
      this.receiver = receiver;
      this.originalFuncParams = originalFuncParams;
    }

    @NotNull
    Set<GoNamedElement> getArguments() {
      Set<GoNamedElement> inputs = new LinkedHashSet<GoNamedElement>(freeVars.input);
      // As a method the receiver is reached through the receiver itself, so it is not a parameter;
      // for a function the receiver is null and stays an ordinary argument.
      inputs.remove(receiver);
      Set<GoNamedElement> result = new LinkedHashSet<GoNamedElement>();
      // Example: original parameters a, b, c and inputs b, a, z, c give a, b, c, z; inputs b and z
      // give b, z, because a is missing and the loop stops at once.
      if (originalFuncParams != null) {
        for (GoParamDefinition originalParam : originalFuncParams) {
          if (inputs.remove(originalParam)) {
            result.add(originalParam);
          }
          else {
            // Leading parameters of the original function keep their order;
            // the remaining inputs follow in the order of freeVars.input
            break;
          }
        }
      }
      result.addAll(inputs);
      return result;
    }

    @NotNull
    PsiElement getFirstExtractedElement() {
      return Objects.requireNonNull(ContainerUtil.getFirstItem(elements));
    }

    @NotNull
    PsiElement getLastExtractedElement() {
      return Objects.requireNonNull(ContainerUtil.getLastItem(elements));
    }

    @NotNull
    List<GoReturnStatement> getReturns() {
      if (cachedReturns == null) {
        // Returns inside function literals are excluded, since they leave the literal and not the
        // extracted code.
        cachedReturns = GoPsiTreeUtil.goTraverser().withRoots(elements)
          .forceIgnore(GoFunctionLit.class::isInstance)
          .filter(GoReturnStatement.class).toList();
      }
      return cachedReturns;
    }

    boolean normalExecutionAlwaysLeadsToReturn() {
      // Needs at least one return, and then either a return as the last element or a selection
      // that ends the body, where falling off the end also returns.
      return !getReturns().isEmpty() &&
             (getLastExtractedElement() instanceof GoReturnStatement || endsEnclosingFunction());
    }

    boolean enclosingFunctionHasReturnValues() {
      GoResult result = getEnclosingFunction().getResult();
      return result != null && !result.isVoid();
    }

    boolean endsEnclosingFunction() {
      // Compares by identity with the last statement of the nearest function or literal body, so a
      // selection ending inside a nested block never counts.
      return getLastExtractedElement() == getLastStatement(getEnclosingFunction());
    }

    // True when the enclosing function returns an error as its last result and every
    // extracted return yields a non-nil error, so that error alone signals an early exit.
    boolean alwaysReturnsNotNilError() {
      List<GoType> enclosingFunctionReturnTypes = GoTypeUtil.getListOfTypesFromTypeList(getEnclosingFunction().getResultType());
      GoType lastType = ContainerUtil.getLastItem(enclosingFunctionReturnTypes);
      // Error mode needs the enclosing function's last result to be an error type; for a function
      // returning only int this is false at once.
      if (lastType != null && GoTypeUtil.isError(lastType, lastType)) {
        List<GoReturnStatement> returns = getReturns();
        // An empty return list gives false; otherwise every return must pass returnsNotNilError.
        return !returns.isEmpty() && ContainerUtil.and(returns, ExtractedCode::returnsNotNilError);
      }
      return false;
    }

    /**
     * True only when the variable is local, cheap to search, has no address taken and no capture
     * by a function literal between its definition and ref, and no assignment inside the block.
     * Top-level or costly variables give false.
     */
    static boolean cannotChangeInsideBlock(@NotNull GoNamedElement varDefinition, @NotNull GoReferenceExpression ref, @NotNull GoBlock block) {
      if (GoPsiUtil.isTopLevelDeclaration(varDefinition)) {
        return false;
      }
      if (!GoInspectionUtil.isCheapEnoughToSearch(varDefinition)) {
        return false;
      }

      Query<PsiReference> search = GoReferencesSearch.search(varDefinition, varDefinition.getUseScope());
      List<PsiElement> usages = ContainerUtil.map(search, r -> r.getElement());
      // The span runs from the start of the definition to the end of the checked reference.
      TextRange definitionToUsageRange = TextRange.create(varDefinition.getTextRange().getStartOffset(), ref.getTextRange().getEndOffset());
      return !GoExpressionEvaluator.hasTakeAddressOperationInRange(usages, definitionToUsageRange) &&
             !hasReferencesCapturedByFuncLiteralsInRange(varDefinition, usages, definitionToUsageRange) &&
             !GoRefactoringUtil.hasAssignToVarInRange(usages, block.getTextRange());
    }

    /**
     * True at the first in-range reference expression that is not in the definition's own function
     * block, i.e. one used inside a nested function literal.
     */
    static boolean hasReferencesCapturedByFuncLiteralsInRange(@NotNull GoNamedElement varDefinition,
                                                              @NotNull List<PsiElement> usages,
                                                              @NotNull TextRange range) {
      for (PsiElement usage : usages) {
        if (!range.contains(usage.getTextRange())) {
          continue;
        }
        if (!(usage instanceof GoReferenceExpression)) {
          continue;
        }
        if (!GoDataFlowUtil.isInSameFunctionBlock((GoReferenceExpression)usage, varDefinition)) {
          return true;
        }
      }
      return false;
    }

    @NotNull
    GoSignatureOwner getEnclosingFunction() {
      // The nearest function, method or function literal, so extraction inside a literal works
      // with the literal's result type and body.
      GoSignatureOwner enclosingFunction =
        PsiTreeUtil.getParentOfType(getFirstExtractedElement(), GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
      assert enclosingFunction != null : "Extracted code must be located inside some function";
      return enclosingFunction;
    }

    @Nullable
    static GoStatement getLastStatement(@NotNull GoSignatureOwner enclosingFunction) {
      // A signature owner without a block makes this throw.
      GoBlock block = Objects.requireNonNull(enclosingFunction.getBlockIfExists());
      return ContainerUtil.getLastItem(block.getStatementList());
    }

    /**
     * A return passes when data flow proves its last value non-nil, or when it returns a variable
     * directly inside if v != nil { ... } and v cannot change inside that block, e.g. if err !=
     * nil { return 0, err }.
     */
    static boolean returnsNotNilError(@NotNull GoReturnStatement returnStatement) {
      GoExpression lastExpression = ContainerUtil.getLastItem(returnStatement.getExpressionList());
      if (lastExpression == null) {
        return false;
      }
      GoNilness nilness = GoNilnessFunction.getExpressionNilness(lastExpression);
      if (nilness == GoNilness.NOT_NIL) {
        return true;
      }
      GoReferenceExpression ref = ObjectUtils.tryCast(lastExpression.unwrapParentheses(), GoReferenceExpression.class);
      GoNamedElement def = GoDataFlowUtil.findVarDefinition(ref);
      if (def != null) {
        // The return must be a direct statement of the if's block; a return nested deeper fails
        // the pattern.
        GoBlock parentBlock = ObjectUtils.tryCast(returnStatement.getParent(), GoBlock.class);
        GoIfStatement ifStatement = parentBlock != null ? ObjectUtils.tryCast(parentBlock.getParent(), GoIfStatement.class) : null;
        GoExpression expr = ifStatement != null ? ifStatement.getCondition() : null;
        GoConditionalExpr condExpr = ObjectUtils.tryCast(expr, GoConditionalExpr.class);
        // findVarNotEqNil gives the variable compared with != nil in the condition, and it must be
        // the same definition the return yields.
        return GoDataFlowUtil.findVarNotEqNil(condExpr) == def && cannotChangeInsideBlock(def, ref, Objects.requireNonNull(ifStatement.getBlock()));
      }
      return false;
    }
  }
}
