/*
 * Derives the names of Go table-driven subtests from the syntax tree without running them. For a
 * Test function, each t.Run call placed in a for-range loop is traced back to the composite
 * literal being ranged over. That literal is evaluated into a small value model (CompLitVal,
 * EvaluatedExpr), and the t.Run name argument becomes an ExpandPlan that splices each entry's key
 * or value into the expression text before evaluating it as a constant. Results are cached per
 * function and looked up from a literal element by getTableTestName. Any pattern that cannot be
 * evaluated statically is recorded as a failure with a reason instead of a name.
 */
package com.selradex.execution.testing.table;

import com.selradex.execution.GoRunUtil;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringTextParsed;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionEvaluator;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.Value;
import com.selradex.utils.GoStringUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.TreeTraversal;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Holds only static helpers; the nested types model evaluated literal values and the expansion of
 * a test name expression.
 */
public final class GoTableTestUtil {

  /**
   * Walks outward from element through each enclosing GoValue, so a caret deep inside a test
   * case's struct literal still finds the innermost value that is a table entry. The function's
   * table info is fetched only once some GoValue exists. Returns null for an unnamed function,
   * when element has no GoValue ancestor, or when no ancestor matches an entry.
   */
  @Nullable
  public static String getTableTestName(@NotNull GoFunctionOrMethodDeclaration func, @Nullable PsiElement element) {
    String funcName = func.getName();
    if (funcName == null) {
      return null;
    }

    GoTableTestFunctionInfo tableTestInfo = null;
    GoValue goValue = PsiTreeUtil.getNonStrictParentOfType(element, GoValue.class);
    while (goValue != null) {
      if (tableTestInfo == null) {
        tableTestInfo = getTableTestInfo(func);
      }
      String subtestName = tableTestInfo.getFullTestNameByTestDataElement(goValue);
      if (subtestName != null) {
        return subtestName;
      }
      goValue = PsiTreeUtil.getParentOfType(goValue, GoValue.class);
    }
    return null;
  }

  /**
   * Returns an empty info when the registry flag is off or the project is in dumb mode, where
   * references cannot be resolved. Otherwise the computed info is cached on the function with the
   * function itself as dependency, so it is recomputed after the function's PSI changes.
   */
  @NotNull
  public static GoTableTestFunctionInfo getTableTestInfo(@NotNull GoFunctionOrMethodDeclaration function) {
    if (!Registry.is("go.evaluate.table.test.names") || DumbService.isDumb(function.getProject())) {
      return new GoTableTestFunctionInfo();
    }
    GoTableTestFunctionInfo cachedValue = CachedValuesManager.getCachedValue(function, () -> {
      return CachedValueProvider.Result.create(getTableTestInfoInner(function), function);
    });
    return cachedValue;
  }

  @VisibleForTesting
  @NotNull
  public static GoTableTestFunctionInfo getTableTestInfoInner(@NotNull GoFunctionOrMethodDeclaration function) {
    GoTableTestFunctionInfo result = new GoTableTestFunctionInfo();
    if (!isTestFunc(function)) {
      return result;
    }
    for (GoCallExpr testRunCall : getTestRunCalls(function)) {
      ProgressManager.checkCanceled();
      result.addTestRun(testRunCall, getTableTestRunInfo(function, testRunCall));
    }
    return result;
  }

