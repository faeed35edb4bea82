/*
 * Computes compile-time values (numbers, strings, booleans, complex numbers) of Go expressions,
 * constants and variables by walking their PSI trees. The public entry points create an evaluator
 * whose GoEvaluatingContext gathers the PSI elements a result depends on, whether any reference
 * failed to resolve, and whether iota was read. Each expression's result is cached through
 * CachedValuesManager, keyed on those dependencies, or on the global modification count once
 * something failed to resolve. Constants are evaluated with iota set to the index of their spec in
 * the declaration. A variable read through a reference yields its initializer only when a usage
 * search finds no possible reassignment before that reference.
 */
package com.selradex.psi.impl;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoAddExpr;
import com.selradex.psi.GoAndExpr;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMulExpr;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoOrExpr;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.manipulator.GoStringManipulator;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.stubs.GoConstSpecStub;
import com.selradex.util.Complex;
import com.selradex.util.Value;
import com.selradex.utils.GoStringUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances carry one mutable context, so a nested evaluation that needs another iota runs in a
 * fresh instance and merges its dependencies back into the caller's context.
 */
public final class GoExpressionEvaluator {
  private static final Logger LOG = Logger.getInstance(GoExpressionEvaluator.class);
  /**
   * Used for unary minus, for subtraction written as l + (r * -1), and for the bitwise complement
   * of signed values as x ^ -1.
   */
  private static final Value<Integer> MINUS_ONE_VALUE = Value.of(-1);
  /**
   * Dependency used when resolution failed, so the cached result is dropped on any PSI change.
   */
  private static final Object[] MODIFICATION_COUNT_ARRAY = {PsiModificationTracker.MODIFICATION_COUNT};
  /**
   * Expressions whose PSI subtree is deeper than this are not evaluated at all; evaluateInner
   * returns null for them.
   */
  private static final int TREE_DEPTH_THRESHOLD = 1000;
  /**
   * Maximum number of nested evaluate calls on the recursion guard's stack before evaluation gives
   * up.
   */
  static final int STACK_DEPTH_THRESHOLD = 200;
  /**
   * When this flag is set in unit-test mode, evaluateInner throws, so a test can assert that a
   * value came from the cache or was never needed.
   */
  public static final Key<Boolean> FAIL_ON_EVALUATING_IN_TESTS = Key.create("GoExpressionEvaluator.FAIL_ON_EVALUATING_IN_TESTS");

  /**
   * Starts as the shared INITIAL context; every mutator swaps in a private context through
   * initContextIfNeeded before writing, so the shared instance is only ever read.
   */
  private GoEvaluatingContext context;

  private GoExpressionEvaluator() {
    context = GoEvaluatingContext.INITIAL;
  }

  private GoExpressionEvaluator(int iota) {
    context = new GoEvaluatingContext(iota);
  }

  /**
   * Inside a const spec, iota is the zero-based index of the spec in its declaration. For example,
   * in const ( a = 1 << iota; b = 1 << iota ), the expression in b's spec is evaluated with iota 1
   * and gives 2. Returns null when the spec's parent is not a GoConstDeclaration or the spec is
   * not in its list.
   */
  @Nullable
  public static Value<?> evaluateExpression(final @NotNull GoExpression expression) {
    GoConstSpec spec = PsiTreeUtil.getParentOfType(expression, GoConstSpec.class);
    GoExpressionEvaluator evaluator;
    // Evaluation of constants that are defined as part of a constant specification is special:
    // because of iota we should always start evaluation from the very beginning (first constant specification)
    // and not to jump to inner nested expressions.
    // Normal evaluation doesn't work here because otherwise we'd get incorrect value for iota.
    // Other "evaluations" are ordinary.
    if (spec != null) {
      GoConstDeclaration declaration = ObjectUtils.tryCast(spec.getParent(), GoConstDeclaration.class);
      if (declaration == null) return null;
      List<GoConstSpec> specList = declaration.getConstSpecList();
      int indexOfSpec = specList.indexOf(spec);
      if (indexOfSpec < 0) return null;
      evaluator = new GoExpressionEvaluator(indexOfSpec);
      // ordinary expression does not depend on declaration but it affects evaluation
      // so we add declaration as one of the dependencies
      evaluator.addDependencies(Collections.singleton(declaration));
    }
    else {
      evaluator = new GoExpressionEvaluator();
    }
    // Yields null for expressions whose type is not numeric, string or boolean.
    return evaluator.evaluate(expression);
  }

