/*
 * Static helpers that read, and in one case edit, a Go PSI tree. They cover feeding the named
 * definitions of a statement to a processor, recognising file-level directive and build-tag
 * comments, finding the loop or switch a break or continue belongs to, and telling conversions and
 * generic instantiations apart from ordinary calls. They also follow type alias chains and split
 * example functions into code and expected output. The class holds no state; alias and example
 * results are memoised through CachedValuesManager and dropped when the package or declaration
 * changes. The conversion helpers chain: getCallReference finds the called reference,
 * getTypeFromCallLikeConversion resolves it to a type, and getTypeIfConversion adds type arguments
 * and pointer layers.
 */
package com.selradex.psi.impl;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoBuiltinArgumentList;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCallLikeExpr;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPsiTreeChangeProcessor;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoSwitchStatement;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeParameter;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.sdk.GoTargetSdkVersionProvider;
import com.selradex.util.GoUtil;
import com.selradex.util.Value;
import com.intellij.lang.ASTNode;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Convertor;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Final holder for static helpers with no fields, so each result depends only on the arguments,
 * the PSI tree and the cached values it reads.
 */
public final class GoPsiUtil {
  /**
   * Returns false as soon as the processor returns false and true otherwise; a null statement
   * counts as nothing to visit. It checks the const, var and type declarations of the statement,
   * then the short variable declaration of a simple statement, and unwraps labeled statements by
   * recursion.
   */
  public static boolean processDefinitions(@Nullable GoStatement statement, @NotNull Processor<? super GoNamedElement> processor) {
    if (statement == null) return true;
    // Lets a long walk over many statements stop when the running IDE operation is cancelled;
    // ProgressManager throws ProcessCanceledException in that case.
    ProgressManager.checkCanceled();

    // non-primary definitions are skipped without stopping the walk
    Processor<GoNamedElement> wrapper = element -> !GoInspectionUtil.isPrimaryDefinition(element) || processor.process(element);

    // The order is const, var, then type, and a false from any group skips the rest, so a
    // processor that stops at its first match sees constants before variables.
    if (!processDefinitions(statement.getConstDeclaration(), wrapper)) return false;
    if (!processDefinitions(statement.getVarDeclaration(), wrapper)) return false;
    if (!processDefinitions(statement.getTypeDeclaration(), wrapper)) return false;

    // A short variable declaration such as x := f() is only reachable through a simple statement,
    // so other statement kinds end after the three declaration groups.
    if (statement instanceof GoSimpleStatement) {
      return processDefinitions(((GoSimpleStatement)statement).getShortVarDeclaration(), wrapper);
    }
    // The inner statement of a label is processed with the already wrapped processor, so nested
    // labels like a: b: x := 1 still reach the definition of x through the same primary-definition
    // filter.
    if (statement instanceof GoLabeledStatement) {
      return processDefinitions(((GoLabeledStatement)statement).getStatement(), wrapper);
    }
    return true;
  }

  /**
   * Visits every spec of a var or const declaration in source order and stops at the first spec
   * whose processing returns false.
   */
  public static boolean processDefinitions(@Nullable GoVarOrConstDeclaration<?> declaration, @NotNull Processor<GoNamedElement> processor) {
    if (declaration == null) return true;
    for (GoVarOrConstSpec<?> spec : declaration.getSpecList()) {
      if (!processDefinitions(spec, processor)) return false;
    }
    return true;
  }

  /**
   * Each type spec is handed to the processor directly as a named element; ContainerUtil.and stops
   * at the first false.
   */
  private static boolean processDefinitions(@Nullable GoTypeDeclaration typeDeclaration,
                                            @NotNull Processor<GoNamedElement> processor) {
    if (typeDeclaration != null) {
      if (!ContainerUtil.and(typeDeclaration.getTypeSpecList(), processor::process)) return false;
    }
    return true;
  }

  /**
   * Feeds every definition of one spec in order, so var a, b = 1, 2 gives a, then b; a null spec
   * is treated as empty.
   */
  private static boolean processDefinitions(@Nullable GoVarOrConstSpec<?> spec, @NotNull Processor<GoNamedElement> processor) {
    if (spec == null) return true;
    if (!ContainerUtil.and(spec.getDefinitionList(), processor::process)) return false;
    return true;
  }

  /**
   * True only when the callee, with parentheses removed, is a plain reference whose identifier
   * text is one of the names and which resolves to a builtin. A local function named len that
   * shadows the builtin therefore fails the resolve check.
   */
  public static boolean isBuiltinFunctionCall(@NotNull GoCallExpr callExpr, @NotNull String @NotNull ... names) {
    GoExpression unwrapped = callExpr.getExpression().unwrapParentheses();
    GoReferenceExpression referenceExpr = ObjectUtils.tryCast(unwrapped, GoReferenceExpression.class);
    String text = referenceExpr != null ? referenceExpr.getIdentifier().getText() : null;
    // The name check comes first, so resolve runs only for callees whose text already matches one
    // of the names.
    return text != null
           && ContainerUtil.exists(names, text::equals)
           && GoPsiImplUtil.builtin(referenceExpr.resolve());
  }

  /**
   * The text must start with the flag and then either end or continue with whitespace. With flag
   * go:build, the text "go:build linux" and the bare "go:build" match, while "go:buildx" does not.
   * The caller must already have removed the leading //.
   */
  public static boolean isFlaggedComment(@NotNull String commentText, @NotNull String flag) {
    int flagLength = flag.length();
    return commentText.startsWith(flag) &&
           (commentText.length() <= flagLength || StringUtil.isWhiteSpace(commentText.charAt(flagLength)));
  }

  /**
   * Counts only comments whose direct parent is the file, so comments inside declarations are
   * ignored. Whitespace after // is not trimmed, so //go:build matches and // go:build does not.
   */
  public static boolean isFlaggedComment(@Nullable PsiElement o, @NotNull String flag) {
    return o instanceof PsiComment && o.getParent() instanceof GoFile && isFlaggedComment(StringUtil.trimStart(o.getText(), "//"), flag);
  }

  /**
   * Has no parent check, and whitespace after // is trimmed, so both // +build linux and //+build
   * linux are recognised.
   */
  public static boolean isBuildTagComment(@Nullable PsiElement o) {
    return o instanceof PsiComment && isBuildTagComment(StringUtil.trimStart(o.getText(), "//"));
  }