  /**
   * Accepts only the shape `for k, v := range data { ...; t.Run(name, ...) }`, where the call is a
   * statement directly in the loop body and the nearest enclosing signature owner of the call is
   * testFunction itself. On success every literal entry yields either a named GoTableTestDataEntry
   * or a failure, in literal order.
   */
  @NotNull
  private static Opt<GoTableTestRunInfo> getTableTestRunInfo(@NotNull GoFunctionOrMethodDeclaration testFunction,
                                                             @NotNull GoCallExpr testRunCall) {
    String testFunctionName = testFunction.getName();
    if (testFunctionName == null) {
      return Opt.failure("Empty test function name");
    }
    if (!testFunction.equals(PsiTreeUtil.getParentOfType(testRunCall, GoSignatureOwner.class))) {
      return Opt.failure("t.Run is not inside specified test function");
    }
    GoExpression testNameExpression = ContainerUtil.getFirstItem(testRunCall.getArgumentList().getExpressionList());
    if (testNameExpression == null) {
      return Opt.failure("Test run call has no test name expression");
    }
    // Climbs the parents one step at a time; any other parent, such as the call sitting inside an
    // if block or inside a larger expression, ends the chain with a null.
    GoLeftHandExprList lhs = ObjectUtils.tryCast(testRunCall.getParent(), GoLeftHandExprList.class);
    GoSimpleStatement testRunStmt = lhs != null ? ObjectUtils.tryCast(lhs.getParent(), GoSimpleStatement.class) : null;
    GoBlock block = testRunStmt != null ? ObjectUtils.tryCast(testRunStmt.getParent(), GoBlock.class) : null;
    GoForStatement forStmt = block != null ? ObjectUtils.tryCast(block.getParent(), GoForStatement.class) : null;
    if (forStmt == null) {
      return Opt.failure("t.Run is not inside for loop");
    }
    GoRangeClause rangeClause = forStmt.getRangeClause();
    if (rangeClause == null) {
      return Opt.failure("t.Run is not inside for range loop");
    }

    ProgressManager.checkCanceled();
    Opt<CompLitVal> testData = getTestDataLiteral(testFunction, forStmt, rangeClause);
    if (testData.isFailed()) {
      return Opt.failure(testData.getFailureReason());
    }

    ProgressManager.checkCanceled();
    // Key names collect the first range variable plus any aliases copied from it before t.Run;
    // value names do the same for the second range variable.
    List<String> keyVarNames = new ArrayList<>();
    List<String> valueVarNames = new ArrayList<>();
    String failureReason = fillRangeVarNames(block, rangeClause, testRunCall, keyVarNames, valueVarNames);
    if (failureReason != null) {
      return Opt.failure(failureReason);
    }

    ProgressManager.checkCanceled();
    if (PsiTreeUtil.hasErrorElements(testNameExpression)) {
      return Opt.failure("Test name expression with parse errors");
    }
    // Only these names are treated as substitutable; a plan with no substitution at all would give
    // every entry the same name, and it is treated as a failure.
    ExpandPlan plan = buildExpandPlan(testNameExpression, ContainerUtil.union(keyVarNames, valueVarNames));
    if (plan.isEmpty()) {
      return Opt.failure("Cannot evaluate test name expression");
    }
    GoTableTestRunInfo testRunInfo = new GoTableTestRunInfo();
    CompLitVal testDataLiteral = testData.getValue();
    // testNameCount is shared across entries so uniqueTestName sees earlier names of the same run;
    // the two sets are used only for literals without a stable order.
    Object2IntMap<String> testNameCount = new Object2IntOpenHashMap<>();
    Set<String> uniqueTestNames = new HashSet<>();
    Set<String> duplicateTestNames = new HashSet<>();
    List<Opt<GoTableTestDataEntry>> testDataEntries = new ArrayList<>();
    for (IndexedCompLitEntry entry : testDataLiteral.getIndexedEntries()) {
      ProgressManager.checkCanceled();
      // Each entry gets a fresh environment: every key alias maps to the entry key and every value
      // alias to the entry value. For `for name, tc := range m` and the entry "a": {...}, name
      // maps to the EvaluatedExpr for "a" and tc to the struct's CompLitVal.
      Map<String, Val> env = new HashMap<>();
      keyVarNames.forEach(name -> env.put(name, entry.getKey()));
      valueVarNames.forEach(name -> env.put(name, entry.getValue()));
      String testName = evalTableTestName(plan, testRunCall, env);
      // The entry's GoValue is stored with its names; getTableTestName later looks entries up by
      // GoValue elements.
      GoValue value = entry.getElement().getValue();
      if (testName != null && value != null) {
        String sanitizedName = GoRunUtil.sanitizeTestName(testName);
        String fullName = GoRunUtil.uniqueTestName(sanitizedName, testFunctionName, testNameCount);
        if (!testDataLiteral.isStableEntriesOrder()) {
          // entries without a stable order cannot get numbered suffixes, so repeated names are marked as duplicates
          if (!uniqueTestNames.add(fullName)) {
            duplicateTestNames.add(fullName);
          }
          testNameCount.clear();
        }
        testDataEntries.add(Opt.success(new GoTableTestDataEntry(sanitizedName, fullName, value)));
      }
      else if (testName == null) {
        testDataEntries.add(Opt.failure("Cannot evaluate test name expression"));
      }
      else {
        testDataEntries.add(Opt.failure("Cannot find test data element"));
      }
    }
    // Second pass, run only after every entry has been seen: each entry whose full name was found
    // more than once, including the first one, is replaced by a failure.
    for (Opt<GoTableTestDataEntry> entry : testDataEntries) {
      if (!entry.isFailed() && duplicateTestNames.contains(entry.getValue().getTestFullName())) {
        testRunInfo.addTestData(Opt.failure("Cannot compute unique test name"));
      }
      else {
        testRunInfo.addTestData(entry);
      }
    }

    return Opt.success(testRunInfo);
  }