  /**
   * The result is cached per definition. A var definition is evaluated without an anchor reference
   * here, so no reassignment check is made.
   */
  @Nullable
  public static Value<?> evaluateDefinition(final @NotNull GoVarOrConstDefinition o) {
    return CachedValuesManager.getCachedValue(o, () -> {
      GoExpressionEvaluator evaluator = new GoExpressionEvaluator();
      Value<?> value = null;
      if (o instanceof GoVarDefinition) value = evaluator.evaluateVarDefinition((GoVarDefinition)o, null);
      if (o instanceof GoConstDefinition) value = evaluator.evaluateConstDefinition((GoConstDefinition)o);
      return CachedValueProvider.Result.create(value, dependencies(evaluator.context, o));
    });
  }

  /**
   * Builds the dependency array for a cached result. Only a fully resolved evaluation can rely on
   * its collected elements; otherwise the global modification count is used.
   */
  private static Object @NotNull [] dependencies(@NotNull GoEvaluatingContext context, @NotNull PsiElement baseElement) {
    if (!context.hasUnresolvedReferences()) {
      // no unresolved references are left
      // hence any modification of expression in result PSI would result in context modification and cache invalidation
      // it is safe to use it here until new API for storing evaluation result without a context appears
      Set<PsiElement> dependencies = context.getDependencies();
      int lastIndex = dependencies.size();
      // The array has one spare slot, so toArray fills the first n slots and the base element goes
      // last; with two dependencies the array has length 3 and index 2 holds baseElement.
      Object[] evaluatingDependencies = dependencies.toArray(new Object[lastIndex + 1]);
      evaluatingDependencies[lastIndex] = baseElement;
      return evaluatingDependencies;
    }
    return MODIFICATION_COUNT_ARRAY;
  }

  /**
   * Runs a fresh evaluator so that iota inside the expression means the given spec index rather
   * than the caller's iota. Its dependencies and unresolved flag are merged into this context.
   */
  @Nullable
  private Value<?> evaluateWithNewIota(@Nullable GoExpression o, int iota) {
    if (o == null) return null;
    GoExpressionEvaluator evaluator = new GoExpressionEvaluator(iota);
    Value<?> value = evaluator.evaluate(o);
    addDependencies(evaluator.context.getDependencies());
    if (evaluator.context.hasUnresolvedReferences()) setHasUnresolvedReferences();
    return value;
  }

  @Nullable
  private Value<?> evaluateConstDefinition(@NotNull GoConstDefinition o) {
    String name = o.getName();
    // The exact name must match and the directory must be the math package; the declaration is
    // recorded as a dependency before either path is taken.
    boolean isMathConstant = ("MaxInt64".equals(name) || "MaxUint64".equals(name)) && isMathPackage(o.getContainingFile().getContainingDirectory());
    addDeclarationOfDefinitionToDependencies(o);
    if (isMathConstant) {
      return "MaxInt64".equals(name) 
             ? Value.of(Long.MAX_VALUE)
             // MaxUint64 does not fit into a signed long
             : null;
    }

    // The expression may come from an earlier spec when this spec repeats the previous list, but
    // iota is always the index of the definition's own spec.
    Pair<GoExpression, Integer> pair = getExpressionAndIotaForConstDefinition(o);
    GoExpression expr = pair != null ? pair.first : null;
    return expr != null ? evaluateWithNewIota(expr, pair.second) : null;
  }