  /**
   * The +build flag must be followed by whitespace or end the text, so +buildx is rejected by
   * isFlaggedComment.
   */
  public static boolean isBuildTagComment(@NotNull String commentText) {
    return isFlaggedComment(StringUtil.trimLeading(commentText), "+build");
  }

  /**
   * Has no parent check and no whitespace trimming; the directive must follow // directly.
   */
  public static boolean isGoBuildDirective(@NotNull PsiElement o) {
    return o instanceof PsiComment && isGoBuildDirective(StringUtil.trimStart(o.getText(), "//"));
  }

  public static boolean isGoBuildDirective(@NotNull String commentText) {
    return isFlaggedComment(commentText, "go:build");
  }

  /**
   * Finds the nearest enclosing for statement, but the search also stops at a function literal. A
   * continue inside a closure inside a loop therefore yields null, because that loop belongs to
   * the outer function.
   */
  @Nullable
  public static GoCompositeElement getContinueStatementOwner(@NotNull PsiElement o) {
    return ObjectUtils.tryCast(PsiTreeUtil.getParentOfType(o, GoForStatement.class, GoFunctionLit.class), GoForStatement.class);
  }

  /**
   * Finds the nearest switch, for or select statement; hitting a function literal first means the
   * break has no owner in this function, so null is returned.
   */
  @Nullable
  public static PsiElement getBreakStatementOwner(@NotNull PsiElement o) {
    GoCompositeElement owner =
      PsiTreeUtil.getParentOfType(o, GoSwitchStatement.class, GoForStatement.class, GoSelectStatement.class, GoFunctionLit.class);
    return owner instanceof GoFunctionLit ? null : owner;
  }

  /**
   * True for comments, whitespace and elements with an empty text range; a null element or a
   * node-less element gives false.
   */
  public static boolean isWhiteSpaceOrCommentOrEmpty(@Nullable PsiElement e) {
    return isWhiteSpaceOrCommentOrEmptyNode(e != null ? e.getNode() : null);
  }

  private static boolean isWhiteSpaceOrCommentOrEmptyNode(@Nullable ASTNode node) {
    if (node == null) {
      return false;
    }
    IElementType type = node.getElementType();
    // Comments are matched through the parser definition's comment token set, and any zero-length
    // node counts as empty whatever its type.
    return GoParserDefinition.Lazy.COMMENTS.contains(type) || TokenType.WHITE_SPACE == type ||
           node.getTextRange().isEmpty();
  }