  /**
   * Returns null on success or a failure reason. Looks only at the loop body before the t.Run
   * call. There a range variable may be discarded with `_ = v` or copied into another declared
   * variable, and each copy becomes an alias. Any other use, a copy that is itself used, or a new
   * variable named like the range variable that is not such a copy rejects the run. Uses after
   * t.Run are ignored.
   */
  private static String fillRangeVarNames(@NotNull GoBlock forStmtBlock,
                                          @NotNull GoRangeClause rangeClause,
                                          @NotNull GoCallExpr testRunCall,
                                          @NotNull List<String> keyVarNames,
                                          @NotNull List<String> valueVarNames) {
    TextRange rangeBeforeTestRunCall =
      TextRange.create(forStmtBlock.getTextRange().getStartOffset(), testRunCall.getTextRange().getStartOffset());
    List<GoVarDefinition> rangeVars = rangeClause.getVarDefinitionList();
    // Go allows at most two range variables: index 0 is the key and index 1 the value. Blank or
    // unnamed variables add no names.
    for (int i = 0; i < rangeVars.size() && i < 2; i++) {
      GoVarDefinition rangeVar = rangeVars.get(i);
      List<String> names = i == 0 ? keyVarNames : valueVarNames;
      String rangeVarName = rangeVar.getName();
      if (rangeVar.isBlank() || rangeVarName == null) {
        continue;
      }
      names.add(rangeVarName);
      // Only references that start between the loop body start and the t.Run call start are
      // considered.
      Collection<PsiReference> usages = GoReferencesSearch
        .search(rangeVar, new LocalSearchScope(forStmtBlock))
        .filtering(it -> rangeBeforeTestRunCall.contains(it.getElement().getTextRange().getStartOffset()))
        .findAll();
      Set<GoVarDefinition> reassigns = new HashSet<>();
      for (PsiReference usage : usages) {
        if (isAssignToBlank(usage)) {
          continue;
        }
        GoVarDefinition reassign = getReassign(usage);
        if (reassign != null) {
          reassigns.add(reassign);
          if (reassign.isBlank()) {
            continue;
          }
          // The copy must itself be unused before t.Run; otherwise the run is rejected just as a
          // direct use would be.
          if (hasUsages(new LocalSearchScope(forStmtBlock), reassign, rangeBeforeTestRunCall)) {
            return "Loop var usage before t.Run call";
          }
          String name = reassign.getName();
          if (name != null) {
            names.add(name);
          }
        }
        else {
          return "Loop var usage before t.Run call";
        }
      }
      // A definition in that stretch that has the range variable's name and is not a recorded copy
      // shadows it, so t.Run would read a different variable; such a definition rejects the run.
      JBIterable<GoVarDefinition> definitions = SyntaxTraverser
        .psiTraverser(forStmtBlock)
        .onRange(rangeBeforeTestRunCall)
        .filter(GoVarDefinition.class);
      for (GoVarDefinition definition : definitions) {
        if (definition.isBlank()) {
          continue;
        }
        if (rangeVarName.equals(definition.getName()) && !reassigns.contains(definition)) {
          return "Loop var redefinition";
        }
      }
    }
    return null;
  }

  /**
   * True when the usage is a right-hand value of an assignment statement whose matching left-hand
   * side is `_`, as in `_ = tc`. Non-expression usages and usages outside an assignment statement
   * give false.
   */
  private static boolean isAssignToBlank(@NotNull PsiReference usage) {
    PsiElement usageElement = usage.getElement();
    if (!(usageElement instanceof GoExpression)) return false;
    GoAssignmentStatement assignStmt = PsiTreeUtil.getParentOfType(usageElement, GoAssignmentStatement.class);
    if (assignStmt == null) {
      return false;
    }
    GoExpression expr = GoPsiUtil.getCorrespondingLeftExpr((GoExpression)usageElement,
                                                           assignStmt.getExpressionList(),
                                                           assignStmt.getLeftHandExprList().getExpressionList());
    return GoExpressionUtil.isBlankGoReferenceExpression(expr);
  }

  /**
   * For a usage on the right of a variable declaration spec, returns the definition at the
   * matching position on the left, e.g. x for `var x = tc`; otherwise null.
   */
  @Nullable
  private static GoVarDefinition getReassign(@NotNull PsiReference usage) {
    PsiElement usageElement = usage.getElement();
    GoVarSpec spec = PsiTreeUtil.getParentOfType(usageElement, GoVarSpec.class);
    if (spec == null || !(usageElement instanceof GoExpression)) {
      return null;
    }
    return GoPsiUtil.getCorrespondingLeftExpr((GoExpression)usageElement, spec.getExpressionList(), spec.getDefinitionList());
  }

  /**
   * The ranged-over expression must be a composite literal, either written inline or held by a
   * variable declared in this same function and initialized with one. References resolving
   * elsewhere, including package-level variables, are rejected.
   */
  @NotNull
  private static Opt<CompLitVal> getTestDataLiteral(@NotNull GoFunctionOrMethodDeclaration testFunction,
                                                    @NotNull GoForStatement forStmt,
                                                    @NotNull GoRangeClause rangeClause) {
    GoExpression rangeExpr = rangeClause.getRangeExpression();
    GoCompositeLit testDataLiteral;
    if (rangeExpr instanceof GoCompositeLit) {
      testDataLiteral = (GoCompositeLit)rangeExpr;
    }
    else if (rangeExpr instanceof GoReferenceExpression) {
      GoVarDefinition testDataVar = ObjectUtils.tryCast(((GoReferenceExpression)rangeExpr).getReference().resolve(), GoVarDefinition.class);
      if (testDataVar == null) {
        return Opt.failure("Cannot resolve loop range expression to composite literal var");
      }
      if (PsiTreeUtil.getParentOfType(testDataVar, GoFunctionOrMethodDeclaration.class) != testFunction) {
        return Opt.failure("Test data var is not in the test function");
      }
      GoExpression varExpr = testDataVar.findExpression();
      if (varExpr == null) {
        return Opt.failure("Test data var is not initialized during definition");
      }
      if (!(varExpr instanceof GoCompositeLit)) {
        return Opt.failure("Test data var expression is not a composite literal");
      }
      // Any reference to the variable between the end of its initializer and the start of the
      // loop, even a read, rejects the run.
      TextRange betweenVarAndLoop =
        TextRange.create(varExpr.getTextRange().getEndOffset(), forStmt.getTextRange().getStartOffset());
      if (hasUsages(new LocalSearchScope(testFunction), testDataVar, betweenVarAndLoop)) {
        return Opt.failure("Test data var usage before for loop");
      }
      testDataLiteral = (GoCompositeLit)varExpr;
    }
    else {
      return Opt.failure("Cannot resolve loop range expression to composite literal");
    }
    // The literal's type decides how it is modeled; a type whose underlying type is not a slice,
    // array, map or struct gives a failure.
    CompLitVal val = getValue(testDataLiteral.getLiteralValue(), testDataLiteral.getType());
    if (val == null) {
      return Opt.failure("Failed to evaluate test data composite literal");
    }
    return Opt.success(val);
  }

