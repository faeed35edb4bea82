/*
 * Implements the change-signature usage processing for Go functions and methods. findUsages
 * collects call sites, references to renamed parameters and, for interface methods, implementing
 * methods; findConflicts reports name clashes for the primary method and each implementer.
 * processUsage rewrites each usage before the declaration changes: call arguments, assignment
 * targets and parameter names. processPrimaryMethod rewrites the declaration's name, return
 * statements and signature. Both the call-site and the declaration rewrites build comma-separated
 * text through appendParameters and trimCommaAndSpace. They share the match/isEitherAddOrRemove
 * test that leaves already-updated sites untouched.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.GoNameSuggestionProvider.Settings;
import com.selradex.refactor.util.GoRefactoringUtil.TypeTextWithImports;
import com.selradex.util.GoZeroValue;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.intellij.refactoring.changeSignature.ChangeSignatureUsageProcessor;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.refactoring.rename.ResolveSnapshotProvider;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.formatter.GoFormatterUtil.reformat;
import static com.selradex.go.GoGotoUtil.param;
import static com.selradex.go.GoInheritorsSearch.METHOD_INHERITORS_SEARCH;
import static com.selradex.psi.GoReferencesSearch.search;
import static com.selradex.psi.impl.GoElementFactory.createAssignmentStatement;
import static com.selradex.psi.impl.GoElementFactory.createCallExpression;
import static com.selradex.psi.impl.GoElementFactory.createExpression;
import static com.selradex.psi.impl.GoElementFactory.createFunctionSignatureFromText;
import static com.selradex.psi.impl.GoElementFactory.createReturnStatement;
import static com.selradex.psi.impl.GoElementFactory.createVarDeclaration;
import static com.selradex.psi.impl.GoPsiUtil.isMainFunction;
import static com.selradex.psi.impl.GoTypeUtil.getListOfTypesFromTypeList;
import static com.selradex.refactor.changeSignature.GoChangeSignatureUtil.getMethodExpressionType;
import static com.selradex.refactor.changeSignature.GoChangeSignatureUtil.resolveMethodFromCall;
import static com.selradex.refactor.changeSignature.GoMethodDescriptor.hasTrailingComma;
import static com.selradex.refactor.util.GoRefactoringUtil.findDuplicateConflicts;
import static com.selradex.refactor.util.GoRefactoringUtil.getRedeclareMessage;
import static com.selradex.refactor.util.GoRefactoringUtil.getTypeTextWithImports;
import static com.selradex.refactor.util.GoReferenceConverter.on;
import static com.intellij.openapi.util.text.StringUtil.isNotEmpty;
import static com.intellij.openapi.util.text.StringUtil.notNullize;
import static com.intellij.openapi.util.text.StringUtil.trimEnd;
import static com.intellij.psi.util.PsiTreeUtil.skipWhitespacesAndCommentsBackward;
import static com.intellij.psi.util.PsiUtilCore.getElementType;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getOnlyItem;
import static java.util.Objects.requireNonNull;

public class GoChangeSignatureUsageProcessor implements ChangeSignatureUsageProcessor {

  /**
   * Collects every usage the refactoring must touch. Implementers are added as inheritor usages
   * and also join the list of methods whose call sites are searched, so calls through an interface
   * and calls to its implementations are both rewritten.
   */
  @Override
  public UsageInfo @NotNull [] findUsages(@NotNull ChangeInfo changeInfo) {
    GoMethodChangeInfo info = ObjectUtils.tryCast(changeInfo, GoMethodChangeInfo.class);
    if (info == null) return UsageInfo.EMPTY_ARRAY;
    List<UsageInfo> usages = new ArrayList<>();
    GoNamedSignatureOwner method = info.getMethod();
    List<GoNamedSignatureOwner> methods = new SmartList<>(method);
    if (method instanceof GoMethodSpec && info.isRefactorImplementations()) {
      METHOD_INHERITORS_SEARCH.processQuery(param(method), inheritorCandidate -> {
        GoNamedSignatureOwner inheritor = (GoNamedSignatureOwner)inheritorCandidate;
        ProgressManager.checkCanceled();
        // Implementers in files that cannot be modified are left out of both the method list and
        // the usages, so neither their declaration nor their callers are changed.
        if (GoChangeSignatureHandler.canBeModified(inheritor.getContainingFile())) {
          methods.add(inheritor);
          usages.add(new GoInheritorUsageInfo(inheritor));
        }
        return true;
      });
    }

    // A call site only needs rewriting when the name or the set or order of parameters or results
    // changes; a change limited to types or parameter names leaves calls alone.
    if (info.isParameterSetOrOrderChanged() || info.isResultParameterSetOrOrderChanged() || info.isNameChanged()) {
      usages.addAll(findMethodUsages(method, methods));
    }

    if (info.isParameterNamesChanged()) {
      StreamEx.of(methods)
        .map(GoSignatureOwner::getSignature)
        .nonNull()
        .map(GoSignature::getParameters)
        .map(parameters -> getParameterUsages(parameters, info.getNewParameters()))
        .forEach(usages::addAll);
    }

    if (info.isResultParameterNamesChanged()) {
      StreamEx.of(methods)
        .map(GoSignatureOwner::getSignature)
        .nonNull()
        .map(GoSignature::getResult)
        .nonNull()
        .map(GoResult::getParameters)
        .nonNull()
        .map(resultParameters -> getParameterUsages(resultParameters, info.getNewResultParameters()))
        .forEach(usages::addAll);
    }
    // Usages inside the location to skip are dropped, so the refactoring never edits that region.
    GoCompositeElement locationToSkip = info.getLocationToSkip();
    if (locationToSkip != null) {
      return StreamEx.of(usages).remove(usage -> {
        PsiElement element = usage.getElement();
        return element != null && PsiTreeUtil.isAncestor(locationToSkip, element, false);
      }).toArray(UsageInfo.EMPTY_ARRAY);
    }
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  /**
   * Finds call references by a plain word search for the method's current name, then keeps only
   * occurrences whose reference resolves to one of the given methods. The LinkedHashSet drops
   * repeated references and keeps them in the order they were found.
   */
  public static Collection<? extends UsageInfo> findMethodUsages(@NotNull GoNamedSignatureOwner method, @NotNull List<GoNamedSignatureOwner> methods) {
    LinkedHashSet<GoMethodUsageInfo> usages = new LinkedHashSet<>();
    TextOccurenceProcessor processor = (element, offsetInElement) -> {
      PsiReference reference = element.findReferenceAt(offsetInElement);
      if (reference != null) {
        for (GoNamedSignatureOwner m : methods) {
          if (reference.isReferenceTo(m)) {
            usages.add(new GoMethodUsageInfo(reference));
            break;
          }
        }
      }
      return true;
    };
    PsiSearchHelper helper = PsiSearchHelper.getInstance(method.getProject());
    // The search scope is the union of the use scopes of all methods, so callers of an implementer
    // outside the interface's own scope are still found.
    SearchScope scope = requireNonNull(StreamEx.of(methods).map(helper::getUseScope).reduce(SearchScope::union).orElse(null));
    String name = requireNonNull(method.getName());
    helper.processElementsWithWord(processor, scope, name, (short)UsageSearchContext.IN_CODE, true);
    return usages;
  }

  private static final class GoMethodUsageInfo extends UsageInfo {
    private GoMethodUsageInfo(@NotNull PsiReference reference) {
      super(reference);
    }
  }

  /**
   * For each parameter marked as renamed, looks up its old definition by old index and collects
   * every reference to it. Each reference carries the new parameter info so processUsage knows the
   * target name.
   */
  @NotNull
  private static List<UsageInfo> getParameterUsages(@NotNull GoParameters oldParameters, GoParameterInfo @NotNull [] newParameters) {
    List<UsageInfo> usages = new ArrayList<>();
    for (GoParameterInfo parameter : newParameters) {
      if (parameter.isNameChanged()) {
        GoParamDefinition oldParameter = oldParameters.getDefinitionByIndex(parameter.getOldIndex());
        if (oldParameter != null) {
          search(oldParameter, oldParameter.getUseScope())
            .forEach((Consumer<PsiReference>)reference -> usages.add(new GoParameterUsageInfo(reference, parameter)));
        }
      }
    }
    return usages;
  }

  private static final class GoParameterUsageInfo extends UsageInfo {
    private final GoParameterInfo myParameter;

    private GoParameterUsageInfo(@NotNull PsiReference reference, @NotNull GoParameterInfo parameter) {
      super(reference);
      this.myParameter = parameter;
    }
  }

  static final class GoInheritorUsageInfo extends UsageInfo {
    private GoInheritorUsageInfo(@NotNull GoNamedSignatureOwner inheritor) {
      super(inheritor);
    }
  }

  /**
   * Checks the primary method first and then every inheritor usage found by findUsages, so a clash
   * in any implementer is reported too.
   */
  @NotNull
  @Override
  public MultiMap<PsiElement, String> findConflicts(ChangeInfo changeInfo, Ref<UsageInfo[]> refUsages) {
    GoMethodChangeInfo info = ObjectUtils.tryCast(changeInfo, GoMethodChangeInfo.class);
    if (info == null) return MultiMap.empty();
    MultiMap<PsiElement, String> conflicts = MultiMap.createSet();
    GoNamedSignatureOwner method = info.getMethod();
    findMethodNameConflicts(conflicts, info, method);
    findParameterNameConflicts(conflicts, info, method);
    for (UsageInfo usage : refUsages.get()) {
      if (usage instanceof GoInheritorUsageInfo) {
        GoNamedSignatureOwner inheritor = ObjectUtils.tryCast(usage.getElement(), GoNamedSignatureOwner.class);
        if (inheritor != null) {
          findMethodNameConflicts(conflicts, info, inheritor);
          findParameterNameConflicts(conflicts, info, inheritor);
        }
      }
    }
    return conflicts;
  }

  /**
   * Besides duplicate-name clashes, warns when renaming a program entry function or an init
   * function, because after the rename it would no longer act as one.
   */
  private static void findMethodNameConflicts(@NotNull MultiMap<PsiElement, String> conflicts, @NotNull GoMethodChangeInfo info, @NotNull GoNamedSignatureOwner method) {
    if (info.isNameChanged()) {
      String name = info.getNewName();
      findDuplicateConflicts(method, name, conflicts);
      if (method instanceof GoFunctionDeclaration) {
        String oldName = method.getName();
        if (isMainFunction(method)) {
          assert oldName != null;
          conflicts.putValue(method, GoBundle.message("go.refactoring.change.signature.function.will.not.start.application.validation.message", 
                                                      CommonRefactoringUtil.htmlEmphasize(oldName)));
        }
        else if ("init".equals(oldName)) {
          conflicts
            .putValue(method,
                      GoBundle.message("go.refactoring.change.signature.function.will.not.perform.initialization.validation.message",
                                       CommonRefactoringUtil.htmlEmphasize(oldName)));
        }
      }
    }
  }

  /**
   * Only brand-new parameters (old index -1) and renamed ones with a non-empty name are checked,
   * since unchanged names already coexist with the body. Both parameters and results are included,
   * and each declaration in the body with a matching name is reported as a redeclaration.
   */
  private static void findParameterNameConflicts(@NotNull MultiMap<PsiElement, String> conflicts,
                                                 @NotNull GoMethodChangeInfo info,
                                                 @NotNull GoNamedSignatureOwner method) {
    GoBlock block = method.getBlockIfExists();
    if (block == null) return;
    // Parameters and results are merged into one name-to-info map, so a result name clashing with
    // a local is caught just like a parameter name.
    Map<String, GoParameterInfo> newParameters =
      StreamEx.of(info.getNewParameters())
        .append(info.getNewResultParameters())
        .filter(parameter -> !parameter.getName().isEmpty() && (parameter.getOldIndex() == -1 || parameter.isNameChanged()))
        .toMap(GoParameterInfo::getName, x -> x);
    if (newParameters.isEmpty()) return;
    new GoDuplicatesSearch.StatementsHolderScopeSearch().processAllElements(block, (name, holder) -> {
      GoParameterInfo parameter = newParameters.get(name);
      if (parameter != null) {
        GoNamedElement duplicate = holder.duplicatedElement;
        conflicts.putValue(duplicate, getRedeclareMessage(
          parameter.isNameChanged()
          ? GoBundle.message("go.refactoring.change.signature.renamed.parameter.validation.message.part")
          : GoBundle.message("go.refactoring.change.signature.new.parameter.validation.message.part"),
          requireNonNull(name), duplicate));
      }
      return true;
    });
  }

  /**
   * All rewriting happens in the pass before the declaration changes; the later pass is a no-op
   * that reports success.
   */
  @Override
  public boolean processUsage(ChangeInfo changeInfo,
                              UsageInfo usage,
                              boolean beforeMethodChange,
                              UsageInfo[] usages) {
    GoMethodChangeInfo info = ObjectUtils.tryCast(changeInfo, GoMethodChangeInfo.class);
    if (info == null) return false;
    if (!beforeMethodChange) return true;
    PsiElement element = usage.getElement();
    if (element == null) return true;
    if (usage instanceof GoMethodUsageInfo) {
      if (info.isNameChanged()) {
        RenameUtil.rename(usage, info.getNewName());
      }
      // Only a reference whose parent is a call expression has its arguments and results
      // rewritten; other references, such as a function value passed around, are only renamed.
      GoCallExpr call = ObjectUtils.tryCast(element.getParent(), GoCallExpr.class);
      if (call != null) {
        if (info.isParameterSetOrOrderChanged()) {
          updateArguments(info, call);
        }
        if (info.isResultParameterSetOrOrderChanged()) {
          PsiElement parent = call.getParent();
          GoVarSpec varSpec = ObjectUtils.tryCast(parent, GoVarSpec.class);
          GoAssignmentStatement assignment = ObjectUtils.tryCast(parent, GoAssignmentStatement.class);
          // Result rewriting applies only when the call is the sole right-hand expression of a var
          // spec or an assignment; with several expressions on the right the left side cannot be
          // mapped to this call's results.
          List<GoExpression> expressions = varSpec != null
                                           ? varSpec.getExpressionList()
                                           : assignment != null
                                             ? assignment.getExpressionList()
                                             : Collections.emptyList();
          if (expressions.size() == 1) {
            GoParameterInfo[] resultParameters = info.getNewResultParameters();
            // With no results left, the assignment is replaced by a bare call statement; otherwise
            // the left-hand names or expressions are re-laid out for the new results.
            if (resultParameters.length == 0) {
              removeAssignment(info, call);
            }
            else if (varSpec != null) {
              updateVariables(info, varSpec);
            }
            else {
              updateAssignment(info, assignment);
            }
          }
        }
      }
    }
    else if (usage instanceof GoParameterUsageInfo) {
      GoParameterInfo parameter = ((GoParameterUsageInfo)usage).myParameter;
      String name = parameter.getName();
      if (parameter.isNameChanged() && isNotEmpty(name)) {
        RenameUtil.rename(usage, name);
      }
    }
    else if (usage instanceof GoInheritorUsageInfo) {
      GoNamedSignatureOwner inheritor = ObjectUtils.tryCast(usage.getElement(), GoNamedSignatureOwner.class);
      if (inheritor != null) {
        processPrimaryMethod(info, inheritor);
      }
    }
    return true;
  }

  /**
   * Rebuilds the argument list as text, parses it as a call, and swaps in only the new argument
   * list. The new name is there just to make the text a valid call. Example: old f(a, b), new
   * order b, a, call f(x, y) yields f(y, x).
   */
  private static void updateArguments(@NotNull GoMethodChangeInfo info, @NotNull GoCallExpr call) {
    StringBuilder builder = new StringBuilder(info.getNewName()).append('(');
    GoArgumentList arguments = call.getArgumentList();
    List<GoExpression> expressions = arguments.getExpressionList();
    GoParameterInfo[] parameters = handleMethodExpression(info, call);
    // A single argument that yields several values cannot be split per parameter, and a call that
    // already has the new argument count is left as is.
    if (isMultiReturn(expressions) || match(parameters, expressions.size(), info.getOldParametersLength())) return;
    boolean preserveTrailingComma = hasTrailingComma(arguments.getRparen());
    appendParameters(builder, parameters, expressions, new DefaultValueTextProvider(call, false), preserveTrailingComma);
    GoCallExpr newCall = createCallExpression(info.getProject(), builder.append(')').toString());
    reformat(arguments.replace(requireNonNull(newCall).getArgumentList()));
  }

  /**
   * For a method expression call, the receiver is passed as the first argument. An extra leading
   * entry built from the method expression type keeps it in place, and the shifted old indexes
   * line up the remaining arguments.
   */
  private static GoParameterInfo[] handleMethodExpression(@NotNull GoMethodChangeInfo info, @NotNull GoCallExpr call) {
    GoType methodExpressionType = getMethodExpressionType(call);
    if (methodExpressionType == null) return info.getNewParameters();
    return prependWithParameter(info.getNewParameters(), new GoParameterInfo(0, methodExpressionType, false));
  }

  /**
   * Old indexes of the original entries are incremented so that index 0 now refers to the receiver
   * argument. Example: old indexes [1, 0] become [2, 1] after the prepended entry.
   */
  private static GoParameterInfo @NotNull [] prependWithParameter(GoParameterInfo @NotNull [] parameters, @NotNull GoParameterInfo parameter) {
    parameters = ArrayUtil.prepend(parameter, parameters);
    for (int i = 1; i < parameters.length; i++) {
      parameters[i] = GoParameterInfo.incrementOldIndex(parameters[i]);
    }
    return parameters;
  }

  /**
   * Parses the call's own text as an expression and takes its enclosing statement as the
   * replacement for the statement holding the old assignment.
   */
  private static void removeAssignment(@NotNull GoMethodChangeInfo info, @NotNull GoCallExpr call) {
    GoExpression newExpression = createExpression(info.getProject(), call.getText());
    GoStatement newStatement = requireNonNull(PsiTreeUtil.getParentOfType(newExpression, GoStatement.class));
    reformat(requireNonNull(PsiTreeUtil.getParentOfType(call, GoStatement.class)).replace(newStatement));
  }

  /**
   * Rebuilds the variable names of a var spec or short declaration for the new results, writing
   * "_" for newly added results. The new names are spliced in before the existing assignment
   * token, so the right-hand side and the := or = token stay untouched.
   */
  private static void updateVariables(@NotNull GoMethodChangeInfo info, @NotNull GoVarSpec oldVarSpec) {
    StringBuilder builder = new StringBuilder();
    List<GoVarDefinition> variables = oldVarSpec.getVarDefinitionList();
    GoParameterInfo[] resultParameters = info.getNewResultParameters();
    if (match(resultParameters, variables.size(), info.getOldResultParametersLength())) return;
    appendParameters(builder, resultParameters, variables, parameter -> "_", false);
    GoVarDeclaration newDeclaration = createVarDeclaration(info.getProject(), builder.toString());
    GoVarSpec newVarSpec = requireNonNull(getFirstItem(newDeclaration.getSpecList()));
    PsiElement oldAssign = oldVarSpec instanceof GoShortVarDeclaration ? ((GoShortVarDeclaration)oldVarSpec).getVarAssign()
                                                                       : requireNonNull(oldVarSpec.getAssign());
    // Removes everything from the first child up to the element just before the assign token, i.e.
    // the old names and the whitespace after them.
    oldVarSpec.deleteChildRange(oldVarSpec.getFirstChild(), oldAssign.getPrevSibling());
    oldVarSpec.addRangeBefore(newVarSpec.getFirstChild(), newVarSpec.getLastChild(), oldAssign);
  }


  /**
   * Same re-layout as updateVariables for a plain assignment; added results get "_". The
   * placeholder right side "a()" only makes the text parse, and just the new left-hand list is
   * used.
   */
  private static void updateAssignment(@NotNull GoMethodChangeInfo info, @NotNull GoAssignmentStatement assignment) {
    StringBuilder builder = new StringBuilder();
    List<GoExpression> variables = assignment.getLeftHandExprList().getExpressionList();
    GoParameterInfo[] resultParameters = info.getNewResultParameters();
    if (match(resultParameters, variables.size(), info.getOldResultParametersLength())) return;
    appendParameters(builder, resultParameters, variables, parameter -> "_", false);
    GoAssignmentStatement newAssignment = createAssignmentStatement(info.getProject(), builder.toString(), "a()");
    assignment.getLeftHandExprList().replace(newAssignment.getLeftHandExprList());
  }

  /**
   * Maps each new parameter to text taken from the old expressions by its old index, or to the
   * provider's default for a new one. A new variadic parameter gets no text, and an old index past
   * the available expressions is skipped.
   */
  private static void appendParameters(@NotNull StringBuilder builder,
                                       GoParameterInfo @NotNull [] parameters,
                                       @NotNull List<? extends PsiElement> expressions,
                                       @NotNull Function<GoParameterInfo, String> defaultValueProvider,
                                       boolean preserveTrailingComma) {
    for (GoParameterInfo parameter : parameters) {
      int oldIndex = parameter.getOldIndex();
      if (oldIndex == -1) {
        if (!parameter.isVariadic()) {
          builder.append(defaultValueProvider.fun(parameter)).append(", ");
        }
      }
      else if (expressions.size() > oldIndex) {
        PsiElement expression = expressions.get(oldIndex);
        builder.append(expression.getText()).append(", ");
        // A kept variadic parameter either keeps its spread form, with "..." moved in place of the
        // trailing comma, or takes all remaining old arguments. Example: f(a, b, c) with variadic
        // at old index 1 gives "b, c" appended.
        if (parameter.isVariadic()) {
          PsiElement element = PsiTreeUtil.skipWhitespacesAndCommentsForward(expression);
          if (getElementType(element) == GoTypes.TRIPLE_DOT) {
            trimCommaAndSpace(builder, false);
            builder.append("..., ");
          }
          else {
            for (int i = oldIndex + 1; i < expressions.size(); i++) {
              builder.append(expressions.get(i).getText()).append(", ");
            }
          }
        }
      }
    }
    // Only trims when something may have been appended; with no parameters the builder is left as
    // given.
    if (parameters.length > 0) trimCommaAndSpace(builder, preserveTrailingComma);
  }

  @Override
  public boolean processPrimaryMethod(ChangeInfo changeInfo) {
    GoMethodChangeInfo info = ObjectUtils.tryCast(changeInfo, GoMethodChangeInfo.class);
    if (info == null) return false;
    processPrimaryMethod(info, info.getMethod());
    return true;
  }

  /**
   * Applies the change to a declaration, first the name, then the return statements, then the
   * signature text. Returns are rewritten while the old signature is still in place, because
   * isNakedReturn reads the old result list.
   */
  private static void processPrimaryMethod(@NotNull GoMethodChangeInfo info, @NotNull GoNamedSignatureOwner method) {
    if (info.isNameChanged()) {
      method.setName(info.getNewName());
    }

    GoSignature signature = requireNonNull(method.getSignature());
    if (info.isResultParameterSetOrOrderChanged()) {
      GoResult result = signature.getResult();
      // When a function that had no results gains some, an empty return is added before the
      // closing brace unless the last statement already is a return. The return pass below then
      // fills that return with default values.
      if (result == null || isEmpty(result)) {
        GoBlock block = method.getBlockIfExists();
        if (block != null) {
          PsiElement rBrace = block.getRbrace();
          if (rBrace != null && !(skipWhitespacesAndCommentsBackward(rBrace) instanceof GoReturnStatement)) {
            block.addBefore(createReturnStatement(info.getProject(), ""), rBrace);
          }
        }
      }
    }

    if (info.isResultParameterTypesChanged() || info.isResultParameterSetOrOrderChanged()) {
      GoParameterInfo[] resultParameters = info.getNewResultParameters();
      DefaultValueTextProvider defaultValueTextProvider = new DefaultValueTextProvider(method, true);
      // Function literals are not descended into because their returns belong to the literal's own
      // signature.
      GoPsiTreeUtil.goTraverser()
        .withRoot(method)
        .forceIgnore(GoFunctionLit.class::isInstance)
        .filter(GoReturnStatement.class)
        .forEach(oldReturn -> {
          if (!PsiTreeUtil.isAncestor(info.getLocationToSkip(), oldReturn, false)) {
            List<GoExpression> expressions = oldReturn.getExpressionList();
            // Skipped are naked returns with named results, returns of a recursive call to this
            // method, single calls yielding several values, and returns that already have the new
            // result count.
            if (isNakedReturn(expressions, method) //for naked return skip parameter list processing
                || isRecursiveCall(expressions, method) // for recursive func not all return types are known
                || isMultiReturn(expressions) || match(resultParameters, expressions.size(), info.getOldResultParametersLength())) return;
            StringBuilder builder = new StringBuilder();
            appendParameters(builder, resultParameters, expressions, defaultValueTextProvider, false);
            reformat(oldReturn.replace(createReturnStatement(info.getProject(), builder.toString())));
          }
        });
    }

    // Parameters and results share one set of generated names, so a name suggested for a parameter
    // is not suggested again for a result.
    if (info.isAnyParameterChanged()) {
      boolean inheritor = info.getMethod() != method;
      boolean reuseTypes = info.isReuseTypes();
      Set<String> namesToExclude = new HashSet<>();
      TypeTextProvider typeTextProvider = new TypeTextProvider(method);
      StringBuilder params = new StringBuilder();
      Function<GoParameterInfo, String> nameProvider = new NameProvider(inheritor, method, signature.getParameters(), namesToExclude);
      appendParameters(params, info.getNewParameters(), nameProvider, typeTextProvider, info.hasParameterTrailingComma(), reuseTypes);

      StringBuilder result = new StringBuilder();
      GoParameters resultParams = ObjectUtils.doIfNotNull(signature.getResult(), GoResult::getParameters);
      Function<GoParameterInfo, String> resultNameProvider = new NameProvider(inheritor, method, resultParams, namesToExclude);
      GoParameterInfo[] resultParameters = info.getNewResultParameters();
      GoParameterInfo onlyResultParameter = getOnlyItem(Arrays.asList(resultParameters));
      // A single result without a name is written as a bare type, e.g. "int", so the signature
      // needs no parentheses around it.
      if (onlyResultParameter != null && StringUtil.isEmpty(resultNameProvider.fun(onlyResultParameter))) {
        result.append(typeTextProvider.fun(onlyResultParameter));
      }
      else {
        appendParameters(result, resultParameters, resultNameProvider, typeTextProvider, info.hasResultParameterTrailingComma(), reuseTypes);
      }

      GoSignature newSignature = createFunctionSignatureFromText(info.getProject(), params.toString(), result.toString());
      reformat(signature.replace(newSignature));
    }
  }

  /**
   * Returns true when the site already has exactly the new count, which differs from the old
   * count, and the change only adds or only removes entries. Example: old f(a), new f(a, b) with b
   * added; call f(x, y) has 2 arguments, old length is 1, so the call is left alone.
   */
  private static boolean match(GoParameterInfo @NotNull [] parameters, int argumentsLength, int oldParametersLength) {
    return parameters.length == argumentsLength && oldParametersLength != argumentsLength && isEitherAddOrRemove(parameters);
  }

  /**
   * Walks new parameters with i as the next expected old index. An old index below i means
   * reordering (false), a gap above i means removal, and -1 means addition. Example: old indexes
   * [0, -1, 2] mark both an add and a removal, so the result is false.
   */
  private static boolean isEitherAddOrRemove(GoParameterInfo @NotNull [] parameters) {
    int i = 0;
    boolean add = false;
    boolean remove = false;
    for (GoParameterInfo parameter : parameters) {
      int oldIndex = parameter.getOldIndex();
      if (oldIndex == -1) {
        add = true;
      }
      else if (oldIndex < i) {
        return false;
      }
      else {
        if (oldIndex > i) {
          remove = true;
        }
        i = oldIndex + 1;
      }
    }
    return add ^ remove;
  }

  /**
   * A result is empty when it has no single type and either no parameter list or a list with no
   * declarations.
   */
  private static boolean isEmpty(@NotNull GoResult result) {
    if (result.getType() == null) {
      GoParameters parameters = result.getParameters();
      return parameters == null || parameters.getParameterDeclarationList().isEmpty();
    }
    return false;
  }

  /**
   * A return without expressions counts as naked only when the old result list has named
   * definitions; those returns stay valid without values.
   */
  private static boolean isNakedReturn(@NotNull List<GoExpression> expressions, @NotNull GoNamedSignatureOwner method) {
    if (expressions.size() != 0) return false;
    GoParameters parameters = ObjectUtils.doIfNotNull(method.getResult(), GoResult::getParameters);
    return parameters != null && parameters.getDefinitionList().size() > 0;
  }

  /**
   * A return of a call to the method itself is skipped, because that call's results change
   * together with the method.
   */
  private static boolean isRecursiveCall(@NotNull List<GoExpression> expressions, @NotNull GoNamedSignatureOwner method) {
    return resolveMethodFromCall(getOnlyItem(expressions)) == method;
  }

  /**
   * Detects a single expression whose underlying type is a list of more than one type, such as a
   * call returning several values.
   */
  private static boolean isMultiReturn(@NotNull List<GoExpression> expressions) {
    GoExpression expression = getOnlyItem(expressions);
    if (expression == null) return false;
    GoType type = expression.getGoUnderlyingType(null);
    return getListOfTypesFromTypeList(type).size() > 1; // if return expression contains call expression
  }

  /**
   * Supplies parameter names for the new signature. The primary method takes the names from the
   * change info as given. An implementer with named parameters takes the new name, then its own
   * existing name at the old index, then a name generated from the type. An implementer with
   * unnamed parameters gets empty names.
   */
  private static final class NameProvider implements Function<GoParameterInfo, String> {
    private final boolean myInheritor;
    private final GoNamedSignatureOwner myMethod;
    private final GoParameters myParameters;
    private final boolean myNamed;
    private final Set<String> myNamesToExclude;

    private NameProvider(boolean inheritor,
                         @NotNull GoNamedSignatureOwner method,
                         @Nullable GoParameters parameters,
                         @NotNull Set<String> namesToExclude) {
      myInheritor = inheritor;
      myMethod = method;
      myParameters = parameters;
      // Named only when the existing list has parameter definitions; an absent or definition-less
      // list keeps the implementer's parameters unnamed.
      myNamed = parameters != null && !parameters.getDefinitionList().isEmpty();
      myNamesToExclude = namesToExclude;
    }

    @Override
    public @NotNull String fun(@NotNull GoParameterInfo parameter) {
      if (!myInheritor) return parameter.getName();
      if (myNamed) {
        String name = parameter.getName();
        if (isNotEmpty(name)) return name;
        name = getExistingName(parameter.getOldIndex());
        if (isNotEmpty(name)) return name;
        name = generateUniqueName(parameter.getType());
        if (isNotEmpty(name)) return name;
      }
      return "";
    }

    @Nullable
    private String getExistingName(int index) {
      return ObjectUtils.doIfNotNull(myParameters.getDefinitionByIndex(index), GoParamDefinition::getName);
    }

    /**
     * Suggests a name from the type that avoids names already generated and names visible at the
     * start of the method body. The chosen name is added to the shared exclusion set so later
     * parameters and results get different names.
     */
    @Nullable
    private String generateUniqueName(@Nullable GoType type) {
      if (type != null) {
        Set<String> namesToExclude = new HashSet<>(myNamesToExclude);
        GoBlock block = myMethod.getBlockIfExists();
        if (block != null) {
          namesToExclude.addAll(GoNameSuggestionProvider.getNamesInContext(block.getFirstChild()));
        }
        GoFakeTypeOwner typeOwner = new GoFakeTypeOwner(myParameters.getManager(), type, myParameters.getContainingFile());
        Settings settings = new Settings(namesToExclude);
        String name = getFirstItem(GoNameSuggestionProvider.getSuggestedNames(typeOwner, myParameters, settings));
        if (isNotEmpty(name)) {
          myNamesToExclude.add(name);
          return name;
        }
      }
      return null;
    }
  }

  /**
   * Builds type text for the signature, prefixing "..." for a variadic parameter. Converting the
   * type may add imports to the method's file.
   */
  private static final class TypeTextProvider implements Function<GoParameterInfo, String> {
    private final GoFile myContext;

    private TypeTextProvider(@NotNull GoNamedSignatureOwner method) {
      myContext = method.getContainingFile();
    }

    @Override
    public @NotNull String fun(@NotNull GoParameterInfo parameter) {
      GoType type = parameter.getType();
      return (parameter.isVariadic() ? "..." : "") + (type != null ? convertToText(type, myContext) : "");
    }
  }

  /**
   * Supplies the text used for a newly added argument or return value: the parameter's default
   * expression converted for the target file if one is set; otherwise, inside results, the
   * parameter name; otherwise the zero value of its type, or an empty string when it has no type.
   */
  private static final class DefaultValueTextProvider implements Function<GoParameterInfo, String> {
    private final GoFile myContext;
    private final boolean myInResult;

    private DefaultValueTextProvider(@NotNull PsiElement context, boolean inResult) {
      this.myContext = ObjectUtils.tryCast(context.getContainingFile(), GoFile.class);
      this.myInResult = inResult;
    }

    @Override
    public @NotNull String fun(@NotNull GoParameterInfo parameter) {
      GoExpression expression = parameter.getDefaultValueExpression();
      if (expression != null) {
        return on(expression, myContext).getText();
      }
      String name = parameter.getName();
      // if parameter is already declared like returns (result int), don't make return statement like this: 
      // return result int
      if (myInResult && isNotEmpty(name)) return name;
      GoType type = parameter.getType();
      return type != null ? notNullize(GoZeroValue.of(type).getText()) : "";
    }
  }

  /**
   * Holds the resolved name, type text and variadic flag of one parameter, so type reuse can
   * compare a parameter with the next one.
   */
  public static final class NameTypeVariadic {
    private final String name;
    private final String type;
    private final boolean variadic;

    public NameTypeVariadic(@Nullable String name, @NotNull String type, boolean variadic) {
      this.name = name;
      this.type = type;
      this.variadic = variadic;
    }
  }

  @Override
  public boolean shouldPreviewUsages(ChangeInfo changeInfo, UsageInfo[] usages) {
    Project project = ObjectUtils.doIfCast(changeInfo, GoMethodChangeInfo.class, GoMethodChangeInfo::getProject);
    return project != null && UsageViewUtil.reportNonRegularUsages(usages, project);
  }

  @Override
  public boolean setupDefaultValues(ChangeInfo changeInfo, Ref<UsageInfo[]> refUsages, Project project) {
    return true;
  }

  @Override
  public void registerConflictResolvers(List<? super ResolveSnapshotProvider.ResolveSnapshot> snapshots,
                                        @NotNull ResolveSnapshotProvider resolveSnapshotProvider,
                                        UsageInfo[] usages,
                                        ChangeInfo changeInfo) {
  }

  /**
   * Returns the type text as it should read in the given file and adds the imports that text needs
   * to the file's import list as a side effect. The file is expected to have an import list.
   */
  @NotNull
  public static String convertToText(@NotNull GoType type, @NotNull GoFile file) {
    TypeTextWithImports textWithImports = getTypeTextWithImports(file, type);
    GoImportList importList = requireNonNull(file.getImportList());
    textWithImports.imports.forEach(i -> importList.addImport(i.getImportPath(), i.getAlias()));
    return textWithImports.typeText;
  }

  /**
   * Builds signature parameter text as "name type" pairs. With reuseTypes, a named parameter
   * followed by one of the same type omits its type. Example: a int, b int becomes "a, b int". An
   * empty name writes the type alone, and an empty type writes the name alone.
   */
  static void appendParameters(@NotNull StringBuilder builder,
                               GoParameterInfo @NotNull [] parameters,
                               @NotNull Function<? super GoParameterInfo, String> nameProvider,
                               @NotNull Function<? super GoParameterInfo, String> typeProvider,
                               boolean preserveTrailingComma,
                               boolean reuseTypes) {
    List<NameTypeVariadic> mappedParameters =
      StreamEx.of(parameters)
        .map(p -> new NameTypeVariadic(nameProvider.fun(p), typeProvider.fun(p), p.isVariadic()))
        .toList();

    for (int i = 0; i < mappedParameters.size(); i++) {
      NameTypeVariadic parameter = mappedParameters.get(i);
      String name = parameter.name;
      String typeText = tryReusingType(reuseTypes, parameter, ContainerUtil.getOrElse(mappedParameters, i + 1, null));
      if (isNotEmpty(name)) {
        builder.append(name);
        if (isNotEmpty(typeText)) builder.append(' ');
      }
      if (isNotEmpty(typeText)) {
        builder.append(typeText);
      }
      builder.append(", ");
    }
    if (parameters.length > 0) trimCommaAndSpace(builder, preserveTrailingComma);
  }

  private static @NotNull String tryReusingType(boolean reuseTypes,
                                                @NotNull NameTypeVariadic curr,
                                                @Nullable NameTypeVariadic next) {
    return reuseTypes && canReuseType(curr, next)
           ? ""
           : curr.type;
  }

  /**
   * Type reuse needs the current parameter named, a non-variadic next parameter and identical
   * non-empty type text on both.
   */
  public static boolean canReuseType(@NotNull NameTypeVariadic curr,
                                     @Nullable NameTypeVariadic next) {
    return isNotEmpty(curr.name) && next != null && !next.variadic &&
           !curr.type.isEmpty() && curr.type.equals(next.type);
  }

  /**
   * Removes trailing spaces and then, unless preserving, a trailing comma. Example: "a, b, "
   * becomes "a, b" or, with preservation, "a, b,".
   */
  static void trimCommaAndSpace(StringBuilder builder, boolean preserveTrailingComma) {
    trimEnd(builder, " ");
    if (!preserveTrailingComma) {
      trimEnd(builder, ",");
    }
  }
}