  @Nullable
  private Value<?> evaluate(final @Nullable GoExpression o) {
    // Once a reference has failed to resolve, every later evaluate call on this evaluator returns
    // null at once.
    if (o == null || context.hasUnresolvedReferences()) return null;
    
    GoType underlyingType = o.getGoUnderlyingType(null);

    if (underlyingType == null 
        || !(GoTypeUtil.isNumericType(underlyingType, o)
          || GoTypeUtil.isString(underlyingType, o)
          || GoTypeUtil.isBoolean(underlyingType, o))) 
      return null;

    // Guards against cycles such as const a = b; const b = a. doPreventingRecursion returns null
    // when o is already being evaluated.
    final RecursionGuard<GoExpression> guard = RecursionManager.createGuard("GoExpressionEvaluator.evaluate");
    final List<? extends GoExpression> stack = guard.currentStack();
    if (stack.size() > STACK_DEPTH_THRESHOLD) { // avoid StackOverflowError caused by inner evaluations inside `evaluate`
      // A null produced by the depth limit must not be cached as the real value of o.
      guard.prohibitResultCaching(o);
      LOG.warn("StackOverflowError has been prevented during evaluation of too long chain of expressions");
      return null;
    }

    //noinspection ConstantConditions
    return guard.doPreventingRecursion(o, true, () -> {
      // The cached pair is computed by a fresh evaluator with the default context, so it does not
      // depend on the caller's iota.
      Pair<Value<?>, GoEvaluatingContext> cachedValue = CachedValuesManager.getCachedValue(o, () -> {
        GoExpressionEvaluator evaluator = new GoExpressionEvaluator();
        Value<?> value = evaluator.evaluateInner(o);
        GoEvaluatingContext context = evaluator.context;
        return CachedValueProvider.Result.create(Pair.create(value, context), dependencies(context, o));
      });
      
      GoEvaluatingContext cachedContext = cachedValue.second;
      // A result that read iota depends on the caller's iota, so it is recomputed with this
      // evaluator's context instead of being reused. Calling evaluateInner directly skips both the
      // guard and the cache for o.
      if (cachedContext.isIotaEvaluated()) {
        return evaluateInner(o);
      }
      // Otherwise the cached context's dependencies and unresolved flag are merged in, so outer
      // cached results are also invalidated by changes below this expression.
      addDependencies(cachedContext.getDependencies());
      if (cachedContext.hasUnresolvedReferences()) {
        setHasUnresolvedReferences();
      }
      return cachedValue.first;
    });
  }