  /**
   * True when at least one reference to var inside scope starts within range; the search stops at
   * the first match.
   */
  private static boolean hasUsages(@NotNull SearchScope scope,
                                   @NotNull GoVarDefinition var,
                                   @NotNull TextRange range) {
    return GoReferencesSearch
             .search(var, scope)
             .filtering(it -> range.contains(it.getElement().getTextRange().getStartOffset()))
             .findFirst() != null;
  }

  /**
   * Substitutes this entry's values into the name expression text, reparses it with the t.Run call
   * as context, and evaluates it. For `tc.name` with tc bound to a struct whose name field is
   * "ok", the text becomes ok wrapped in backquotes, which evaluates to "ok". Returns null when
   * the result has no string value.
   */
  @Nullable
  private static String evalTableTestName(@NotNull ExpandPlan plan,
                                          @NotNull GoCallExpr testRunCall,
                                          @NotNull Map<String, Val> env) {
    String expandedText = plan.expand(env);
    GoExpression updatedExpr = GoElementFactory.createExpression(testRunCall.getProject(), expandedText, testRunCall);
    Value<?> testNameValue = GoExpressionEvaluator.evaluateExpression(updatedExpr);
    return testNameValue != null ? testNameValue.getString() : null;
  }

  /**
   * Requires a non-null function in a test file whose name GoTestFunctionType classifies as TEST;
   * every other kind is rejected.
   */
  private static boolean isTestFunc(@Nullable GoFunctionOrMethodDeclaration func) {
    return func != null &&
           GoTestFinder.isTestFile(func.getContainingFile()) &&
           GoTestFunctionType.fromName(func.getName()) == GoTestFunctionType.TEST;
  }

  /**
   * Collects, in pre-order, the calls under function that GoRunUtil treats as test run calls.
   */
  private static @NotNull List<GoCallExpr> getTestRunCalls(@NotNull GoFunctionOrMethodDeclaration function) {
    return GoPsiTreeUtil.goTraverser().regard(GoRunUtil::isRunTestCall).withRoot(function)
                        .traverse(TreeTraversal.PRE_ORDER_DFS).filter(GoCallExpr.class).toList();
  }

  /**
   * Splits the expression text into verbatim pieces and substitutable pieces. Breadth-first order
   * visits outer expressions before inner ones, so once an expression yields an entry, everything
   * inside its range is skipped and the outermost access wins. For `"case " + tc.name` with env
   * {tc}, the plan is the verbatim text `"case " + ` followed by an access path from tc through
   * the field name.
   */
  @NotNull
  private static ExpandPlan buildExpandPlan(@NotNull GoExpression expression, @NotNull Set<String> env) {
    ExpandPlan result = new ExpandPlan();
    List<Pair<TextRange, ExpandPlanEntry>> varAccesses = new ArrayList<>();
    for (GoExpression e : SyntaxTraverser.psiTraverser(expression).bfsTraversal().filter(GoExpression.class)) {
      TextRange range = e.getTextRange();
      if (ContainerUtil.find(varAccesses, it -> it.first.contains(range)) != null) {
        continue;
      }
      ExpandPlanEntry varAccess = getAccessPath(e, env);
      if (varAccess != null) {
        varAccesses.add(Pair.create(range, varAccess));
      }
    }
    Collections.sort(varAccesses, Comparator.comparingInt(it -> it.first.getStartOffset()));
    TextRange expressionRange = expression.getTextRange();
    // prevEnd is an offset within expressionText; access ranges are shifted to the same origin
    // before use, and a gap before the next access becomes verbatim text.
    int prevEnd = 0;
    String expressionText = expression.getText();
    for (Pair<TextRange, ExpandPlanEntry> access : varAccesses) {
      TextRange range = access.first.shiftLeft(expressionRange.getStartOffset());
      if (range.getStartOffset() > prevEnd) {
        result.addEntry(new ExpandPlanEntryVerbatim(expressionText.substring(prevEnd, range.getStartOffset())));
      }
      result.addEntry(access.second);
      prevEnd = range.getEndOffset();
    }
    // Text after the last access, if any, is kept verbatim.
    if (prevEnd < expressionRange.getLength()) {
      result.addEntry(new ExpandPlanEntryVerbatim(expressionText.substring(prevEnd, expressionRange.getLength())));
    }
    return result;
  }

