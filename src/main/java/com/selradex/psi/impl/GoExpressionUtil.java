/*
 * Static helpers that answer structural questions about Go expression PSI trees. They decide
 * whether two expressions are equivalent, whether an expression is a compile-time constant or
 * addressable, whether a definition shadows another, whether an expression has side effects, and
 * whether a replacement needs parentheses. Equivalence goes through identical, which strips
 * parentheses and unary plus, dispatches on the PSI class and recurses through operands, indices
 * and qualifiers. Constant checking is an explicit-stack walk: processNonConstantExpressions pops
 * an expression, lets processNonConstantExpressionsNoRecursion either report it as non-constant or
 * return its sub-parts, and pushes those parts. Parenthesis decisions compare ranks from
 * getPrecedence; no mutable state is shared between calls.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoAddExpr;
import com.selradex.psi.GoAndExpr;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMulExpr;
import com.selradex.psi.GoOrExpr;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.Value;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoExpressionUtil {
  /**
   * Unary operators whose result is never treated as constant: address-of, dereference and channel
   * receive. Under any other unary operator the constant check descends into the operand.
   */
  private static final TokenSet UNARY_NOT_CONSTANT_OPERATORS = TokenSet.create(GoTypes.BIT_AND, GoTypes.MUL, GoTypes.ARROW);
  /**
   * Builtin names whose call counts as constant when every argument is constant;
   * isConstantFunctionCall also requires the callee to resolve to the builtin.
   */
  private static final Set<String> CONSTANT_ALLOWED_FUNCTIONS = ContainerUtil.immutableSet("complex", "real", "imag");
  
  /**
   * Same instance is identical and a single null side is not; otherwise both sides must share a
   * PSI class after unwrapping and are then compared per kind, with a plain text match as the last
   * resort.
   */
  public static boolean identical(@Nullable GoExpression left, @Nullable GoExpression right) {
    if (left == right) return true;
    if (left == null || right == null) return false;
    // Unwrapping lets (a), +a and a compare as the same expression.
    GoExpression l = unwrapParensAndUnaryPlus(left);
    GoExpression r = unwrapParensAndUnaryPlus(right);
    // A class mismatch, e.g. an add expression against a multiply expression, ends the comparison
    // early; it also guarantees the casts below are valid.
    if (l == null || r == null || !l.getClass().equals(r.getClass())) return false;
    // Operator token types must match before the operands are compared, possibly swapped; a*b
    // matches b*a, but a-b does not match b-a.
    if (l instanceof GoBinaryExpr) return identicalOperators(l, r) && equalBinaryExpressions((GoBinaryExpr)l, (GoBinaryExpr)r);
    if (l instanceof GoUnaryExpr) return identicalOperators(l, r) && identical(((GoUnaryExpr)l).getExpression(), ((GoUnaryExpr)r).getExpression());
    // References compare by resolved target rather than by text, so two same-named variables from
    // different scopes differ.
    if (l instanceof GoReferenceExpression) return identicalRefExpressions((GoReferenceExpression)l, (GoReferenceExpression)r);
    if (l instanceof GoIndexOrSliceExpr) {
      return identical(((GoIndexOrSliceExpr)l).getExpression(), ((GoIndexOrSliceExpr)r).getExpression())
             && identicalIndices(((GoIndexOrSliceExpr)l).getIndices(), ((GoIndexOrSliceExpr)r).getIndices());
    }
    // Literals compare their evaluated Value objects instead of their text; if the left value
    // cannot be computed the result is false.
    if (l instanceof GoLiteral || l instanceof GoStringLiteral) {
      Value<?> lValue = l.getValue();
      return lValue != null && lValue.equals(r.getValue());
    }
    // Calls are never identical, even with the same text.
    if (l instanceof GoCallExpr || l instanceof GoBuiltinCallExpr) return false;
    // Composite literals need textually matching bodies and identical types.
    if (l instanceof GoCompositeLit) {
      boolean valuesIdentical = identical(((GoCompositeLit)l).getLiteralValue(), ((GoCompositeLit)r).getLiteralValue());
      return valuesIdentical && GoTypeUtil.identical(l.getGoType(null), r.getGoType(null), true, l);
    }
    if (l instanceof GoTypeAssertionExpr) {
      GoTypeAssertionExpr leftTypeAssertionExpr = (GoTypeAssertionExpr)l;
      GoTypeAssertionExpr rightTypeAssertionExpr = (GoTypeAssertionExpr)r;
      return identical(leftTypeAssertionExpr.getExpression(), rightTypeAssertionExpr.getExpression())
             && GoTypeUtil.identical(leftTypeAssertionExpr.getType(), rightTypeAssertionExpr.getType(), true, l);
    }
    // Any remaining kind falls back to exact text comparison.
    String text = l.getText();
    return text != null && r.textMatches(text);
  }

  /**
   * Both null counts as identical, one null does not. An unresolved left reference is never
   * identical to anything, and the qualifiers must match as well.
   */
  private static boolean identicalRefExpressions(@Nullable GoReferenceExpression l, @Nullable GoReferenceExpression r) {
    if (l == null || r == null) return l == r;
    PsiElement resolve = l.resolve();
    return resolve != null && resolve.isEquivalentTo(r.resolve()) && identicalQualifiers(l.getQualifier(), r.getQualifier());
  }

  private static boolean identicalQualifiers(@Nullable GoQualifier left, @Nullable GoQualifier right) {
    // Only qualifiers that are both expressions are compared recursively; any other qualifier kind
    // gives false.
    if (left == null || right == null) return left == right;
    if (left instanceof GoExpression && right instanceof GoExpression) return identical((GoExpression)left, (GoExpression)right);
    return false;
  }

  /**
   * Each of the three index or slice slots must match; two absent slots match because identical
   * returns true for null == null.
   */
  private static boolean identicalIndices(@NotNull Trinity<GoExpression, GoExpression, GoExpression> l,
                                          @NotNull Trinity<GoExpression, GoExpression, GoExpression> r) {
    return identical(l.first, r.first) && identical(l.second, r.second) && identical(l.third, r.third);
  }

  /**
   * Both literal bodies must be present and have exactly the same text.
   */
  private static boolean identical(@Nullable GoLiteralValue l, @Nullable GoLiteralValue r) {
    if (l == null || r == null) return false;
    return l.textMatches(r);
  }

  /**
   * Only binary-with-binary or unary-with-unary pairs are compared; mixed pairs give false.
   */
  public static boolean identicalOperators(@Nullable GoExpression l, @Nullable GoExpression r) {
    if (l instanceof GoBinaryExpr && r instanceof GoBinaryExpr) {
      return identicalOperators(((GoBinaryExpr)l).getOperator(), ((GoBinaryExpr)r).getOperator());
    }
    if (l instanceof GoUnaryExpr && r instanceof GoUnaryExpr) {
      return identicalOperators(((GoUnaryExpr)l).getOperator(), ((GoUnaryExpr)r).getOperator());
    }
    return false;
  }

  /**
   * Compares the element types of the two operator AST nodes; the left node must be a leaf token.
   */
  private static boolean identicalOperators(@Nullable PsiElement leftOperator, @Nullable PsiElement rightOperator) {
    if (leftOperator == null || rightOperator == null) return false;
    ASTNode lNode = leftOperator.getNode();
    ASTNode rNode = rightOperator.getNode();
    return lNode instanceof LeafElement && lNode.getElementType().equals(rNode.getElementType());
  }

  /**
   * True when swapping the operands would change the meaning, so equalBinaryExpressions must not
   * try the crossed match.
   */
  private static boolean isOrderImportant(@NotNull GoBinaryExpr o) {
    if (o instanceof GoMulExpr) {
      GoMulExpr m = (GoMulExpr)o;
      // Remainder, quotient and shifts are order-sensitive; the other multiplicative operators are
      // treated as commutative.
      return m.getRemainder() != null || m.getQuotient() != null || m.getShiftLeft() != null || m.getShiftRight() != null;
    }
    else if (o instanceof GoConditionalExpr) {
      GoConditionalExpr c = (GoConditionalExpr)o;
      // Among comparisons only == and != are symmetric; a < b is not b < a.
      return c.getEq() == null && c.getNotEq() == null;
    }
    else if (o instanceof GoAddExpr) {
      // a-b differs from b-a.
      if (((GoAddExpr)o).getMinus() != null) return true;
      // string concatenation is not commutative
      for (GoExpression expression : o.getExpressionList()) {
        // One string-typed operand is enough: "a"+s differs from s+"a".
        if (GoTypeUtil.isString(expression.getGoType(null), expression)) return true;
      }
    }
    return false;
  }

  private static boolean equalBinaryExpressions(@NotNull GoBinaryExpr left, @NotNull GoBinaryExpr right) {
    GoExpression l1 = left.getLeft();
    GoExpression l2 = left.getRight();
    GoExpression r1 = right.getLeft();
    GoExpression r2 = right.getRight();
    // && binds tighter than ||: either a straight match, or a crossed match when order is
    // unimportant.
    return identical(l1, r1) && identical(l2, r2) || !isOrderImportant(left) && identical(l1, r2) && identical(l2, r1);
  }

  @Nullable
  private static GoExpression unwrapParensAndUnaryPlus(@Nullable GoExpression o) {
    o = GoPsiImplUtil.unwrapParentheses(o);
    if (o instanceof GoUnaryExpr && ((GoUnaryExpr)o).getPlus() != null) {
      return unwrapParensAndUnaryPlus(((GoUnaryExpr)o).getExpression());
    }
    return o;
  }

  public static boolean isBoolExpression(@Nullable PsiElement element) {
    // Only && and || expressions are recognized; comparisons do not count.
    return element instanceof GoAndExpr || element instanceof GoOrExpr;
  }

  @Nullable
  public static Boolean getBoolConst(@Nullable PsiElement o) {
    if (!(o instanceof GoReferenceExpression)) return null;
    if (((GoReferenceExpression)o).getQualifier() != null) return null;
    boolean isTrue = o.textMatches("true");
    boolean iFalse = o.textMatches("false");
    if ((isTrue || iFalse) && GoPsiImplUtil.builtin(((GoReferenceExpression)o).resolve())) {
      return isTrue ? Boolean.TRUE : Boolean.FALSE;
    }
    return null;
  }

  public static boolean isBooleanLiteral(@Nullable PsiElement o) {
    return getBoolConst(o) != null;
  }

  public static boolean isNil(@Nullable PsiElement o) {
    // Accepts both the builtin nil definition itself and a reference resolving to it; a user
    // variable named nil is not nil.
    if (o instanceof GoVarDefinition) {
      return "nil".equals(((GoVarDefinition)o).getName()) && GoPsiImplUtil.builtin(o);
    }
    return o instanceof GoReferenceExpression && o.textMatches("nil") && GoPsiImplUtil.builtin(((GoReferenceExpression)o).resolve());
  }

  /**
   * Processes non-constant parts of the {@link GoExpression}.
   *
   * @see #processNonConstantExpressionsNoRecursion(GoExpression, Processor)
   */
  public static boolean processNonConstantExpressions(@Nullable GoExpression expression, @NotNull Processor<? super GoExpression> processor) {
    // A null expression has nothing to report and counts as completed.
    if (expression == null) {
      return true;
    }
    // This method simulates recursion using #processNonConstantExpressionsNoRecursion.
    // Otherwise, computing the constant property for a particularly complex expression tree could easily lead to StackOverflow.
    Deque<GoExpression> stack = new ArrayDeque<>();
    stack.push(expression);
    while (!stack.isEmpty()) {
      // Returns false only when the processor asked to stop; otherwise every queued part is
      // examined.
      expression = stack.pop();
      List<GoExpression> children = processNonConstantExpressionsNoRecursion(expression, processor);
      if (children == null) {
        return false;
      }
      // Children are pushed in list order, so the last child is popped first and parts are not
      // visited left to right.
      children.forEach(it -> stack.push(it));
    }
    return true;
  }

  /**
   * Processes non-constant parts of the {@link GoExpression}.
   *
   * <ul>
   *   <li>If <code>expression</code> itself is non-constant, then call <code>processor.process(expression)</code>
   *     and signal termination.</li>
   *   <li>Otherwise, extract the next level of parts of <code>expression</code>
   *     that could be non-constant and should be further investigated.</li>
   * </ul>
   *
   * @param expression the expression to process.
   * @param processor the processor to call on non-constant parts of the expression.
   * @return the list of parts of the expression that need to be further investigated for non-constant expressions, or
   * <code>null</code> if a non-constant expression was found and the <code>processor</code> asked to terminate.
   */
  @Nullable
  private static List<GoExpression> processNonConstantExpressionsNoRecursion(@Nullable GoExpression expression,
                                                                             @NotNull Processor<? super GoExpression> processor) {
    // A missing part, such as an absent operand, contributes nothing.
    if (expression == null) return Collections.emptyList();
    GoType type = expression.getGoType(null);
    // Expressions of C type are skipped entirely and never reported.
    if (GoTypeUtil.isCType(type, expression)) return Collections.emptyList();

    // The type check comes first: a non-constant type is reported without looking at the
    // structure.
    if (!GoTypeUtil.isConstantType(type, expression)) {
      return processor.process(expression) ? Collections.emptyList() : null;
    }
    // A call of constant type is a leaf if isConstantFunctionCall accepts it and is reported
    // otherwise.
    if (expression instanceof GoCallExpr) {
      if (isConstantFunctionCall((GoCallExpr)expression)) return Collections.emptyList();
      return processor.process(expression) ? Collections.emptyList() : null;
    }
    else if (expression instanceof GoBinaryExpr) {
      // Both operands of a binary expression are queued for inspection.
      return ((GoBinaryExpr)expression).getExpressionList();
    } else if (expression instanceof GoLiteral || expression instanceof GoStringLiteral) {
      return Collections.emptyList();
    } else if (expression instanceof GoParenthesesExpr) {
      return ContainerUtil.createMaybeSingletonList(((GoParenthesesExpr)expression).getExpression());
    } else if (expression instanceof GoUnaryExpr) {
      PsiElement operator = ((GoUnaryExpr)expression).getOperator();
      // A missing operator is treated as non-constant, so the expression is reported rather than
      // descended into.
      boolean constantOperation = operator != null && !UNARY_NOT_CONSTANT_OPERATORS.contains(operator.getNode().getElementType());
      return constantOperation ? ContainerUtil.createMaybeSingletonList(((GoUnaryExpr)expression).getExpression())
                               : processor.process(expression) ? Collections.emptyList() : null;
    } else if (expression instanceof GoReferenceExpression) {
      PsiElement resolve = ((GoReferenceExpression)expression).resolve();
      // Unresolved references and references to constants are leaves that report nothing;
      // variables, functions and other targets are reported.
      if (resolve == null || resolve instanceof GoConstDefinition) return Collections.emptyList();
      return processor.process(expression) ? Collections.emptyList() : null;
    }
    else {
      // Any other kind, such as index, slice or composite literal, is reported as non-constant.
      return processor.process(expression) ? Collections.emptyList() : null;
    }
  }

  private static boolean isConstantFunctionCall(@NotNull GoCallExpr callExpr) {
    // Three cases make a call constant: complex/real/imag or a conversion with constant arguments,
    // a qualifying len or cap, or what isUnsafeFunctionCall accepts.
    GoExpression expression = GoPsiImplUtil.unwrapParentheses(callExpr.getExpression());
    if (!(expression instanceof GoReferenceExpression)) return false;

    String text = expression.getText();
    // Builtin complex/real/imag, or a callee whose type is a type spec, is constant exactly when
    // all arguments are constant, e.g. float64(3) but not float64(x) with a variable x.
    if (CONSTANT_ALLOWED_FUNCTIONS.contains(text) && GoPsiImplUtil.builtin(((GoReferenceExpression)expression).resolve()) ||
        expression.getGoType(null) instanceof GoSpecType) {
      for (GoExpression argument : callExpr.getArgumentList().getExpressionList()) {
        // Lets a long argument scan stop when the running operation is cancelled.
        ProgressIndicatorProvider.checkCanceled();
        if (!argument.isConstant()) return false;
      }
      return true;
    }
    if (("len".equals(text) || "cap".equals(text)) && GoPsiImplUtil.builtin(((GoReferenceExpression)expression).resolve())) {
      List<GoExpression> arguments = callExpr.getArgumentList().getExpressionList();
      // Only a single-argument len or cap can be constant; any other argument count falls through
      // to the unsafe check.
      if (arguments.size() == 1) {
        GoExpression argument = ContainerUtil.getFirstItem(arguments);
        if (argument != null) {
          // The expression len(s) is constant if the type of s is a string constant or an array
          // or pointer to an array and the expression s does not contain channel receives or (non-constant) function calls;
          // in this case s is not evaluated. Otherwise, invocations of len and cap are not constant
          // and s is evaluated at run time.
          if (argument.isConstant()) {
            return true;
          }
          // A non-constant argument still yields a constant when it is an array or pointer to
          // array whose expression has no receives or non-constant calls.
          GoType type = argument.getGoType(null);
          boolean isArrayOrArrayPointerType = GoTypeUtil.isArray(type, argument) ||
                                              type instanceof GoPointerType && GoTypeUtil.isArray(((GoPointerType)type).getType(), argument);
          return isArrayOrArrayPointerType && isConstantLenOrCapArgument(argument);
        }
      }
    }
    // Remaining calls are constant only when GoStdlibUtil recognizes them as unsafe-package calls.
    return GoStdlibUtil.isUnsafeFunctionCall(callExpr);
  }

  private static boolean isConstantLenOrCapArgument(@NotNull GoExpression expr) {
    // Walks every element under expr; a call that is neither a conversion nor constant, or any <-
    // receive, makes the argument non-constant, e.g. len(arrs[f()]) with a plain function f.
    return !GoPsiTreeUtil.goTraverser().withRoot(expr)
      .filter(element ->
                element instanceof GoCallExpr && !GoPsiUtil.isConversionExpression((GoExpression)element) &&
                !isConstantFunctionCall((GoCallExpr)element)
                ||
                element instanceof GoUnaryExpr && ((GoUnaryExpr)element).getArrow() != null
      )
      .iterator().hasNext();
  }

  @Contract("null -> false")
  public static boolean isConstant(@Nullable GoExpression o) {
    // The processor returns false on the first report, ending the walk, so the result is true only
    // if nothing non-constant was found.
    return o != null && processNonConstantExpressions(o, it -> false);
  }

  public static boolean isPointer(@Nullable GoExpression o) {
    return o != null && o.getGoType(null) instanceof GoPointerType;
  }

  public static boolean canTakeAddressOf(@NotNull GoExpression expression) {
    // Composite literals are accepted so &T{...} is allowed even though they are not addressable.
    return isAddressable(expression) || expression instanceof GoCompositeLit;
  }

  public static boolean isAddressable(@NotNull GoExpression expr) {
    // Parentheses are stripped first so (x) behaves like x.
    expr = GoPsiImplUtil.unwrapParentheses(expr);
    // nil is never addressable
    if (isNil(expr)) return false;
    
    if (expr instanceof GoReferenceExpression) {
      GoReferenceExpression ref = (GoReferenceExpression)expr;
      GoQualifier qualifier = ref.getQualifier();
      // Unqualified or package-qualified names are addressable when they denote variables,
      // parameters, receivers, fields or C references; an unresolved name is given the benefit of
      // the doubt.
      if (qualifier == null || isPackageReference(qualifier)) {
        PsiElement resolve = ref.resolve();
        return resolve == null
               || resolve instanceof GoVarDefinition
               || resolve instanceof GoParamDefinition
               || resolve instanceof GoReceiver
               || GoPsiImplUtil.isFieldDefinition(resolve)
               || isCReference(ref, resolve);
      } else if (qualifier instanceof GoExpression) {
        GoExpression target = (GoExpression)qualifier;
        if (!isAddressable(target) && !isAddressableSelectorTarget(target)) return false;

        PsiElement resolve = ref.resolve();
        return resolve == null || GoPsiImplUtil.isFieldDefinition(resolve) || isCReference(ref, resolve);
      } else {
        // Any other qualifier kind is treated as addressable.
        return true;
      }
    }
    else if (expr instanceof GoUnaryExpr) {
      // Among unary expressions only a dereference *p is addressable.
      return ((GoUnaryExpr)expr).getMul() != null;
    }
    else if (expr instanceof GoIndexOrSliceExpr && ((GoIndexOrSliceExpr)expr).isIndexExpression()) {
      GoExpression indexedExpr = ((GoIndexOrSliceExpr)expr).getExpression();
      GoType type = indexedExpr != null ? indexedExpr.getGoUnderlyingType(null)
                                        : null;
      // Unknown, pointer and C underlying types count as addressable for indexing.
      if (type == null || type instanceof GoPointerType || type instanceof GoCType) {
        return true;
      }
      GoArrayOrSliceType arrOrSliceType = ObjectUtils.tryCast(type, GoArrayOrSliceType.class);
      // Slice elements are always addressable, array elements only when the array itself is; maps,
      // strings and other types are not. E.g. arr[0] with arr a variable is addressable, f()[0]
      // with f returning an array is not.
      return arrOrSliceType != null && (!arrOrSliceType.isArray() || GoExpressionUtil.isAddressable(indexedExpr));
    }
    return false;
  }

  private static boolean isPackageReference(@NotNull GoQualifier qualifier) {
    // A qualifier is a package reference when it resolves to an import spec or a Go package.
    GoReferenceExpression ref = ObjectUtils.tryCast(qualifier, GoReferenceExpression.class);
    PsiElement resolve = ref != null ? ref.resolve() : null;
    return resolve instanceof GoImportSpec || GoPackageUtil.isGoPackage(resolve);
  }

  private static boolean isAddressableSelectorTarget(@NotNull GoExpression selectorTarget) {
    // The target type is computed in a resolve context built on the target itself; an unknown type
    // is accepted.
    ResolveState resolveState = GoPsiImplUtil.createContextOnElement(selectorTarget);
    GoType targetExprType = selectorTarget.getGoType(resolveState);
    GoType underlyingType = targetExprType != null ? targetExprType.getUnderlyingType(resolveState) : null;
    return underlyingType == null || underlyingType instanceof GoPointerType;
  }

  private static boolean isCReference(@NotNull GoReferenceExpression ref, @NotNull PsiElement refResolve) {
    // Applies only when resolve returned the reference itself; then an unknown or C type makes it
    // addressable.
    if (ref != refResolve) return false;
    GoType type = ref.getGoType(null);
    return type == null || GoTypeUtil.isCType(type, ref);
  }

  public static boolean shadowsOtherVarOrConst(@NotNull GoVarOrConstDefinition def, boolean strict) {
    // In strict mode an UNSURE answer counts as not shadowing, otherwise it counts as shadowing.
    Pair<PsiElement, ThreeState> result = checkIfShadowsOtherVar(def);
    return result.second == ThreeState.YES ||
           !strict && result.second == ThreeState.UNSURE;
  }

  @Nullable
  public static PsiElement getShadowedElement(@NotNull GoVarOrConstDefinition def) {
    return checkIfShadowsOtherVar(def).first;
  }

  @NotNull
  private static Pair<PsiElement, ThreeState> checkIfShadowsOtherVar(@NotNull GoVarOrConstDefinition def) {
    // Non-resolvable definitions and definitions without a name are UNSURE; top-level and blank
    // definitions never shadow.
    if (!(def instanceof GoResolvable)) return Pair.pair(null, ThreeState.UNSURE);

    if (GoPsiUtil.isTopLevelDeclaration(def)) return Pair.pair(null, ThreeState.NO);
    String name = def.getName();
    if (name == null) return Pair.pair(null, ThreeState.UNSURE);
    if ("_".equals(name)) return Pair.pair(null, ThreeState.NO);

    // The definition's name is resolved as if it were a reference; any target other than an import
    // spec or package is taken as the shadowed element.
    PsiElement resolve = GoReference.create((GoResolvable)def).resolve();
    boolean shadowsOtherVar = resolve != null && !GoPsiUtil.isImportSpecOrPackage(resolve);
    return Pair.pair(shadowsOtherVar ? resolve : null, ThreeState.fromBoolean(shadowsOtherVar));
  }
  
  public static boolean hasSideEffects(@NotNull GoExpression expression) {
    // The Ref stays unset when nothing is found, hence the isNull check in the return.
    Ref<Boolean> hasSideEffects = Ref.create();
    expression.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Any call, including conversions and builtins, or any channel receive counts as a side
        // effect, and the walk stops at the first one.
        if ((element instanceof GoCallExpr) || (element instanceof GoUnaryExpr && ((GoUnaryExpr)element).getArrow() != null)) {
          hasSideEffects.set(Boolean.TRUE);
          stopWalking();
        }
        else {
          super.visitElement(element);
        }
      }
    });
    return !hasSideEffects.isNull() && hasSideEffects.get();
  }

  public static boolean hasSecondBoolValueWhichCanBeOmitted(@Nullable GoExpression expr) {
    // Map index, type assertion and receive are the forms that may yield an extra ok result in Go.
    expr = GoPsiImplUtil.unwrapParentheses(expr);
    return GoPsiImplUtil.isMapIndexExpr(expr) ||
           expr instanceof GoTypeAssertionExpr ||
           expr instanceof GoUnaryExpr && ((GoUnaryExpr)expr).getArrow() != null;
  }

  public static boolean isBlankGoReferenceExpression(@Nullable GoExpression o) {
    // True only for the blank identifier written as a plain reference.
    return o instanceof GoReferenceExpression && o.textMatches("_");
  }

  /**
   * host is the element being replaced and its parent the surrounding expression. A composite
   * literal in an if, for or switch header always needs parentheses; otherwise the looser of two
   * different precedences gets them. Example: replacing b in a+b with c-d gives a+(c-d), with c+d
   * gives a+c+d.
   */
  public static boolean needParentheses(@NotNull PsiElement host, @NotNull GoExpression expression) {
    PsiElement hostExpression = host.getParent();
    if (expression instanceof GoCompositeLit && isConditionOfIfForSwitchStatements(host)) {
      return true;
    }
    int hostPrecedence = getPrecedence(hostExpression);
    int expressionPrecedence = getPrecedence(expression);
    // A host parent outside the ranked kinds has rank -1 and never forces parentheses.
    if (hostPrecedence != expressionPrecedence) {
      return hostPrecedence > expressionPrecedence;
    }
    if (hostExpression instanceof GoBinaryExpr && expression instanceof GoBinaryExpr) {
      // At equal precedence the left operand never needs parentheses, since the binary operators
      // here associate to the left.
      if (((GoBinaryExpr)hostExpression).getLeft() == host) {
        return false;
      }
      IElementType hostOperation = PsiUtilCore.getElementType(((GoBinaryExpr)hostExpression).getOperator());
      IElementType expressionOperation = PsiUtilCore.getElementType(((GoBinaryExpr)expression).getOperator());
      // On the right, parentheses are skipped only for the same operator when it is + or *.
      return hostOperation != null && expressionOperation != null &&
             (hostOperation != expressionOperation || (hostOperation != GoTypes.PLUS && hostOperation != GoTypes.MUL));
    }
    return false;
  }

  private static boolean isConditionOfIfForSwitchStatements(@NotNull PsiElement element) {
    return getParentIfForSwitchStatement(element) != null;
  }

  @Nullable
  public static GoStatement getParentIfForSwitchStatement(@NotNull PsiElement element) {
    GoIfStatement ifStatement = GoPsiUtil.getParentIfStatement(element);
    if (ifStatement != null) return ifStatement;
    GoForClause forClause = PsiTreeUtil.getParentOfType(element, GoForClause.class, true);
    if (forClause != null) {
      return ObjectUtils.tryCast(forClause.getParent(), GoForStatement.class);
    }
    GoForStatement forStatement = PsiTreeUtil.getParentOfType(element, GoForStatement.class, true, GoStatementsHolder.class);
    if (forStatement != null) return forStatement;
    GoStatement parent = PsiTreeUtil.getParentOfType(element, GoStatement.class);
    if (parent instanceof GoExprSwitchStatement) return parent;
    PsiElement grandParent = parent != null ? parent.getParent() : null;
    return grandParent instanceof GoExprSwitchStatement ? (GoExprSwitchStatement)grandParent : null;
  }

  private static int getPrecedence(@Nullable PsiElement element) {
    // Higher numbers bind tighter; parentheses rank highest and unranked elements get -1.
    if (element instanceof GoOrExpr) return 0;
    if (element instanceof GoAndExpr) return 1;
    if (element instanceof GoConditionalExpr) return 2;
    if (element instanceof GoAddExpr) return 3;
    if (element instanceof GoMulExpr) return 4;
    if (element instanceof GoUnaryExpr) return 5;
    if (element instanceof GoConversionExpr) return 6;
    if (element instanceof GoLiteral
        || element instanceof GoCompositeLit
        || element instanceof GoReferenceExpression
        || element instanceof GoBuiltinCallExpr
        || element instanceof GoCallExpr
        || element instanceof GoTypeAssertionExpr
        || element instanceof GoIndexOrSliceExpr
        || element instanceof GoFunctionLit) return 7;
    if (element instanceof GoParenthesesExpr) return 8;
    return -1;
  }

  @Nullable
  @Contract("null -> null")
  public static IElementType getOperatorType(@Nullable GoBinaryExpr binaryExpr) {
    // Returns the operator token type, or null when there is no expression or no operator.
    if (binaryExpr == null) return null;
    PsiElement operator = binaryExpr.getOperator();
    return operator != null ? operator.getNode().getElementType() : null;
  }
}