  /**
   * Builds a function that renders an element as the text of its leaves, whitespace included, with
   * comments dropped and every literal value or block shown as {}. For example, func f() { return
   * 1 } renders as func f() {}.
   */
  @NotNull
  public static Function<PsiElement, String> getTextAndSkipLiterals() {
    return e -> {
      // A fresh buffer is created on each call of the returned function, so one function object
      // can be applied to many elements.
      StringBuffer b = new StringBuffer();
      e.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement o) {
          // super.visitElement is not called here, so nothing inside the literal or block reaches
          // the buffer.
          if (o instanceof GoLiteralValue || o instanceof GoBlock) {
            b.append("{}");
          }
          else if (o instanceof PsiComment) {
            //skip
          }
          else {
            // Only leaves add text; composite elements contribute through their leaves when
            // super.visitElement descends into their children.
            if (o instanceof LeafElement) {
              b.append(o.getText());
            }
            super.visitElement(o);
          }
        }
      });
      return b.toString();
    };
  }

  /**
   * Compares by identity, so only the whole condition of the if qualifies; a sub-expression such
   * as a in a && b gives false.
   */
  @Contract("null -> false")
  public static boolean isIfCondition(@Nullable GoExpression e) {
    GoIfStatement ifStatement = e != null ? getParentIfStatement(e) : null;
    return ifStatement != null && ifStatement.getCondition() == e;
  }

  /**
   * Takes the nearest enclosing statement and returns it if it is an if. Otherwise it returns that
   * statement's parent when the parent is an if, which covers an init statement such as x := f()
   * in if x := f(); x > 0. Deeper nesting gives null.
   */
  @Nullable
  public static GoIfStatement getParentIfStatement(@NotNull PsiElement expr) {
    PsiElement parent = PsiTreeUtil.getParentOfType(expr, GoStatement.class);
    if (parent == null) return null;

    return parent instanceof GoIfStatement
           ? (GoIfStatement)parent
           : ObjectUtils.tryCast(parent.getParent(), GoIfStatement.class);
  }

  /**
   * True when the statement sits directly in an if, a for clause or an expression switch that also
   * has its own expression, meaning the statement is the init part. In if err := f(); err != nil
   * the parent is the if and its expression is present, so the result is true. A type switch
   * parent is always accepted.
   */
  public static boolean isSimpleStatementFromIfForSwitch(@NotNull GoSimpleStatement statement) {
    PsiElement parent = statement.getParent();
    if (parent instanceof GoIfStatement) {
      return ((GoIfStatement)parent).getExpression() != null;
    }
    if (parent instanceof GoForClause) {
      return ((GoForClause)parent).getExpression() != null;
    }
    if (parent instanceof GoExprSwitchStatement) {
      return ((GoExprSwitchStatement)parent).getExpression() != null;
    }
    if (parent instanceof GoTypeSwitchStatement) {
      return true;
    }
    return false;
  }

  /**
   * Pairs sides by position, so in a, b = x, y the left b maps to y. A left element not found
   * gives index -1 and null, and a shorter right side such as a, b = f() also gives null for b.
   */
  @Nullable
  public static <L, R> R getCorrespondingRightExpr(@NotNull L leftExpr, @NotNull List<L> leftExprs, @NotNull List<R> rightExprs) {
    return getByIndex(rightExprs, leftExprs.indexOf(leftExpr));
  }

  @Nullable
  public static <L, R> L getCorrespondingLeftExpr(@NotNull R rightExpr, @NotNull List<R> rightExprs, @NotNull List<L> leftExprs) {
    return getByIndex(leftExprs, rightExprs.indexOf(rightExpr));
  }

  /**
   * Bounds-checked lookup that returns null for a negative index or one at or past the size
   * instead of throwing.
   */
  @Nullable
  public static <T> T getByIndex(@NotNull List<T> list, int index) {
    return 0 <= index && index < list.size() ? list.get(index) : null;
  }

  /**
   * The reference must be the type inside an assertion of the shape x.(T), with a GoType parent
   * and a GoTypeAssertionExpr grandparent; the enclosing statement then decides.
   */
  public static boolean isInsideTypeSwitchAssertion(@NotNull GoTypeReferenceExpression o) {
    PsiElement parent = o.getParent();
    PsiElement grandParent = parent != null ? parent.getParent() : null;
    if (!(parent instanceof GoType && grandParent instanceof GoTypeAssertionExpr)) return false;
    return isInsideTypeSwitchAssertion(PsiTreeUtil.getParentOfType(grandParent, GoStatement.class));
  }

  /**
   * Requires a simple or assignment statement placed directly in an expression switch and followed
   * by neither a semicolon nor a line break. In switch v := x.(T) { the statement is the switch
   * header and the result is true, while in switch v := x.(T); v { the semicolon gives false.
   */
  public static boolean isInsideTypeSwitchAssertion(@Nullable GoStatement statement) {
    if (!(statement instanceof GoSimpleStatement || statement instanceof GoAssignmentStatement)) return false;
    PsiElement nextSibling = PsiTreeUtil.skipWhitespacesAndCommentsForward(statement);
    // && binds tighter than ||, so the test reads as (next token is a semicolon) or (a newline
    // follows).
    if (nextSibling != null && nextSibling.getNode().getElementType() == GoTypes.SEMICOLON || hasNewLineAfter(statement)) return false;

    return statement.getParent() instanceof GoExprSwitchStatement;
  }

  /**
   * Returns the reference being called after removing * and parentheses; for a generic
   * instantiation such as F[int](x) it steps past the index expression to F. Callees that are not
   * references, such as f()(), give null, and so do expressions that are not calls.
   */
  @Nullable
  public static GoReferenceExpression getCallReference(@NotNull GoExpression callExpr) {
    GoExpression calledExpr = null;
    if (callExpr instanceof GoCallExpr) {
      calledExpr = GoPsiImplUtil.unwrapMulOrPar(((GoCallExpr)callExpr).getExpression());
      if (calledExpr instanceof GoIndexOrSliceExpr && isCallOrConversionWithTypeInstantiation((GoIndexOrSliceExpr)calledExpr)) {
        calledExpr = ((GoIndexOrSliceExpr)calledExpr).getExpression();
      }
    }
    else if (callExpr instanceof GoBuiltinCallExpr) {
      calledExpr = GoPsiImplUtil.unwrapMulOrPar(((GoBuiltinCallExpr)callExpr).getExpression());
    }

    return (GoReferenceExpression)ObjectUtils.tryCast(calledExpr, GoReferenceExpression.class);
  }

  /**
   * Accepts an explicit conversion node or a call whose callee resolves to a type spec or type
   * parameter, as in MyInt(x), which the parser sees as a call.
   */
  @Contract("null -> false")
  public static boolean isConversionExpression(@Nullable GoExpression expr) {
    return expr instanceof GoConversionExpr || expr != null && getTypeFromCallLikeConversion(expr) != null;
  }

  /**
   * Dispatches by element kind; any other element, including null, gives null.
   */
  @Nullable
  public static GoType getTypeIfConversion(@Nullable PsiElement element) {
    if (element instanceof GoCallExpr) {
      return getTypeIfConversion((GoCallExpr)element);
    }
    if (element instanceof GoBuiltinCallExpr) {
      return getTypeIfConversion((GoBuiltinCallExpr)element);
    }
    if (element instanceof GoConversionExpr) {
      return GoPsiImplUtil.getTypeFromSpecIfNeeded(((GoConversionExpr)element).getType());
    }
    return null;
  }

  /**
   * Resolves the callee to a type, adds at most one type argument taken from an instantiation,
   * resolves the spec, and then adds pointer layers for each * in the callee. For (*Box[int])(p),
   * the index expression Box[int] supplies int, and the single * gives a pointer to that type.
   */
  @Nullable
  public static GoType getTypeIfConversion(@NotNull GoCallExpr callExpr) {
    GoType typeFromExpression = getTypeFromCallLikeConversion(callExpr);
    if (typeFromExpression != null) {
      // The list is empty when the unwrapped callee is not an index expression; otherwise it holds
      // exactly one entry, the result of getTypeArgument.
      List<PsiElement> typeArguments = Optional.of(callExpr)
        .map(c -> ObjectUtils.doIfCast(c, GoCallExpr.class, call -> call.getExpression()))
        .map(e -> GoPsiImplUtil.unwrapMulOrPar(e))
        .map(e -> ObjectUtils.tryCast(e, GoIndexOrSliceExpr.class))
        .map(i -> Collections.<PsiElement>singletonList(getTypeArgument(i)))
        .orElse(Collections.emptyList());
      GoType type = GoPsiImplUtil.getTypeFromSpecIfNeeded(typeFromExpression, typeArguments);
      if (type != null) {
        return wrapWithPointers(type, callExpr.getExpression());
      }
    }
    return null;
  }

  /**
   * Only answers for real instantiations, preferring a parsed type node and otherwise falling back
   * to the first index expression, such as an identifier int parsed as an expression.
   */
  @Nullable
  public static PsiElement getTypeArgument(@NotNull GoIndexOrSliceExpr indexOrSliceExpr) {
    if (isCallOrConversionWithTypeInstantiation(indexOrSliceExpr)) {
      GoType type = indexOrSliceExpr.getType();
      return type != null ? type : indexOrSliceExpr.getIndices().first;
    }
    return null;
  }

  /**
   * Builtin calls get only the spec lookup, with no type arguments and no pointer wrapping.
   */
  @Nullable
  public static GoType getTypeIfConversion(@NotNull GoBuiltinCallExpr callExpr) {
    GoType typeFromExpression = getTypeFromCallLikeConversion(callExpr);
    return typeFromExpression != null ? GoPsiImplUtil.getTypeFromSpecIfNeeded(typeFromExpression) : null;
  }

  /**
   * A callee resolving to a type spec gives its spec type, and one resolving to a type parameter
   * definition gives the parameter; functions, variables and unresolved callees give null, since
   * calling them is not a conversion.
   */
  @Nullable
  private static GoType getTypeFromCallLikeConversion(@NotNull GoExpression callExpr) {
    GoReferenceExpression calledRef = getCallReference(callExpr);
    if (calledRef != null) {
      PsiElement element = calledRef.resolve();
      if (element instanceof GoTypeSpec) {
        return ((GoTypeSpec)element).getSpecType();
      }
      if (element instanceof GoTypeParamDefinition) {
        return ((GoTypeParamDefinition)element).getTypeParameter();
      }
    }
    return null;
  }

  /**
   * Adds one light pointer layer for each leading *, looking through parentheses at every level.
   * For (*(*T)), the first * wraps T, the parentheses are removed, the inner * wraps again, and
   * the bare T ends the loop, giving a pointer to a pointer to T. An expression without * returns
   * the type unchanged.
   */
  @NotNull
  public static GoType wrapWithPointers(@NotNull GoType type, @NotNull GoExpression exprWithUnaryMul) {
    GoExpression expr = GoPsiImplUtil.unwrapParentheses(exprWithUnaryMul);

    while (expr instanceof GoUnaryExpr && ((GoUnaryExpr)expr).getMul() != null) {
      type = new GoLightType.LightPointerType(type);
      expr = GoPsiImplUtil.unwrapParentheses(((GoUnaryExpr)expr).getExpression());
    }
    return type;
  }

  /**
   * For an expression that names a type, optionally behind * or parentheses, returns that type's
   * spec type wrapped in the same number of pointers, so *T gives a pointer to T's spec type.
   * Anything that does not resolve to a type spec gives null.
   */
  @Contract("null -> null")
  public static GoType getTypeIfTypeReference(@Nullable GoExpression expression) {
    if (expression == null) return null;
    GoReferenceExpression referenceExpression = GoPsiImplUtil.unwrapMulOrParOfReference(expression);
    PsiElement resolve = referenceExpression != null ? referenceExpression.resolve() : null;
    GoTypeSpec typeSpec = ObjectUtils.tryCast(resolve, GoTypeSpec.class);
    GoType type = typeSpec != null ? typeSpec.getSpecType() : null;
    return type != null ? wrapWithPointers(type, expression) : null;
  }

  /**
   * Groups list items under the key computed for each item; the linked-set map keeps first-seen
   * order and drops a repeated value under the same key.
   */
  @NotNull
  public static <K, V> MultiMap<K, V> toMultiMap(@NotNull List<V> list, @NotNull Convertor<? super V, ? extends K> convertor) {
    MultiMap<K, V> map = MultiMap.createLinkedSet();
    for (V type : list) {
      map.putValue(convertor.convert(type), type);
    }
    return map;
  }

  /**
   * True only for a value or type reference with no qualifier, so x passes and pkg.x does not;
   * other element kinds give false.
   */
  public static boolean notQualified(@Nullable PsiElement e) {
    if (e instanceof GoReferenceExpression || e instanceof GoTypeReferenceExpression) {
      return ((GoReferenceExpressionBase)e).getQualifier() == null;
    }
    return false;
  }

  /**
   * True for an import spec or for a package element as judged by GoPackageUtil; null gives false
   * through both checks.
   */
  @Contract("null -> false")
  public static boolean isImportSpecOrPackage(@Nullable PsiElement resolve) {
    return resolve instanceof GoImportSpec || GoPackageUtil.isGoPackage(resolve);
  }

  /**
   * Walks the block's children from the last one backward, collecting comments and skipping
   * whitespace, and stops at the first other element once a comment has been found. Elements met
   * before any comment, such as the closing brace, are skipped. For { f() // Output: // 1 } on
   * separate lines, the walk passes }, gathers // 1 and // Output:, stops at f(), and the reversed
   * result is [// Output:, // 1].
   */
  @NotNull
  private static List<PsiComment> findLastCommentGroup(@Nullable GoBlock block) {
    if (block == null) return ContainerUtil.emptyList();
    List<PsiComment> result = new SmartList<>();
    PsiElement child = block.getLastChild();
    while (child != null) {
      if (child instanceof PsiComment) {
        result.add((PsiComment)child);
      }
      else if (!(child instanceof PsiWhiteSpace) && !result.isEmpty()) {
        break;
      }
      child = child.getPrevSibling();
    }
    return ContainerUtil.reverse(result);
  }

  /**
   * Only the first comment of the group is checked, case-insensitively, after removing // and
   * surrounding whitespace; an empty group gives an empty string and so false.
   */
  private static boolean isExpectedOutputComments(@NotNull List<PsiComment> comments) {
    PsiComment first = ContainerUtil.getFirstItem(comments);
    String text = first != null ? StringUtil.trimStart(first.getText(), "//").trim() : "";
    return StringUtil.startsWithIgnoreCase(text, "Output:") ||
           StringUtil.startsWithIgnoreCase(text, "Unordered output:");
  }

  /**
   * Cached per declaration and recomputed when the declaration changes; a function without a body
   * gives null. When the last comment group starts with an output marker, the code is the block
   * text up to that group and the output comes from getOutput. Otherwise the whole block is code
   * and the output is null.
   */
  @Nullable
  public static Pair<String, String> getExampleCodeAndOutput(@NotNull GoFunctionDeclaration declaration) {
    return CachedValuesManager.getCachedValue(declaration, () -> {
      GoBlock block = declaration.getBlock();
      if (block == null) {
        return CachedValueProvider.Result.create(null, declaration);
      }
      List<PsiComment> comments = findLastCommentGroup(block);
      StringBuilder codeText = new StringBuilder();
      String output = null;
      if (isExpectedOutputComments(comments)) {
        PsiComment outputStart = comments.get(0);
        // The children include the opening { token, so the collected code starts with { and is
        // trimmed afterwards.
        for (PsiElement child : block.getChildren()) {
          if (child == outputStart) {
            break;
          }
          codeText.append(child.getText());
        }
        output = getOutput(comments);
      }
      else {
        codeText.append(block.getText());
      }
      // Each trim removes at most one occurrence. For the block text {\n\tx()\n}, the steps give
      // \n\tx()\n}, then \tx()\n}, then \tx()\n, and finally \tx().
      String code = StringUtil.trimStart(StringUtil.trimStart(codeText.toString(), "{"), "\n");
      code = StringUtil.trimEnd(StringUtil.trimEnd(code, "}"), "\n");
      return CachedValueProvider.Result.create(Pair.create(code, output), declaration);
    });
  }

  @NotNull
  private static String getOutput(@NotNull List<PsiComment> comments) {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (PsiComment comment : comments) {
      String text = StringUtil.trimLeading(StringUtil.trimStart(comment.getText(), "//"));
      if (first) {
        if (StringUtil.startsWithIgnoreCase(text, "Output:")) {
          text = StringUtil.trimLeading(text.substring("Output:".length()));
        }
        else if (StringUtil.startsWithIgnoreCase(text, "Unordered output:")) {
          text = StringUtil.trimLeading(text.substring("Unordered output:".length()));
        }
      }
      result.append(text).append("\n");
      first = false;
    }
    return result.toString();
  }

  /**
   * True when the called reference has a qualifier that names a type, as in T.Method(v) or
   * (*T).Method(p); v.Method() fails the type check, and a missing reference or qualifier empties
   * the Optional.
   */
  public static boolean isMethodExpressionCall(@NotNull GoCallLikeExpr call) {
    return Optional.of(call)
      .map(c -> getCallReference(c))
      .map(r -> r.getQualifier())
      .filter(q -> isMethodExpressionQualifier(q))
      .isPresent();
  }

  /**
   * Climbs out of enclosing parentheses and requires the outermost wrapper to be the raw qualifier
   * of a reference expression. A GoType qualifier is accepted at once; otherwise the original
   * element, with * and parentheses removed, must resolve to a type spec.
   */
  public static boolean isMethodExpressionQualifier(@NotNull PsiElement element) {
    PsiElement adjustedElement = skipParens(element);
    PsiElement parent = adjustedElement.getParent();
    boolean isQualifier = parent instanceof GoReferenceExpression && adjustedElement == ((GoReferenceExpression)parent).getRawQualifier();
    if (!isQualifier) return false;
    if (element instanceof GoType) return true;
    GoReferenceExpression ref = GoPsiImplUtil.unwrapMulOrParOfReference(ObjectUtils.tryCast(element, GoExpression.class));
    return ref != null && ref.resolve() instanceof GoTypeSpec;
  }

  @Nullable
  @Contract("!null -> !null; null -> null")
  public static PsiElement skipParens(@Nullable PsiElement element) {
    Class<?> parensClass = element instanceof GoExpression ? GoParenthesesExpr.class : element instanceof GoType ? GoParType.class : null;
    return parensClass != null ? skipParents(element, parensClass) : element;
  }

  @Nullable
  @Contract("!null, _ -> !null; null, _ -> null")
  public static PsiElement skipParents(@Nullable PsiElement element, @NotNull Class<?> aClass) {
    PsiElement parent = element != null ? element.getParent() : null;
    PsiElement prev = element;
    while (aClass.isInstance(parent)) {
      prev = parent;
      parent = parent.getParent();
    }
    return prev;
  }

  /**
   * Package clauses and import lists are always top level, and a top-level declaration qualifies
   * when its direct parent is the file. Parents are read through stubs where present, so the check
   * can work without loading the full tree.
   */
  @Contract("null -> false")
  public static boolean isTopLevelDeclaration(@Nullable PsiElement element) {
    if (element instanceof GoPackageClause || element instanceof GoImportList) {
      return true;
    }
    else if (element instanceof GoTopLevelDeclaration) {
      return PsiTreeUtil.getStubOrPsiParent(element) instanceof GoFile;
    }
    else {
      GoTopLevelDeclaration topLevelDeclaration = PsiTreeUtil.getStubOrPsiParentOfType(element, GoTopLevelDeclaration.class);
      // Anything inside a function or method declaration is local, even though a top-level
      // declaration encloses it.
      if (topLevelDeclaration instanceof GoFunctionOrMethodDeclaration) return false;
      // Type specs and var or const definitions and specs count when their enclosing top-level
      // declaration sits directly in the file; any other element counts only when its own parent
      // is the file.
      return topLevelDeclaration != null && (element instanceof GoTypeSpec ||
                                             element instanceof GoVarOrConstDefinition ||
                                             element instanceof GoVarOrConstSpec)
             ? PsiTreeUtil.getStubOrPsiParent(topLevelDeclaration) instanceof GoFile
             : PsiTreeUtil.getStubOrPsiParent(element) instanceof GoFile;
    }
  }

  /**
   * Follows an alias chain to the spec that is not an alias, so type A = B; type B = C; type C
   * struct{} gives C, and a spec that is not an alias gives itself. The result is cached and
   * dropped when the package modification tracker changes, since an alias can point into another
   * file of the package.
   */
  @Nullable
  public static GoTypeSpec findBaseAliasedTypeSpec(@Nullable GoTypeSpec spec) {
    if (spec == null) return null;
    return CachedValuesManager.getCachedValue(spec, () -> {
      return CachedValueProvider.Result.create(
        findBaseAliasedTypeSpec(spec, new HashSet<>()),
        GoPsiTreeChangeProcessor.packageModificationTracker(spec)
      );
    });
  }

  /**
   * The visited set ends cycles. For type A = B; type B = A, the search from A visits B and then
   * meets A again, which returns null. chooseNotNull then yields A inside B's step and keeps A on
   * the way back, so the result is A rather than null.
   */
  private static GoTypeSpec findBaseAliasedTypeSpec(@Nullable GoTypeSpec spec, @NotNull Set<GoTypeSpec> visitedSpecs) {
    if (spec == null || !visitedSpecs.add(spec)) return null;
    if (spec.isTypeAlias()) {
      // Pointer and parenthesis wrappers are removed first, so an alias such as type P = *T is
      // followed on to T.
      GoType aliasedType = GoTypeUtil.unwrapPointerAndParTypes(spec.getSpecType().getType());
      GoTypeSpec resolve = aliasedType != null ? ObjectUtils.tryCast(aliasedType.contextlessResolve(), GoTypeSpec.class) : null;
      // Prefers the result of the deeper search and falls back to the directly resolved spec when
      // that search returns null; an alias whose target does not resolve gives null.
      return ObjectUtils.chooseNotNull(findBaseAliasedTypeSpec(resolve, visitedSpecs), resolve);
    }
    return spec;
  }

  /**
   * Returns the spec type of a type that is not an alias, or follows aliases until it reaches
   * either an unnamed type or a spec that is not an alias. Thus type A = []int gives []int. Cycles
   * and unresolved names give null, and the result is cached the same way as
   * findBaseAliasedTypeSpec.
   */
  @Contract("null -> null")
  public static GoType unwrapAlias(@Nullable GoTypeSpec spec) {
    if (spec == null) return null;
    return CachedValuesManager.getCachedValue(spec, () -> {
      return CachedValueProvider.Result.create(
        unwrapAlias(spec, new HashSet<>()),
        GoPsiTreeChangeProcessor.packageModificationTracker(spec)
      );
    });
  }

  @Contract("null, _ -> null")
  private static GoType unwrapAlias(@Nullable GoTypeSpec spec, @NotNull Set<GoTypeSpec> visitedSpecs) {
    if (spec == null || !visitedSpecs.add(spec)) return null;
    // A type that is not an alias, such as type T struct{}, yields T's own spec type rather than
    // the struct behind it.
    if (!spec.isTypeAlias()) return spec.getSpecType();
    GoType aliasedType = spec.getSpecType().getType();
    // An unnamed aliased type, such as a slice or map literal type, is returned exactly as
    // written.
    if (!GoTypeUtil.isNamedType(aliasedType)) return aliasedType;
    GoTypeSpec resolve = ObjectUtils.tryCast(aliasedType.contextlessResolve(), GoTypeSpec.class);
    return unwrapAlias(resolve, visitedSpecs);
  }

  /**
   * True when the element starts at the same offset as its nearest enclosing value and that value
   * belongs to a composite literal element. In {k: f(x)}, both f(x) and f start at the value's
   * offset and give true, while x gives false.
   */
  public static boolean isCompositeLiteralElementValue(@Nullable PsiElement element) {
    if (element == null) return false;
    GoValue value = PsiTreeUtil.getParentOfType(element, GoValue.class);
    return value != null && value.getParent() instanceof GoElement
           && value.getTextRange().getStartOffset() == element.getTextRange().getStartOffset();
  }

  /**
   * Any expression counts except a plain reference that resolves to a type spec, such as MyType
   * used alone; this check runs resolve, so it is not purely syntactic.
   */
  public static boolean isExpression(@Nullable PsiElement element) {
    return element instanceof GoExpression &&
           (!(element instanceof GoReferenceExpression) || !(((GoReferenceExpression)element).resolve() instanceof GoTypeSpec));
  }

  /**
   * Looks only at the whitespace and comment leaves that follow the element and returns true at
   * the first one containing a newline. The first code leaf, or a null element, ends the check
   * with false.
   */
  public static boolean hasNewLineAfter(@Nullable PsiElement element) {
    PsiElement next = element != null ? PsiTreeUtil.nextLeaf(element) : null;
    while (next instanceof PsiWhiteSpace || next instanceof PsiComment) {
      if (next.textContains('\n')) return true;
      next = PsiTreeUtil.nextLeaf(next);
    }
    return false;
  }

  /**
   * Returns the first visible leaf after the statement when it is a semicolon token, and null
   * otherwise or for a null statement.
   */
  @Nullable
  public static PsiElement findTrailingSemicolon(@Nullable PsiElement statement) {
    if (statement == null) return null;
    PsiElement element = PsiTreeUtil.nextVisibleLeaf(statement);
    ASTNode node = element != null ? element.getNode() : null;
    IElementType type = node != null ? node.getElementType() : null;

    return type == GoTypes.SEMICOLON ? element : null;
  }

  /**
   * Reads the initializer of a variable definition and, when it is a composite literal, passes the
   * string form of each element's key value together with the element. Elements without a key, or
   * whose key value is null, are skipped, and a false from the processor ends the loop.
   */
  public static void processMapEntries(@Nullable GoVarDefinition mapDefinition, @NotNull PairProcessor<? super String, ? super GoElement> processor) {
    GoExpression expression = mapDefinition != null ? mapDefinition.findExpression() : null;
    GoLiteralValue literalValue = expression instanceof GoCompositeLit ? ((GoCompositeLit)expression).getLiteralValue() : null;
    List<GoElement> elements = literalValue != null ? literalValue.getElementList() : Collections.emptyList();
    for (GoElement element : elements) {
      GoKey key = element.getKey();
      Value<?> value = key != null ? key.getValue() : null;
      String keyString = value != null ? value.toString() : null;
      if (keyString != null && !processor.process(keyString, element)) break;
    }
  }

  /**
   * Exported elements and elements that are not named give false. For the others, both sides move
   * to their context element where one exists, and a code fragment is replaced by the file it is
   * evaluated in. GoUtil then decides whether the two files can see each other directly.
   */
  @Contract(value = "null, _ -> false", pure = true)
  public static boolean isUnexportedAndFromOtherPackage(@Nullable PsiElement element, @NotNull PsiElement context) {
    GoNamedElement namedElement = ObjectUtils.tryCast(element, GoNamedElement.class);
    if (namedElement != null && !namedElement.isPublic()) {
      // getContext can differ from getParent for elements in fragments and similar trees; the
      // element itself is used when it has no context.
      element = ObjectUtils.notNull(element.getContext(), element);
      context = ObjectUtils.notNull(context.getContext(), context);
      PsiFile contextContainingFile = context.getContainingFile();
      if (contextContainingFile instanceof GoCodeFragment) {
        contextContainingFile = ((GoCodeFragment)contextContainingFile).getContextFile();
      }
      return !GoUtil.isDirectlyAccessible(element.getContainingFile(), contextContainingFile);
    }
    return false;
  }

  /**
   * The reference must be the whole type of a spec in a type declaration, following the chain
   * reference, type, spec type, type spec, declaration. The next non-whitespace element after the
   * declaration must then be a parser error, or a dummy block holding one, whose full text equals
   * one of the tokens.
   */
  public static boolean isTypeReferenceBeforeUnexpectedTokens(@Nullable PsiElement typeReferenceExpression, String... tokens) {
    GoType type = ObjectUtils.tryCast(typeReferenceExpression != null ? typeReferenceExpression.getParent() : null, GoType.class);
    GoSpecType specType = ObjectUtils.tryCast(type != null ? type.getParent() : null, GoSpecType.class);
    GoTypeSpec typeSpec = ObjectUtils.tryCast(specType != null ? specType.getParent() : null, GoTypeSpec.class);
    GoTypeDeclaration declaration = ObjectUtils.tryCast(typeSpec != null ? typeSpec.getParent() : null, GoTypeDeclaration.class);
    if (declaration == null) return false;

    PsiElement element = PsiTreeUtil.skipWhitespacesForward(declaration);
    PsiErrorElement error = ObjectUtils.tryCast(element, PsiErrorElement.class);
    // DUMMY_BLOCK is the parser's recovery wrapper, so the error is searched inside it and the
    // first one found in traversal order is used.
    if (error == null && element != null && element.getNode().getElementType() == GeneratedParserUtilBase.DUMMY_BLOCK) {
      error = SyntaxTraverser.psiTraverser(element).traverse().filter(PsiErrorElement.class).first();
    }
    // Copied into a final local so the lambda below can capture it.
    PsiErrorElement finalError = error;
    return finalError != null && ContainerUtil.exists(tokens, token -> finalError.textMatches(token));
  }

  /**
   * True when the error just before the type says chan was expected but this reference's text was
   * found, or when the error just after the type is exactly <-.
   */
  public static boolean isUnexpectedTypeReferenceInsteadOfChan(@Nullable PsiElement typeReferenceExpression) {
    GoType type = ObjectUtils.tryCast(typeReferenceExpression != null ? typeReferenceExpression.getParent() : null, GoType.class);

    PsiErrorElement errorBefore = ObjectUtils.tryCast(PsiTreeUtil.skipWhitespacesBackward(type), PsiErrorElement.class);
    if (errorBefore != null && errorBefore.getErrorDescription().contains("chan expected, got '" + typeReferenceExpression.getText() + "'")) {
      return true;
    }

    PsiErrorElement errorAfter = ObjectUtils.tryCast(PsiTreeUtil.skipWhitespacesForward(type), PsiErrorElement.class);
    return errorAfter != null && errorAfter.textMatches("<-");
  }

  /**
   * Requires a GoFunctionDeclaration, the name main and a containing file whose package name is
   * main; a main function in another package gives false.
   */
  public static boolean isMainFunction(@NotNull GoNamedElement function) {
    return function instanceof GoFunctionDeclaration && "main".equals(function.getName()) &&
           "main".equals(function.getContainingFile().getPackageName());
  }

  /**
   * Checks by identity against the nearest if, for and expression switch, each found
   * independently. o must be the if condition, the for-clause condition, the for condition, the
   * range expression or the switch condition itself. A sub-expression of any of these gives false.
   */
  public static boolean isExpressionInControlElement(@NotNull PsiElement o) {
    GoIfStatement ifStmt = PsiTreeUtil.getParentOfType(o, GoIfStatement.class);
    if (ifStmt != null && ifStmt.getCondition() == o) {
      return true;
    }
    GoForStatement forStmt = PsiTreeUtil.getParentOfType(o, GoForStatement.class);
    if (forStmt != null && ((forStmt.getForClause() != null && forStmt.getForClause().getExpression() == o) ||
                            forStmt.getExpression() == o ||
                            (forStmt.getRangeClause() != null && forStmt.getRangeClause().getRangeExpression() == o))) {
      return true;
    }
    GoExprSwitchStatement exprSwitchStmt = PsiTreeUtil.getParentOfType(o, GoExprSwitchStatement.class);
    if (exprSwitchStmt != null && exprSwitchStmt.getCondition() == o) {
      return true;
    }
    return false;
  }

  /**
   * Like isExpressionInControlElement, but also accepts anything nested inside the init statement
   * of an if or switch and inside the init or post statement of a for clause. The for branch
   * applies only when the loop has a for clause.
   */
  public static boolean isInControlElementHeader(@NotNull PsiElement o) {
    GoIfStatement ifStmt = PsiTreeUtil.getParentOfType(o, GoIfStatement.class);
    if (ifStmt != null && (ifStmt.getCondition() == o ||
                           ifStmt.getInitStatement() != null && PsiTreeUtil.isAncestor(ifStmt.getInitStatement(), o, true))) {
      return true;
    }
    GoForStatement forStmt = PsiTreeUtil.getParentOfType(o, GoForStatement.class);
    if (forStmt != null && forStmt.getForClause() != null && ((forStmt.getForClause() != null && forStmt.getForClause().getExpression() == o) ||
                                                              forStmt.getExpression() == o ||
                                                              (forStmt.getRangeClause() != null &&
                                                               forStmt.getRangeClause().getRangeExpression() == o ||
                                                               PsiTreeUtil.isAncestor(forStmt.getForClause().getInitStatement(), o, true)) ||
                                                              PsiTreeUtil.isAncestor(forStmt.getForClause().getPostStatement(), o, true))) {
      return true;
    }
    GoExprSwitchStatement exprSwitchStmt = PsiTreeUtil.getParentOfType(o, GoExprSwitchStatement.class);
    if (exprSwitchStmt != null && (exprSwitchStmt.getCondition() == o ||
                                   PsiTreeUtil.isAncestor(exprSwitchStmt.getInitStatement(), o, true))) {
      return true;
    }
    return false;
  }

  /**
   * Walks the leaves from left up to right and returns true at the first whitespace leaf
   * containing a newline; a newline inside a comment does not count. right should be a leaf that
   * follows left, since otherwise the walk continues to the end of the file.
   */
  public static boolean onDifferentLines(@NotNull PsiElement left, @NotNull PsiElement right) {
    while (left != right && left != null) {
      if (left instanceof PsiWhiteSpace && left.textContains('\n')) {
        return true;
      }
      left = PsiTreeUtil.nextLeaf(left);
    }
    return false;
  }

  /**
   * A null or empty URL gives null, and so does a URL that the virtual file system cannot find;
   * otherwise PsiManager maps the found file to a directory.
   */
  @Nullable
  public static PsiDirectory findPsiDirectoryByUrl(@NotNull Project project, @Nullable String url) {
    if (StringUtil.isNotEmpty(url)) {
      VirtualFile workingDir = VirtualFileManager.getInstance().findFileByUrl(url);
      if (workingDir != null) {
        return PsiManager.getInstance(project).findDirectory(workingDir);
      }
    }
    return null;
  }

  /**
   * Requires equal names (two null names also match), m's file to pass GoPsiImplUtil.allowed for
   * m's module, and identical signatures under the given strictness.
   */
  public static boolean isSameNamedMethod(@NotNull GoNamedSignatureOwner method, @NotNull GoNamedSignatureOwner m, boolean strict) {
    return Objects.equals(method.getName(), m.getName())
           && GoPsiImplUtil.allowed(m.getContainingFile(), null, GoUtil.module(m))
           && GoTypeUtil.areSignaturesIdentical(method, m, strict);
  }

  /**
   * A null context allows the duplicates. Otherwise the SDK and target version must allow
   * overlapping embedded interfaces, and every duplicate must be a method spec from a distinct
   * interface with an identical signature. When interfaces A and B both declare Close() error and
   * C embeds both, the two specs meet all three conditions and are allowed.
   */
  @Contract("_, null -> true")
  public static boolean allowedDuplicateMethodsFromOverlappingInterfaces(@NotNull Collection<? extends GoNamedElement> duplicates,
                                                                         @Nullable PsiElement context) {
    if (context == null) return true;
    return supportsOverlappingEmbeddedInterfaces(context)
           && ContainerUtil.all(duplicates, duplicate -> duplicate instanceof GoMethodSpec)
           && areIdenticalMethodsFromDistinctInterfaces(ContainerUtil.map2Set(duplicates, duplicate -> (GoMethodSpec) duplicate));
  }

  /**
   * Both the module's SDK and the file's target version must allow the feature, and a null target
   * version leaves the decision to the SDK.
   */
  private static boolean supportsOverlappingEmbeddedInterfaces(@NotNull PsiElement context) {
    if (!GoSdkService.getInstance(context.getProject()).getSdk(GoUtil.module(context)).supportsOverlappingEmbeddedInterfaces()) {
      return false;
    }
    GoSdkVersion targetGoSdkVersion = GoTargetSdkVersionProvider.getTargetGoSdkVersion(context.getContainingFile());
    return targetGoSdkVersion == null || targetGoSdkVersion.supportsOverlappingEmbeddedInterfaces();
  }

  /**
   * Fewer than two distinct specs are trivially fine. Equal set sizes mean no two specs share an
   * interface body, so two same-named methods declared in one interface are rejected. Each
   * signature is compared non-strictly with one element taken from the set.
   */
  private static boolean areIdenticalMethodsFromDistinctInterfaces(@NotNull Set<GoMethodSpec> methods) {
    if (methods.size() < 2) return true;
    Set<GoInterfaceType> parentInterfaces = ContainerUtil.map2Set(methods, method -> (GoInterfaceType) method.getParent());
    GoMethodSpec firstMethod = ContainerUtil.getFirstItem(methods);
    return parentInterfaces.size() == methods.size()
           && ContainerUtil.all(methods, method -> GoTypeUtil.areSignaturesIdentical(method, firstMethod, false));
  }

  /**
   * A builtin argument list may start with a type, so make([]int, n) gives [[]int, n] with the
   * type first when present; other lists return their expression list as is.
   */
  @NotNull
  public static List<? extends PsiElement> getArguments(@NotNull GoArgumentList argList) {
    if (argList instanceof GoBuiltinArgumentList) {
      List<PsiElement> result = new ArrayList<>();
      ContainerUtil.addIfNotNull(result, ((GoBuiltinArgumentList)argList).getType());
      result.addAll(argList.getExpressionList());
      return result;
    }
    return argList.getExpressionList();
  }

  /**
   * Requires type parameter support to be enabled in the settings and an index expression rather
   * than a slice. A parsed type index, such as F[[]int], is enough. Otherwise there must be
   * exactly two expressions, the indexed name and the index, where the name resolves to a function
   * declaration or type spec and the index's type is suitable, as in Max[int].
   */
  public static boolean isCallOrConversionWithTypeInstantiation(@NotNull GoIndexOrSliceExpr expression) {
    if (GoCodeInsightSettings.getInstance().isEnableTypeParametersSupport() && expression.isIndexExpression()) {
      if (expression.getType() != null) return true;
      List<GoExpression> expressions = expression.getExpressionList();
      if (expressions.size() == 2) {
        PsiElement element = ObjectUtils.doIfCast(expressions.get(0), GoResolvable.class, GoResolvable::resolve);
        GoType type = expressions.get(1).getGoType(null);
        if ((element instanceof GoFunctionDeclaration || element instanceof GoTypeSpec) && isSuitableForInstantiation(type)) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * For an instantiation, resolves the indexed expression, such as Max in Max[int], to its named
   * declaration; other index expressions give null.
   */
  @Nullable
  public static GoNamedElement resolveInstantiatedDeclaration(@NotNull GoIndexOrSliceExpr indexOrSliceExpr) {
    if (isCallOrConversionWithTypeInstantiation(indexOrSliceExpr)) {
      return Optional.of(indexOrSliceExpr)
        .map(i -> ObjectUtils.tryCast(i.getExpression(), GoResolvable.class))
        .map(r -> ObjectUtils.tryCast(r.resolve(), GoNamedElement.class))
        .orElse(null);
    }
    return null;
  }

  /**
   * Accepts a spec type, a type parameter, or a type that names a reference and carries type
   * arguments, such as List[int]; null gives false.
   */
  private static boolean isSuitableForInstantiation(@Nullable GoType type) {
    return type instanceof GoSpecType || type instanceof GoTypeParameter ||
           (type != null && type.getTypeReferenceExpression() != null && type.getTypeArguments() != null);
  }

  /**
   * Inserts a new line comment before the anchor in the anchor's parent and returns the inserted
   * element. If the anchor is itself a comment and whitespace other than a single newline follows
   * the new comment, a copy of that whitespace goes in front of the new comment. The original
   * whitespace is replaced by one newline, so the two comments stand on consecutive lines.
   */
  public static PsiElement addLineCommentBefore(@NotNull String commentText, @NotNull PsiElement anchor) {
    Project project = anchor.getProject();
    PsiElement parent = anchor.getParent();
    PsiElement comment = parent.addBefore(GoElementFactory.createLineCommentFromText(project, commentText), anchor);
    PsiElement next = comment.getNextSibling();
    if (anchor instanceof PsiComment && next instanceof PsiWhiteSpace && !next.textMatches("\n")) {
      parent.addBefore(next, comment);
      next.replace(GoElementFactory.createNewLine(project, 1));
    }
    return comment;
  }
}