  /**
   * Returns an entry only for a fmt.Sprintf call that can be planned, or for a chain of field
   * selections and single constant indexes rooted at an unqualified name in env. The chain is
   * walked from the outside in and reversed at the end, so `tc.args[0].name` gives variable tc
   * with path args, key 0, name. Any other link, or a root name not in env, gives null.
   */
  @Nullable
  private static ExpandPlanEntry getAccessPath(@NotNull GoExpression e, @NotNull Set<String> env) {
    if (e instanceof GoCallExpr) {
      return GoStdlibUtil.isStdLibCall((GoCallExpr)e, "fmt", "Sprintf") ? buildSprintfExpandPlan((GoCallExpr)e, env) : null;
    }
    if (e instanceof GoReferenceExpression || e instanceof GoIndexOrSliceExpr) {
      List<Access> accessPathReversed = new ArrayList<>();
      PsiElement elem = e;
      while (true) {
        if (elem instanceof GoReferenceExpression) {
          PsiElement identifier = ((GoReferenceExpression)elem).getIdentifier();
          GoQualifier qualifier = ((GoReferenceExpression)elem).getQualifier();
          if (qualifier == null) {
            String leftMostIdentifier = identifier.getText();
            if (env.contains(leftMostIdentifier)) {
              Collections.reverse(accessPathReversed);
              return new ExpandPlanEntryAccessPath(e.getText(), leftMostIdentifier, accessPathReversed);
            }
            return null;
          }
          accessPathReversed.add(new AccessField(identifier.getText()));
          elem = qualifier;
        }
        else if (elem instanceof GoIndexOrSliceExpr) {
          Trinity<GoExpression, GoExpression, GoExpression> indices = ((GoIndexOrSliceExpr)elem).getIndices();
          Value<?> value = null;
          // Only a plain single index like `m[k]` with a constant value qualifies; slice
          // expressions, which fill further indices, and a missing or non-constant first index
          // give null.
          if (indices.first != null && indices.second == null && indices.third == null) {
            value = GoExpressionEvaluator.evaluateExpression(indices.first);
          }
          if (value == null) {
            return null;
          }
          accessPathReversed.add(new AccessKey(new EvaluatedExpr(indices.first, value)));
          elem = ((GoIndexOrSliceExpr)elem).getExpression();
        }
        else {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Plans `fmt.Sprintf(format, args...)` when the format has a constant string value: literal text
   * and escaped percents become text fragments, and each placeholder consumes the next argument,
   * starting at index 1, with its own nested plan. Only bare %s and %d are accepted; width,
   * precision, an explicit argument index, another verb, another token kind or a missing argument
   * return null, and buildExpandPlan then goes on into the call's subexpressions. Arguments beyond
   * the placeholders are ignored.
   */
  @Nullable
  private static ExpandPlanEntrySprintf buildSprintfExpandPlan(@NotNull GoCallExpr sprintfCall, @NotNull Set<String> env) {
    Project project = sprintfCall.getProject();
    List<GoExpression> arguments = sprintfCall.getArgumentList().getExpressionList();
    GoExpression formatArg = ContainerUtil.getFirstItem(arguments);
    String format = formatArg != null ? GoFmtStringUtil.getStringValue(formatArg) : null;
    if (format == null) {
      return null;
    }
    ExpandPlanEntrySprintf result = new ExpandPlanEntrySprintf(sprintfCall.getText());
    List<GoFmtStringToken> tokens = GoFmtStringParser.parse(format, true);
    int argIndex = 1;
    for (GoFmtStringToken token : tokens) {
      if (token instanceof GoFmtStringEscapedPercent || token instanceof GoFmtStringTextParsed) {
        result.addTextFragment(token.getText());
      }
      else if (token instanceof GoFmtStringPlaceholder) {
        GoExpression arg = getNth(arguments, argIndex++);
        if (arg == null) {
          return null;
        }
        ExpandPlan argPlan = buildExpandPlan(arg, env);
        GoFmtStringPlaceholder placeholder = (GoFmtStringPlaceholder)token;
        char verb = placeholder.getVerb();
        boolean isSupported = placeholder.getWidth() == null && placeholder.getPrecision() == null && placeholder.getVerbIndex() == null &&
                              (verb == 'd' || verb == 's');
        if (isSupported) {
          result.addPlaceholderFragment(project, argPlan, verb);
        }
        else {
          return null;
        }
      }
      else {
        return null;
      }
    }
    return result;
  }

  /**
   * Null when n is past the end, which the Sprintf planner treats as a missing argument.
   */
  @Nullable
  private static <T> T getNth(@NotNull List<T> list, int n) {
    return n < list.size() ? list.get(n) : null;
  }

  /**
   * Base of the value model; a plain Val has no scalar value. EvaluatedExpr holds a constant and
   * CompLitVal a composite literal.
   */
  private static class Val {
    @Nullable
    Value<?> getValue() {
      return null;
    }
  }

  /**
   * One evaluated composite literal. Slice and array literals fill myKeyVals with index keys and
   * are marked stable; map literals fill myKeyVals with their constant keys; struct literals fill
   * myFields.
   */
  private static class CompLitVal extends Val {
    /**
     * True only for slices and arrays, whose entries run in literal order; Go map iteration order
     * is not fixed, so map entries cannot be told apart by position.
     */
    private final boolean myStableEntriesOrder;
    /**
     * Keyed by the evaluated key Value, so AccessKey lookups depend on Value equality; insertion
     * order is kept for getIndexedEntries.
     */
    private final Map<Value<?>, IndexedCompLitEntry> myKeyVals = new LinkedHashMap<>();
    /**
     * Maps a struct field name to its value and the literal element it came from.
     */
    private final Map<String, Pair<Val, GoElement>> myFields = new HashMap<>();

    private CompLitVal() {
      this(false);
    }

    private CompLitVal(boolean stableEntriesOrder) {
      myStableEntriesOrder = stableEntriesOrder;
    }

    private boolean isStableEntriesOrder() {
      return myStableEntriesOrder;
    }

    /**
     * A later entry with an equal key replaces the earlier one but keeps the earlier insertion
     * position.
     */
    void addKeyVal(@NotNull GoElement element, @NotNull EvaluatedExpr key, @NotNull Val value) {
      myKeyVals.put(key.getValue(), new IndexedCompLitEntry(element, key, value));
    }

    /**
     * Null for a null key or a key with no entry.
     */
    @Nullable
    Val getKeyVal(@Nullable Value<?> keyValue) {
      if (keyValue == null) return null;
      IndexedCompLitEntry entry = myKeyVals.get(keyValue);
      return entry != null ? entry.getValue() : null;
    }

    @NotNull
    private Collection<IndexedCompLitEntry> getIndexedEntries() {
      return myKeyVals.values();
    }

    /**
     * Fields whose definition has no name are dropped.
     */
    void addFieldVal(@Nullable String fieldName, @NotNull Val val, @NotNull GoElement element) {
      if (fieldName != null) {
        myFields.put(fieldName, Pair.create(val, element));
      }
    }

    @Nullable
    Val getFieldVal(@NotNull String fieldName) {
      Pair<Val, GoElement> pair = myFields.get(fieldName);
      return pair != null ? pair.first : null;
    }
  }

  /**
   * One literal entry: its element in the PSI, the key as an EvaluatedExpr (a constant key or a
   * slice position) and the evaluated value.
   */
  private static class IndexedCompLitEntry {
    private final GoElement myElement;
    private final EvaluatedExpr myKey;
    private final Val myValue;

    private IndexedCompLitEntry(@NotNull GoElement element, @NotNull EvaluatedExpr key, @NotNull Val value) {
      myElement = element;
      myKey = key;
      myValue = value;
    }

    private GoElement getElement() {
      return myElement;
    }

    private EvaluatedExpr getKey() {
      return myKey;
    }

    private Val getValue() {
      return myValue;
    }
  }
  /**
   * A scalar constant, either taken from a Go expression together with its evaluated Value, or a
   * bare int for an unkeyed slice element's position. It can be turned back into Go source text so
   * an expanded name expression stays parseable.
   */
  private static class EvaluatedExpr extends Val {
    private final GoExpression myExpr;
    private final Value<?> myValue;
    /**
     * Used only when myExpr is null; it is 0 in the expression form.
     */
    private final int myIntVal;

    private EvaluatedExpr(@NotNull GoExpression expr, @NotNull Value<?> value) {
      myExpr = expr;
      myValue = value;
      myIntVal = 0;
    }

    private EvaluatedExpr(int val) {
      myExpr = null;
      myValue = null;
      myIntVal = val;
    }

    @Override
    @NotNull
    Value<?> getValue() {
      // In the index form the Value is built on each call from myIntVal, e.g. the third unkeyed
      // slice element yields Value.of(2).
      return myValue != null ? myValue : Value.of(myIntVal);
    }

    /**
     * Renders the value as Go source. A string without a backquote becomes a raw string literal,
     * so escapes need no handling: a"b becomes a"b wrapped in backquotes. Otherwise a boolean
     * becomes true or false, and anything else falls back to the original expression text in
     * parentheses so it keeps its grouping when spliced. The index form prints the int.
     */
    @NotNull
    String getGoExprText() {
      if (myExpr != null) {
        assert myValue != null;
        String s = myValue.getString();
        if (s != null && !s.contains("`")) {
          return "`" + s + "`";
        }
        Boolean b = myValue.getBool();
        if (b != null) {
          return String.valueOf(b);
        }
        return "(" + myExpr.getText() + ")";
      }
      return String.valueOf(myIntVal);
    }
  }

  /**
   * Ordered entries whose expanded texts, concatenated, form a Go expression.
   */
  private static class ExpandPlan {
    private final List<ExpandPlanEntry> myEntries = new ArrayList<>();

    void addEntry(@NotNull ExpandPlanEntry entry) {
      myEntries.add(entry);
    }

    @NotNull
    String expand(@NotNull Map<String, Val> env) {
      StringBuilder result = new StringBuilder();
      for (ExpandPlanEntry entry : myEntries) {
        String expanded = entry.expand(env);
        result.append(expanded != null ? expanded : entry.getOriginalText());
      }
      return result.toString();
    }

    /**
     * True when no entry can substitute anything, which includes a plan with no entries.
     */
    boolean isEmpty() {
      return ContainerUtil.find(myEntries, it -> !(it instanceof ExpandPlanEntryVerbatim)) == null;
    }
  }

  /**
   * Base entry that keeps the source text it covers; by default it expands to that text unchanged.
   */
  private static class ExpandPlanEntry {
    private final String myOriginalText;

    private ExpandPlanEntry(@NotNull String originalText) {
      myOriginalText = originalText;
    }

    @NotNull
    String getOriginalText() {
      return myOriginalText;
    }

    @Nullable
    String expand(@NotNull Map<String, Val> env) {
      return myOriginalText;
    }
  }

  private static class ExpandPlanEntryVerbatim extends ExpandPlanEntry {
    private ExpandPlanEntryVerbatim(@NotNull String originalText) {
      super(originalText);
    }
  }

  /**
   * Replaces a variable access such as tc.in.name with the constant reached by following the path
   * from the variable's value in the environment.
   */
  private static class ExpandPlanEntryAccessPath extends ExpandPlanEntry {
    private final String myVarName;
    private final List<Access> myAccessPath;

    private ExpandPlanEntryAccessPath(@NotNull String originalText, @NotNull String varName, @NotNull List<Access> accessPath) {
      super(originalText);
      myVarName = varName;
      myAccessPath = accessPath;
    }

    @Override
    @Nullable
    String expand(@NotNull Map<String, Val> env) {
      Val result = env.get(myVarName);
      for (Access access : myAccessPath) {
        result = access.perform(result, env);
        if (result == null) {
          break;
        }
      }
      if (result instanceof EvaluatedExpr) {
        return ((EvaluatedExpr)result).getGoExprText();
      }
      return null;
    }
  }

  /**
   * One step of an access path; it returns null when the step does not apply to val.
   */
  private static abstract class Access {
    @Nullable
    abstract Val perform(@Nullable Val val, @NotNull Map<String, Val> env);
  }

  private static class AccessField extends Access {
    private final String myFieldName;

    private AccessField(@NotNull String fieldName) {
      myFieldName = fieldName;
    }

    @Override
    @Nullable
    Val perform(@Nullable Val val, @NotNull Map<String, Val> env) {
      // Only a composite value has fields; slice and map values have an empty field map and give
      // null.
      return val instanceof CompLitVal ? ((CompLitVal)val).getFieldVal(myFieldName) : null;
    }
  }

  private static class AccessKey extends Access {
    private final Val myKeyVal;

    private AccessKey(@NotNull Val keyVal) {
      myKeyVal = keyVal;
    }

    @Override
    @Nullable
    Val perform(@Nullable Val val, @NotNull Map<String, Val> env) {
      // Looks up the entry whose key Value equals this step's evaluated index.
      return val instanceof CompLitVal ? ((CompLitVal)val).getKeyVal(myKeyVal.getValue()) : null;
    }
  }


  /**
   * Rewrites a planned fmt.Sprintf call as a parenthesized concatenation of string literals: for
   * Sprintf("%s-%d", tc.name, tc.n) with name "a" and n 3, the fragments become string literals
   * for a, - and 3 joined by +.
   */
  private static class ExpandPlanEntrySprintf extends ExpandPlanEntry {
    private final List<SprintfFragment> myFragments = new ArrayList<>();

    private ExpandPlanEntrySprintf(@NotNull String originalText) {
      super(originalText);
    }

    void addTextFragment(@NotNull String text) {
      myFragments.add(new SprintfFragmentText(text));
    }

    void addPlaceholderFragment(@NotNull Project project,
                                @NotNull ExpandPlan entry,
                                char verb) {
      myFragments.add(new SprintfFragmentPlaceholder(project, entry, verb));
    }

    @Override
    @Nullable
    String expand(@NotNull Map<String, Val> env) {
      // An empty format string produces no fragments, and the call text is kept.
      if (myFragments.isEmpty()) {
        return getOriginalText();
      }
      StringBuilder result = new StringBuilder();
      boolean first = true;
      result.append("(");
      for (SprintfFragment fragment : myFragments) {
        String str = fragment.getStringLiteral(env);
        // If any fragment cannot be resolved for this entry, the whole call falls back to its
        // source text.
        if (str == null) {
          return getOriginalText();
        }
        if (!first) {
          result.append(" + ");
        }
        result.append(str);
        first = false;
      }
      result.append(")");
      return result.toString();
    }
  }

  private static abstract class SprintfFragment {
    @Nullable
    abstract String getStringLiteral(@NotNull Map<String, Val> env);
  }

  private static class SprintfFragmentText extends SprintfFragment {
    private final String myText;

    private SprintfFragmentText(@NotNull String text) {
      myText = text;
    }

    @Nullable
    @Override
    String getStringLiteral(@NotNull Map<String, Val> env) {
      // Quotes the literal format text as a single-line Go string.
      return GoStringUtil.createSingleLineString(myText);
    }
  }

  private static class SprintfFragmentPlaceholder extends SprintfFragment {
    private final Project myProject;
    private final ExpandPlan myArgExpandPlan;
    private final char myVerb;

    private SprintfFragmentPlaceholder(@NotNull Project project, @NotNull ExpandPlan argExpandPlan, char verb) {
      myProject = project;
      myArgExpandPlan = argExpandPlan;
      myVerb = verb;
    }

    @Nullable
    @Override
    String getStringLiteral(@NotNull Map<String, Val> env) {
      String expanded = myArgExpandPlan.expand(env);
      GoExpression expandedExpr = GoElementFactory.createExpression(myProject, expanded);
      Value<?> value = GoExpressionEvaluator.evaluateExpression(expandedExpr);
      Comparable<?> v = value != null ? value.getValue() : null;
      if (myVerb == 's') {
        return v instanceof String ? GoStringUtil.createSingleLineString((String)v) : null;
      }
      else if (myVerb == 'd') {
        return v instanceof Long? GoStringUtil.createSingleLineString(v.toString()) : null;
      }
      return null;
    }
  }

  /**
   * Models a composite literal by its underlying type, resolved with the literal as context, so a
   * named type such as `type cases []tc` is treated as a slice. Null inputs or any other
   * underlying type give null.
   */
  private static @Nullable CompLitVal getValue(@Nullable GoLiteralValue compLitValue, @Nullable GoType type) {
    GoType underlyingType = compLitValue != null && type != null ? type.getUnderlyingType(compLitValue) : null;
    if (underlyingType == null) {
      return null;
    }
    if (underlyingType instanceof GoArrayOrSliceType) {
      return getSliceLiteral(compLitValue, (GoArrayOrSliceType)underlyingType);
    }
    if (underlyingType instanceof GoMapType) {
      return getMapLiteral(compLitValue, (GoMapType)underlyingType);
    }
    if (underlyingType instanceof GoStructType) {
      return getStructLiteral(compLitValue, (GoStructType)underlyingType);
    }
    return null;
  }

  /**
   * A nested composite literal is modeled recursively; any other expression counts only if it has
   * a constant Value, and then keeps its expression for later rendering.
   */
  private static @Nullable Val getValue(@Nullable GoExpression expr) {
    if (expr == null) {
      return null;
    }
    if (expr instanceof GoCompositeLit) {
      return getValue(((GoCompositeLit)expr).getLiteralValue(), ((GoCompositeLit)expr).getType());
    }
    Value<?> value = expr.getValue();
    return value != null ? new EvaluatedExpr(expr, value) : null;
  }

  /**
   * Entries are keyed by index. An element with an explicit key uses its constant key value; an
   * unkeyed element uses its position i in the element list. Elements whose value cannot be
   * evaluated are skipped but still take up a position, so in `{x, f(), y}` x is stored at 0 and y
   * at 2.
   */
  private static @NotNull CompLitVal getSliceLiteral(@NotNull GoLiteralValue compLitValue,
                                                     @NotNull GoArrayOrSliceType type) {
    CompLitVal result = new CompLitVal(true);
    GoType elementType = type.getType();
    List<GoElement> elements = compLitValue.getElementList();
    for (int i = 0; i < elements.size(); i++) {
      GoElement element = elements.get(i);
      GoValue elementValue = element.getValue();
      if (elementValue == null) continue;
      GoLiteralValue literalValue = elementValue.getLiteralValue();
      // An elided element literal, as in []tc{{...}}, has no type of its own and is evaluated with
      // the slice's element type.
      Val elementVal = literalValue != null ? getValue(literalValue, elementType) : getValue(elementValue.getExpression());
      if (elementVal == null) continue;
      GoKey key = element.getKey();
      if (key != null) {
        GoExpression keyExpr = key.getExpression();
        Value<?> keyValue = key.getValue();
        if (keyExpr != null && keyValue != null) {
          result.addKeyVal(element, new EvaluatedExpr(keyExpr, keyValue), elementVal);
        }
      }
      else {
        result.addKeyVal(element, new EvaluatedExpr(i), elementVal);
      }
    }
    return result;
  }

  /**
   * Like getSliceLiteral, except that only keyed elements with a constant key are kept, elided
   * values use the map's value type, and the result is marked unordered.
   */
  private static @NotNull CompLitVal getMapLiteral(@NotNull GoLiteralValue compLitValue,
                                                   @NotNull GoMapType type) {
    CompLitVal result = new CompLitVal();
    for (GoElement element : compLitValue.getElementList()) {
      GoValue elementValue = element.getValue();
      if (elementValue == null) continue;
      GoType valueType = type.getValueType();
      GoLiteralValue literalValue = elementValue.getLiteralValue();
      Val elementVal = literalValue != null ? getValue(literalValue, valueType) : getValue(elementValue.getExpression());
      if (elementVal == null) continue;
      GoKey key = element.getKey();
      if (key != null) {
        GoExpression keyExpr = key.getExpression();
        Value<?> keyValue = key.getValue();
        if (keyValue != null && keyExpr != null) {
          result.addKeyVal(element, new EvaluatedExpr(keyExpr, keyValue), elementVal);
        }
      }
    }
    return result;
  }

  /**
   * Builds a field map from a struct literal. Keyed elements find their field by resolving the key
   * name; positional elements take the i-th field definition, and elements past the last field are
   * ignored. Values written as elided or explicit composite literals are evaluated with the
   * field's declared type; other values must be constants.
   */
  private static @NotNull CompLitVal getStructLiteral(@NotNull GoLiteralValue compLitValue,
                                                      @NotNull GoStructType type) {
    CompLitVal result = new CompLitVal();
    List<GoNamedElement> fields = type.getFieldDefinitions();
    List<GoElement> elements = compLitValue.getElementList();
    for (int i = 0; i < elements.size(); i++) {
      GoElement element = elements.get(i);
      GoValue elementValue = element.getValue();
      if (elementValue == null) continue;

      GoNamedElement field = null;
      GoKey key = element.getKey();
      if (key != null) {
        GoFieldName fieldName = key.getFieldName();
        if (fieldName != null) {
          // this in theory may differ from field definition, because `key` identifier may be some other id
          field = ObjectUtils.tryCast(fieldName.getReference().resolve(), GoFieldDefinition.class);
        }
      }
      else {
        field = i < fields.size() ? fields.get(i) : null;
      }
      if (field == null) continue;

      GoLiteralValue literalValue = elementValue.getLiteralValue();
      if (literalValue == null) {
        GoExpression expression = elementValue.getExpression();
        if (expression instanceof GoCompositeLit) {
          literalValue = ((GoCompositeLit)expression).getLiteralValue();
        }
      }
      Val elementVal = literalValue != null ? getValue(literalValue, field.getGoType(ResolveState.initial())) : getValue(elementValue.getExpression());
      if (elementVal == null) {
        continue;
      }
      result.addFieldVal(field.getName(), elementVal, element);
    }

    return result;
  }
}