  /**
   * Dispatches on the PSI kind. Subexpressions go back through evaluate, so each of them is cached
   * on its own. Unsupported kinds fall through to null.
   */
  private Value<?> evaluateInner(@Nullable GoExpression o) {
    if (ApplicationManager.getApplication().isUnitTestMode() && TestModeFlags.is(FAIL_ON_EVALUATING_IN_TESTS)) {
      throw new RuntimeException("Value evaluation must not start, but it did");
    }
    
    if (o != null && GoPsiTreeUtil.getMaxDepth(o) > TREE_DEPTH_THRESHOLD) return null;
    // Uses the decoded text, so escape sequences are already resolved in the value.
    if (o instanceof GoStringLiteral) return Value.of(((GoStringLiteral)o).getDecodedText());
    if (o instanceof GoLiteral) return Value.of(evaluateLiteral((GoLiteral)o));
    if (o instanceof GoParenthesesExpr) return evaluate(((GoParenthesesExpr)o).getExpression());
    
    // Both operands must be constant; if either evaluates to null, the whole expression is null.
    if (o instanceof GoBinaryExpr) {
      Value<?> rVal = evaluate(((GoBinaryExpr)o).getRight());
      Value<?> lVal = evaluate(((GoBinaryExpr)o).getLeft());
      return lVal == null || rVal == null ? null : getValueOfBinaryExpr((GoBinaryExpr)o, lVal, rVal);
    }
    
    if (o instanceof GoTypeAssertionExpr) return evaluate(((GoTypeAssertionExpr)o).getExpression());
    // A conversion to a numeric type yields null; any other conversion passes the operand's value
    // through unchanged.
    if (o instanceof GoConversionExpr) {
      return GoTypeUtil.isNumericType(((GoConversionExpr)o).getType().getContextlessUnderlyingType(), o) 
             ? null 
             : evaluate(((GoConversionExpr)o).getExpression());
    }
    
    if (o instanceof GoUnaryExpr) return getValueOfUnaryExpr((GoUnaryExpr)o, evaluate(((GoUnaryExpr)o).getExpression()));

    if (o instanceof GoReferenceExpression) {
      Boolean boolConst = GoExpressionUtil.getBoolConst(o);
      if (boolConst != null) return Value.of(boolConst);
      // Reading iota marks the context even outside a const spec, where the value is null.
      if (GoPsiImplUtil.isIota(o)) {
        setIotaEvaluated();
        return PsiTreeUtil.getParentOfType(o, GoConstSpec.class) != null ? Value.of(context.getIota()) : null;
      }
      PsiElement resolve = ((GoReferenceExpression)o).resolve();
      if (resolve instanceof GoConstDefinition) return evaluateConstDefinition((GoConstDefinition)resolve);
      if (resolve instanceof GoVarDefinition) return evaluateVarDefinition((GoVarDefinition)resolve, (GoReferenceExpression)o);
      // An unresolved name marks the context, which changes how results are cached. The code then
      // falls through to the call check and returns null.
      if (resolve == null) setHasUnresolvedReferences();
    }

    if (o instanceof GoCallExpr) {
      GoExpression expression = ((GoCallExpr)o).getExpression();
      List<GoExpression> argList = ((GoCallExpr)o).getArgumentList().getExpressionList();
      
      // The built-ins below are recognised only when the callee resolves to a builtin and its text
      // matches the name.
      if (expression instanceof GoReferenceExpression && GoPsiImplUtil.builtin(((GoReferenceExpression)expression).resolve())) {
        // complex(re, im) is built from both operands read as doubles.
        if (expression.textMatches("complex") && argList.size() == 2) {
          return Value.of(Complex.of(Value.getDouble(evaluate(argList.get(0))), Value.getDouble(evaluate(argList.get(1)))));
        }
        
        // real and imag take one argument whose value has a complex view; otherwise the result is
        // null.
        if ((expression.textMatches("real") || expression.textMatches("imag")) && argList.size() == 1) {
          Value<?> val = evaluate(argList.get(0));
          Complex complex = val != null ? val.getComplex() : null;
          return complex != null ? Value.of((expression.textMatches("real") ? complex.re() : complex.im())) : null;
        }
        
        // For strings, len is the Java length of the evaluated decoded string, and cap is null. A
        // pointer to an array is unwrapped first. Only arrays have a known length, so
        // len([3]int{}) gives 3, while a slice gives -1 and therefore null.
        if (expression.textMatches("len") || expression.textMatches("cap")) {
          GoExpression arg = ContainerUtil.getFirstItem(argList);
          GoType underlyingType = arg != null ? arg.getGoUnderlyingType(null) : null;

          if (GoTypeUtil.isString(underlyingType, arg)) {
            if (expression.textMatches("cap")) return null;
            String s = ObjectUtils.doIfNotNull(evaluate(arg), Value::getString);
            return s != null ? Value.of(s.length()) : null;
          }

          underlyingType = underlyingType instanceof GoPointerType ? ((GoPointerType)underlyingType).getType() : underlyingType;
          GoArrayOrSliceType arrayOrSliceType = ObjectUtils.tryCast(underlyingType, GoArrayOrSliceType.class);
          int length = arrayOrSliceType != null && arrayOrSliceType.isArray() ? arrayOrSliceType.getLength() : -1;
          return length >= 0 ? Value.of(length) : null;
        }
      }
      
      // A conversion written as a call T(x) is null for numeric target types, except when the
      // argument is iota itself; for example, MyInt(iota) yields iota's value.
      GoType conversionType = GoPsiUtil.getTypeIfConversion((GoCallExpr)o);
      if (conversionType != null && argList.size() == 1) {
        GoExpression firstArgument = argList.get(0);
        return !GoPsiImplUtil.isIota(firstArgument) && GoTypeUtil.isNumericType(conversionType.getContextlessUnderlyingType(), o) ? null : evaluate(firstArgument);
      }
    }

    return null;
  }

  /**
   * Returns the expression that defines the constant, paired with the index of its spec as iota.
   * In const ( A = iota * 10; B ), B gets the inherited expression iota * 10 with iota 1, which
   * evaluates to 10.
   */
  @Nullable
  private static Pair<GoExpression, Integer> getExpressionAndIotaForConstDefinition(@NotNull GoConstDefinition definition) {
    if (isGoSysConstant(definition)) return null;
    GoConstSpec spec = ObjectUtils.tryCast(definition.getParent(), GoConstSpec.class);
    GoConstDeclaration declaration = spec != null ? ObjectUtils.tryCast(spec.getParent(), GoConstDeclaration.class) : null;
    if (declaration == null) return null;
    List<GoConstSpec> specList = declaration.getConstSpecList();
    int indexOfSpec = specList.indexOf(spec);
    if (indexOfSpec < 0) return null;
    // The sublist runs from the first spec up to and including the definition's own spec.
    GoExpression expression = getExpressionForDefinition(specList.subList(0, indexOfSpec + 1), spec, definition);
    return expression != null ? Pair.create(expression, indexOfSpec) : null;
  }

  /**
   * Names starting with go (any case) in runtime/internal/sys, and capitalised names in os, are
   * excluded, but only when the file is in the SDK. Files without a virtual file and unnamed
   * constants are never excluded.
   */
  private static boolean isGoSysConstant(@NotNull GoConstDefinition constDefinition) {
    GoFile file = constDefinition.getContainingFile();
    VirtualFile virtualFile = file.getVirtualFile();
    String name = constDefinition.getName();
    if (virtualFile == null || name == null) return false;
    // "go*" consts in SDK runtime/internal/sys and exported consts in SDK os are not evaluated
    String importPath = file.getImportPath(false);
    boolean internalSysConst = StringUtil.startsWithIgnoreCase(name, "go") && "runtime/internal/sys".equals(importPath);
    boolean osConst = StringUtil.isCapitalized(name) && "os".equals(importPath);
    return (internalSysConst || osConst) && GoSdkUtil.isInSdk(file);
  }

  /**
   * Walks back from the definition's own spec to the nearest spec that has expressions, since a
   * spec without expressions repeats the previous list. Only that nearest spec is used. The
   * position of the definition in its own spec selects the expression, so in const ( a, b = 1, 2;
   * c, d ), d maps to the expression 2. A count mismatch gives null.
   */
  @Nullable
  private static GoExpression getExpressionForDefinition(@NotNull List<GoConstSpec> specs,
                                                         @NotNull GoConstSpec spec,
                                                         @NotNull GoConstDefinition definition) {
    List<GoConstDefinition> definitions = spec.getConstDefinitionList();
    for (GoConstSpec prevSpec : ContainerUtil.reverse(specs)) {
      GoConstSpecStub specStub = ((GoConstSpec)prevSpec).getStub();
      // The stub's expression list is preferred when a stub is present, otherwise the PSI list is
      // read.
      List<GoExpression> expressions = specStub != null ? specStub.getExpressionList() : prevSpec.getExpressionList();
      if (expressions.isEmpty()) continue;
      int index = definitions.indexOf(definition);
      return index >= 0 && expressions.size() == definitions.size() ? expressions.get(index) : null;
    }
    return null;
  }

  /**
   * Plus returns the value unchanged, and minus multiplies it by -1. Not delegates to Value.not,
   * and any other operator yields null.
   */
  @Nullable
  private static Value<?> getValueOfUnaryExpr(@NotNull GoUnaryExpr u, @Nullable Value<?> value) {
    if (value == null) return null;
    if (u.getPlus() != null) return value;
    if (u.getMinus() != null) return value.multiply(MINUS_ONE_VALUE);
    if (u.getBitXor() != null) {
      GoType underlyingType = u.getGoUnderlyingType(null);
      // For signed types, x ^ -1 flips every bit. For unsigned types, the value is XORed with the
      // limit value from getIntegerTypeLimits, and the result is null when no limits are known.
      if (!GoTypeUtil.isUintType(underlyingType, u)) {
        return value.xor(MINUS_ONE_VALUE);
      }
      else {
        Pair<Long, Long> uintLimits = GoTypeUtil.getIntegerTypeLimits(underlyingType, u);
        return uintLimits == null ? null : value.xor(Value.of(uintLimits.second));
      }
    }

    if (u.getNot() != null) return value.not();
    return null;
  }

  /**
   * Maps each operator to a Value operation; an operator with no mapping yields null.
   */
  @Nullable
  private static Value<?> getValueOfBinaryExpr(@NotNull GoBinaryExpr b, @NotNull Value<?> l, @NotNull Value<?> r) {
    if (b instanceof GoMulExpr) {
      GoMulExpr m = (GoMulExpr)b;
      if (m.getShiftLeft() != null) return l.shift(r, false);
      if (m.getShiftRight() != null) return l.shift(r, true);
      if (m.getBitClear() != null) return l.notAnd(r);
      if (m.getBitAnd() != null) return l.and(r);
      if (m.getMul() != null) return l.multiply(r);
      if (m.getRemainder() != null) return l.remainder(r);
      if (m.getQuotient() != null) {
        GoType type = m.getGoType(null);
        // quotient receives whether the expression's type is an integer type.
        return l.quotient(r, GoTypeUtil.isIntegerType(type, m));
      }
    }

    if (b instanceof GoAndExpr || b instanceof GoOrExpr) {
      // Both sides are already evaluated, so there is no short-circuiting: each operand must yield
      // a boolean or the result is null.
      Boolean lBool = l.getBool();
      Boolean rBool = r.getBool();
      return lBool == null || rBool == null ? null : Value.of(b instanceof GoAndExpr ? lBool && rBool : lBool || rBool);
    }

    if (b instanceof GoAddExpr) {
      GoAddExpr a = (GoAddExpr)b;
      if (a.getPlus() != null) return l.add(r);
      // Subtraction is addition of the negated right side, so 5 - 3 becomes 5 + (-3) = 2.
      if (a.getMinus() != null) return l.add(r.multiply(MINUS_ONE_VALUE));
      if (a.getBitOr() != null) return l.or(r);
      if (a.getBitXor() != null) return l.xor(r);
    }

    if (b instanceof GoConditionalExpr) {
      return Value.of(evaluateCondition((GoConditionalExpr)b, l, r));
    }
    return null;
  }

  /**
   * Returns null when the values are not comparable or the operator is unknown.
   */
  @Nullable
  private static Boolean evaluateCondition(@NotNull GoConditionalExpr c, @NotNull Value<?> l, @NotNull Value<?> r) {
    if (!l.isComparableTo(r)) return null;
    // Syntactically identical operands are treated as equal without comparing their values;
    // otherwise only the sign of compareTo matters.
    int comp = GoExpressionUtil.identical(c.getLeft(), c.getRight()) ? 0 : l.compareTo(r); // NaN handling?
    if (c.getEq() != null) return comp == 0;
    if (c.getNotEq() != null) return comp != 0;
    if (c.getGreater() != null) return comp > 0;
    if (c.getGreaterOrEqual() != null) return comp >= 0;
    if (c.getLess() != null) return comp < 0;
    if (c.getLessOrEqual() != null) return comp <= 0;
    return null;
  }

  /**
   * Parses a numeric or character literal into a Long, Double, Complex or Integer code point. A
   * parse failure gives null; for example, 0xFFFFFFFFFFFFFFFF overflows Long.parseLong and yields
   * null.
   */
  @Nullable
  private static Comparable<?> evaluateLiteral(@NotNull GoLiteral l) {
    try {
      String s = l.getText();
      if (s == null) return null;
      if (l.getChar() != null) {
        // A character literal is unquoted and decoded, and its first code point becomes the value.
        // An invalid escape or an empty result gives null.
        GoStringUtil.GoDecodedString decoded = GoStringUtil.decode(GoStringManipulator.unquote(s));
        String unescaped = decoded.correct ? decoded.unescapedString : null;
        return StringUtil.isNotEmpty(unescaped) ? (int)unescaped.codePointAt(0) : null;
      }
      // Underscore digit separators are stripped first, so 1_000 parses as 1000.
      s = s.replace("_", "");
      if (l.getFloat() != null) return Double.parseDouble(s);
      if (l.getDecimali() != null) {
        // Drops the trailing i of an imaginary literal. A base letter after a leading zero selects
        // the radix, so 0x1Fi gives the imaginary part 31. A leading zero without a letter is
        // still read as decimal.
        String trimmedIm = s.substring(0, s.length() - 1);
        if (trimmedIm.startsWith("0")) {
          int secondChar = trimmedIm.length() > 1 ? trimmedIm.charAt(1) : -1;
          switch (secondChar) {
            case 'o':
            case 'O':
              return new Complex(0, Long.parseLong(trimmedIm.substring(2), 8)); // check for octal
            case 'b':
            case 'B':
              return new Complex(0, Long.parseLong(trimmedIm.substring(2), 2)); // check for binary
            case 'X':
            case 'x':
              return new Complex(0, Long.parseLong(trimmedIm.substring(2), 16)); // check for hex
            default:
              return new Complex(0, Long.parseLong(trimmedIm, 10));
          }
        }
        return new Complex(0, Long.parseLong(trimmedIm));
      }
      if (l.getFloati() != null) {
        return new Complex(0, Double.parseDouble(s.substring(0, s.length() - 1)));
      }
      // Hex and binary literals drop their two-character prefix before parsing.
      if (l.getInt() != null) return Long.parseLong(s);
      if (l.getHex() != null) return Long.parseLong(s.substring(2), 16);
      if (l.getOct() != null) {
        // Accepts both the legacy form 0755 and the prefixed form 0o755; both give octal 755.
        String trimmedZero = s.substring(1); // get rid of first "0"
        return !trimmedZero.startsWith("o") && !trimmedZero.startsWith("O") ? Long.parseLong(trimmedZero, 8)
                                                                            : Long.parseLong(trimmedZero.substring(1), 8);
      }
      if (l.getBin() != null) return Long.parseLong(s.substring(2), 2);
      return null;
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * With no anchor, the initializer is evaluated without any reassignment check. With an anchor,
   * the result is null if the variable might be changed before that reference.
   */
  @Nullable
  private Value<?> evaluateVarDefinition(@Nullable GoVarDefinition o, @Nullable GoReferenceExpression anchorExpression) {
    if (o == null) return null;
    addDeclarationOfDefinitionToDependencies(o);
    GoExpression expr = o.findExpression();
    return expr == null || anchorExpression != null && isVarCanBeReassigned(o, anchorExpression) ? null 
                                                                                                 : evaluate(expr);
  }

  /**
   * Records the declaration that holds the spec, so that editing any spec in the declaration
   * invalidates cached results.
   */
  private void addDeclarationOfDefinitionToDependencies(@NotNull GoNamedElement o) {
    if (o instanceof GoVarOrConstDefinition) {
      PsiElement spec = o.getParent();
      if (spec instanceof GoVarOrConstSpec) addDependencies(Collections.singleton(spec.getParent()));
    }
  }

  /**
   * Answers conservatively. It returns true when usages are too costly to search, or when the
   * reference sits in a different function literal from the definition, since a closure may run at
   * any time.
   */
  private static boolean isVarCanBeReassigned(@NotNull GoVarDefinition o, @NotNull GoReferenceExpression anchorExpression) {
    boolean cheapEnoughToSearch = GoInspectionUtil.isCheapEnoughToSearch(o);
    if (!cheapEnoughToSearch) return true; // can't search for usages, assume can be reassigned

    GoFunctionLit funcLiteralOfDeclaration = PsiTreeUtil.getParentOfType(o, GoFunctionLit.class);
    GoFunctionLit funcLiteralOfReference = PsiTreeUtil.getParentOfType(anchorExpression, GoFunctionLit.class);
    if (funcLiteralOfReference != funcLiteralOfDeclaration) {
      return true; // assume can be reassigned
    }

    List<PsiElement> usages = Arrays.stream(GoReferencesSearch.search(o).toArray(PsiReference.EMPTY_ARRAY))
      .map(PsiReference::getElement).filter(e -> e instanceof GoReferenceExpression).collect(Collectors.toList());

    PsiElement first = ContainerUtil.getFirstItem(usages);
    // When the anchor is the only usage, the variable can change only if the anchor itself is an
    // assignment target.
    if (usages.size() == 1 && first == anchorExpression) return isOnLeftHandOfAssignmentStatement(first);

    // Otherwise any assignment or address-taking inside the range counts; a null range means every
    // usage is checked.
    TextRange range = getRangeInWhichVarCanBeChanged(o, anchorExpression);
    return GoRefactoringUtil.hasAssignToVarInRange(usages, range) || hasTakeAddressOperationInRange(usages, range);
  }

  /**
   * A null range makes every usage count. Both &x and x.M() with a pointer-receiver method (which
   * takes x's address implicitly) count as taking the address. The method returns on the first
   * match.
   */
  public static boolean hasTakeAddressOperationInRange(@NotNull List<PsiElement> usages, @Nullable TextRange range) {
    for (PsiElement usage : usages) {
      if (range != null && !range.contains(usage.getTextRange())) continue;
      PsiElement adjustedUsage = GoPsiUtil.skipParens(usage);
      PsiElement parent = adjustedUsage.getParent();

      if (parent instanceof GoReferenceExpression && adjustedUsage == ((GoReferenceExpression)parent).getRawQualifier()) {
        if (isMethodCallOnPointer(parent)) return true;
      }
      else if (parent instanceof GoUnaryExpr && ((GoUnaryExpr)parent).getBitAnd() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Here parent is the selector x.M. After parentheses are skipped, its parent must be a call that
   * resolves to a method declared with a pointer receiver.
   */
  private static boolean isMethodCallOnPointer(@NotNull PsiElement parent) {
    PsiElement callExpression = GoPsiUtil.skipParens(parent).getParent();
    if (callExpression instanceof GoCallExpr) {
      GoSignatureOwner owner = GoPsiImplUtil.resolveCall((GoCallExpr)callExpression);
      return owner instanceof GoMethodDeclaration && ((GoMethodDeclaration)owner).getReceiverType() instanceof GoPointerType;
    }
    return false;
  }

  /**
   * Returns null for package-level variables, which leaves every usage in play.
   */
  @Nullable
  private static TextRange getRangeInWhichVarCanBeChanged(@NotNull GoVarDefinition definition, @NotNull GoReferenceExpression expression) {
    PsiElement declaration = PsiTreeUtil.getParentOfType(definition, GoVarDeclaration.class, GoFunctionLit.class);
    if (declaration instanceof GoVarDeclaration) {
      PsiElement parent = declaration.getParent();
      if (parent instanceof GoFile) return null; // variable is in global scope, assume can be reassigned 
    }
    
    // The range runs from the definition to the end of the anchor's substitution context, and may
    // be widened below.
    int start = definition.getTextRange().getStartOffset();
    int end = GoReferenceBase.getSubstitutionContextOrSelf(expression).getTextRange().getEndOffset();
    GoBlock block = PsiTreeUtil.getParentOfType(definition, GoBlock.class);
    if (block == null) {
      return TextRange.create(start, end);
    }

    // Elements are visited in source order and the scan stops at the first one starting at or
    // after end. Because end can grow, later elements can still fall inside the range. A for
    // statement extends end to the loop's end even if the loop encloses the definition, since its
    // body may run again after the reference. A label at or after the definition extends end to
    // its farthest reference. For example, in x := 1; for { use(x); x = 2 }, the later assignment
    // falls inside the range.
    List<PsiElement> elements = collectLabelDefinitionsAndForStatements(block);
    ContainerUtil.sort(elements, (o1, o2) -> Comparing.compare(o1.getTextRange().getStartOffset(), o2.getTextRange().getStartOffset()));
    for (PsiElement element : elements) {
      int offset = element.getTextRange().getStartOffset();
      if (end <= offset) break;
      if (element instanceof GoLabelDefinition) {
        if (offset < start) continue;
        for (PsiReference reference : GoReferencesSearch.search(element)) {
          end = Math.max(reference.getElement().getTextRange().getEndOffset(), end);
        }
      }
      else if (element instanceof GoForStatement) {
        end = Math.max(element.getTextRange().getEndOffset(), end);
      }
    }

    return TextRange.create(start, end);
  }

  /**
   * The recursive visitor also collects elements from nested blocks, in visit order; the caller
   * sorts them.
   */
  @NotNull
  private static List<PsiElement> collectLabelDefinitionsAndForStatements(@NotNull GoBlock block) {
    List<PsiElement> result = new SmartList<>();
    block.accept(new GoRecursiveVisitor() {
      @Override
      public void visitLabelDefinition(@NotNull GoLabelDefinition o) {
        result.add(o);
      }

      @Override
      public void visitForStatement(@NotNull GoForStatement o) {
        result.add(o);
      }
    });
    return result;
  }

  /**
   * Matches a reference that is one of the target expressions on the left of an assignment
   * statement.
   */
  private static boolean isOnLeftHandOfAssignmentStatement(@Nullable PsiElement usage) {
    return usage instanceof GoReferenceExpression
           && usage.getParent() instanceof GoLeftHandExprList
           && usage.getParent().getParent() instanceof GoAssignmentStatement;
  }

  private static final String MATH_MAX_INT_64_CONSTANT_NAME = "MaxInt64";
  private static final String MATH_MAX_UINT_64_CONSTANT_NAME = "MaxUint64";
  
  private static final String MATH_PACKAGE_NAME = "math";
  
  /**
   * Both the directory name and its first import path must equal math.
   */
  @Contract("null -> false")
  private static boolean isMathPackage(@Nullable PsiDirectory directory) {
    return directory != null
      && MATH_PACKAGE_NAME.equals(directory.getName())
      && MATH_PACKAGE_NAME.equals(GoPackageUtil.findFirstImportPath(directory, false));
  }

  /**
   * The context is made private before the write, so the shared INITIAL instance is never filled.
   */
  private void addDependencies(@NotNull Set<PsiElement> dependencies) {
    initContextIfNeeded();
    context.getDependencies().addAll(dependencies);
  }

  private void setIotaEvaluated() {
    initContextIfNeeded();
    context.setIotaEvaluated();
  }

  private void setHasUnresolvedReferences() {
    initContextIfNeeded();
    context.setHasUnresolvedReferences();
  }

  /**
   * The replacement context uses iota 0.
   */
  private void initContextIfNeeded() {
    if (context == GoEvaluatingContext.INITIAL) {
      context = new GoEvaluatingContext(0);
    }
  }

}
