/*
 * Static helpers for the Go formatter. They count line breaks between PSI elements, and decide
 * whether a subtree should be laid out on several lines: a quick scan of leaf text first, then the
 * MultilineChecker visitor. They also compute a nesting depth for expression children and a cutoff
 * for binary expressions, ranking operators with getPrecedence and caching the walk over nested
 * binaries in the GoFormattingContext. The remaining helpers run one inspection to collect flagged
 * elements, and reformat element ranges after committing the file's document. The only mutable
 * state is each checker's flag and the context cache owned by the caller.
 */
package com.selradex.formatter;

import com.selradex.GoTypes;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoIncDecStatement;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarSpec;
import com.intellij.codeInsight.daemon.impl.DaemonProgressIndicator;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.formatting.Block;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.TreeTraversal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoFormatterUtil {

  /**
   * Counts element that match certain predicate and lie between given {@code element} and {@code ancestor} in tree hierarchy. {@code element}
   * itself and {@code ancestor} will also be checked if they satisfy condition.
   *
   * @param element   element to check and its that are ancestors of it, but descendants of {@code ancestor}
   * @param ancestor  element to stop on in hierarchical order
   * @param condition predicate used to test elements
   * @return number of elements which match the specified condition
   */
  private static int countParents(@NotNull PsiElement element, @NotNull PsiElement ancestor, @NotNull Condition<PsiElement> condition) {
    // The chain of parents stops just before ancestor, and ancestor is appended once, so it is
    // tested exactly once. If ancestor never appears among the parents, the walk runs up to the
    // root and ancestor is still appended.
    return GoPsiTreeUtil.goTraverser().api.parents(element).takeWhile(it -> it != ancestor).append(ancestor).filter(condition).size();
  }

  public static boolean consistsOfCommentsAndWhitespaces(@NotNull PsiElement e) {
    // The result is cached on e and depends only on e, so it is recomputed after e changes. An
    // element with no children yields true.
    return CachedValuesManager.getCachedValue(e, () -> {
      for (PsiElement element : e.getChildren()) {
        if (!(element instanceof PsiWhiteSpace) && !(element instanceof PsiComment)) {
          return CachedValueProvider.Result.create(false, e);
        }
      }
      return CachedValueProvider.Result.create(true, e);
    });
  }

  /**
   * @see #isMultiline(com.intellij.psi.PsiElement, GoFormattingRules)
   */
  private static int countEssentialChildren(@Nullable PsiElement o) {
    // Returns the number of methods, fields or statements for the three container kinds, and -1
    // for null or anything else. Any "count > n" test with n >= -1 is therefore false for them.
    if (o instanceof GoInterfaceType) {
      return ((GoInterfaceType)o).getMethodSpecList().size();
    }
    if (o instanceof GoStructType) {
      return ((GoStructType)o).getFieldDeclarationList().size();
    }
    if (o instanceof GoBlock) {
      return ((GoBlock)o).getStatementList().size();
    }
    return -1;
  }

  private static boolean isMultilineHeavy(@NotNull PsiElement element, @NotNull GoFormattingRules formattingRules) {
    // A fresh checker per call keeps the sticky isMultiline flag from leaking between elements.
    MultilineChecker checker = new MultilineChecker(element, formattingRules);
    element.accept(checker);
    return checker.isMultiline;
  }

  static int countNewLinesBetween(@NotNull PsiElement firstSibling, @NotNull PsiElement secondSibling) {
    // Both elements must share the same parent; otherwise the result is 0.
    PsiElement parent = firstSibling.getParent();
    if (parent == null || !parent.equals(secondSibling.getParent())) {
      return 0;
    }
    int i = 0;
    PsiElement e = firstSibling.getNextSibling();
    // If secondSibling is never reached, for example because it comes before firstSibling, the
    // method returns 0 rather than a partial count.
    while (e != secondSibling) {
      if (e == null) {
        return 0;
      }
      // Only whitespace and comments between the two siblings are counted. A line break inside
      // another sibling's own text does not count. Example: siblings separated by whitespace
      // "\n\n" give 2.
      if (e instanceof PsiWhiteSpace || e instanceof PsiComment) {
        i += StringUtil.countNewLines(e.getText());
      }
      e = e.getNextSibling();
    }
    return i;
  }

  static int countNewLinesBetweenLeafs(@NotNull PsiElement element1, @NotNull PsiElement element2) {
    if (element1 == element2) return 0;

    int newLineCount = 0;
    // Unlike countNewLinesBetween, this walks leaves across parent boundaries. If element2 is
    // never met, the walk continues to the last leaf of the file.
    PsiElement element = PsiTreeUtil.nextLeaf(element1);
    while (element != null && element != element2) {
      if (element instanceof PsiWhiteSpace || element instanceof PsiComment) {
        newLineCount += StringUtil.countNewLines(element.getText());
      }
      element = PsiTreeUtil.nextLeaf(element);
    }
    return newLineCount;
  }

  /**
   * Common method for determining if complex PSI element takes several lines. A complex element is said to be multiline
   * if:
   * <ul>
   * <li>It contains at least one line feed somewhere in its leaf elements</li>
   * <li>If it is not simple interface, complex struct type or block of code, but its children can be considered
   * separate expressions or statements, and number of such children elements exceeds certain threshold</li>
   * <li>It is subtree of another complex element, which was determined by previous rules as multiline element</li>
   * </ul>
   *
   * Examples:
   * <pre>{@code
   * // Block
   * func() {
   *   a := 1
   *   b := 2
   *   fmt.Println(a, b)*
   * } <- checked element
   *
   * // Switch
   * switch { <- multiline, by previous rules
   * case true:       |
   *   DoSomething()  |
   * default:         | <- subtree also counts as multiline element
   *   DoSomething()  |
   * }                |
   *
   * // Case clause
   * case true:     <- case clause is not multiline by previous rules, but as a part of switch it counts as multiline
   * }
   *
   * type A interface {
   *   SomeMethod() int <- not multiline element, wouldn't be formatted onto multiple lines
   * }
   *
   * }</pre>
   *
   * @param e checked PSI element
   * @param formattingRules Go code style formatting settings
   * @return {@code true} if element was considered multiline by this heuristic or {@code false} otherwise
   */
  static boolean isMultiline(@Nullable PsiElement e, @NotNull GoFormattingRules formattingRules) {
    if (e == null) return false;
    // A cheap breadth-first scan over the leaves: any leaf whose text already holds a line feed
    // makes the element multiline, without running the visitor.
    for (ASTNode node : SyntaxTraverser.astTraverser(e.getNode()).traverse(TreeTraversal.LEAVES_BFS)) {
      if (node instanceof LeafElement && node.textContains('\n')) {
        return true;
      }
    }
    // Reached only for text that is entirely on one line; the visitor then applies the structural
    // rules.
    return isMultilineHeavy(e, formattingRules);
  }

  public static boolean isFirstElementOnLine(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    // Steps back over leaves, skipping empty ones. A whitespace leaf holding a line feed means the
    // element starts a line. Any other leaf, comments included, means it does not. Example: "\n
    // foo" gives true for foo, and "a foo" gives false.
    while ((element = PsiTreeUtil.prevLeaf(element, true)) != null) {
      if (!(element instanceof PsiWhiteSpace)) {
        return false;
      }
      if (element.textContains('\n')) {
        return true;
      }
    }
    // Reaching the start of the file without other tokens counts as the first element on its line.
    return true;
  }

  public static boolean isLastElementOnLine(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    // Mirror of isFirstElementOnLine, scanning forward. The end of the file also counts as the end
    // of a line.
    while ((element = PsiTreeUtil.nextLeaf(element, true)) != null) {
      if (!(element instanceof PsiWhiteSpace)) {
        return false;
      }
      if (element.textContains('\n')) {
        return true;
      }
    }
    return true;
  }

  /**
   * Check if certain element is a one-line function block which is longer then some number of statements or
   * exceeds a fixed line width.
   *
   * @param element element to check
   * @return {@code true} if element is block of statements and it is longer then some number of statements or
   * exceeds a fixed line width.
   */
  static boolean isLongOneLineFunctionBlock(@Nullable PsiElement element) {
    // Only a GoBlock whose direct parent is a function or method declaration qualifies; any other
    // element gives false.
    GoBlock block = ObjectUtils.tryCast(element, GoBlock.class);
    PsiElement parent = block != null ? block.getParent() : null;
    GoFunctionOrMethodDeclaration declaration = ObjectUtils.tryCast(parent, GoFunctionOrMethodDeclaration.class);
    if (declaration == null) return false;

    String blockText = block.getText();
    if (StringUtil.containsLineBreak(blockText)) {
      return false;
    }

    final List<GoStatement> children = block.getStatementList();
    if (children.size() > 5) { // more than 5 items in block
      return true;
    }

    // The header is the declaration text before the block's offset, such as "func f(a int) int",
    // trimmed of surrounding whitespace.
    final String header = TextRange.create(0, block.getStartOffsetInParent()).substring(declaration.getText());
    final int headerSize = header.trim().length();
    int blockSize = 0;
    // The estimated width sums the statement texts plus 2 between neighbours. Example: a
    // 17-character header with statements of 20, 25 and 30 characters gives 17 + 75 + 4 = 96,
    // which is not above 100.
    for (int i = 0; i < children.size(); i++) {
      final PsiElement child = children.get(i);
      if (i > 0) blockSize += 2;
      blockSize += child.getText().length();
    }
    return headerSize + blockSize > 100;
  }

  static void addSubBlocks(@NotNull GoFormattingBlock parent,
                           ASTNode start,
                           @NotNull ASTNode stop,
                           @NotNull List<Block> blocks) {
    // Walks siblings from start up to but excluding stop. A null start adds nothing. If stop is
    // not a later sibling, the walk runs to the last sibling.
    ASTNode node = start;
    while (node != null && node != stop) {
      if (!isEmptyOrWhitespace(node)) {
        // Sub-blocks are created with only parent and node; every other constructor argument is
        // left null.
        blocks.add(new GoFormattingBlock(parent, node, null, null, null, null));
      }
      node = node.getTreeNext();
    }
  }

  static boolean isEmptyOrWhitespace(@NotNull ASTNode node) {
    // Zero-length nodes are skipped as well as whitespace, so no block is built for empty text.
    return node.getTextLength() == 0 || node.getElementType() == TokenType.WHITE_SPACE;
  }

  static int getChildExprDepth(@NotNull GoFormattingBlock block, @NotNull PsiElement childElement) {
    // The depth for a child starts from the parent block's depth. Each case below either raises it
    // by one, keeps it, lowers it, or resets it to a fixed value for the child's position in the
    // parent node.
    PsiElement psi = block.getNode().getPsi();
    int parentDepth = block.getExprDepth();
    {
      GoBinaryExpr binaryExpr = ObjectUtils.tryCast(psi, GoBinaryExpr.class);
      if (binaryExpr != null) {
        if (childElement == binaryExpr.getLeft()) {
          PsiElement operator = binaryExpr.getOperator();
          // Example: in "a*b + c" the left side "a*b" has precedence 5 against the operator's 4,
          // so it gets one level more. In "a+b + c" the precedences match and the depth is
          // unchanged. A child that is neither operand falls through to the later checks.
          int diff = (operator != null) ? diffPrecedence(binaryExpr.getLeft(), getPrecedence(operator.getNode().getElementType())) : 0;
          return parentDepth + diff;
        }
        if (childElement == binaryExpr.getRight()) {
          return parentDepth + 1;
        }
      }
    }
    {
      GoElement elementExpr = ObjectUtils.tryCast(psi, GoElement.class);
      if (elementExpr != null && (childElement == elementExpr.getKey() || childElement == elementExpr.getValue())) {
        // Keys and values inside a composite literal element restart at depth 1, whatever the
        // parent depth.
        return 1;
      }
    }
    {
      GoUnaryExpr unaryExpr = ObjectUtils.tryCast(psi, GoUnaryExpr.class);
      if (unaryExpr != null) {
        // A unary expression with a * operator resets its operand to 1; other unary operators pass
        // the parent depth through.
        if (unaryExpr.getMul() != null) {
          return 1;
        }
        return parentDepth;
      }
    }
    if (psi instanceof GoLiteral) {
      return 1;
    }
    if (psi instanceof GoParenthesesExpr) {
      // Parentheses lower the depth by one, but never below 1.
      return reduceDepth(parentDepth);
    }
    {
      GoIndexOrSliceExpr indexExpr = ObjectUtils.tryCast(psi, GoIndexOrSliceExpr.class);
      if (indexExpr != null) {
        // The indexed or sliced expression itself restarts at 1, while the parts inside the
        // brackets go one level deeper.
        if (childElement == indexExpr.getExpression()) {
          return 1;
        }
        return parentDepth + 1;
      }
    }
    {
      GoCallExpr callExpr = ObjectUtils.tryCast(psi, GoCallExpr.class);
      if (callExpr != null) {
        // Only calls with two or more arguments add a level. "f(x)" keeps the parent depth and
        // "f(x, y)" adds one.
        return callExpr.getArgumentList().getExpressionList().size() > 1 ? parentDepth + 1 : parentDepth;
      }
    }
    {
      GoBuiltinCallExpr builtinCallExpr = ObjectUtils.tryCast(psi, GoBuiltinCallExpr.class);
      if (builtinCallExpr != null) {
        int argCount = builtinCallExpr.getBuiltinArgumentList().getExpressionList().size();
        // A type argument counts as an argument. Example: "make([]int, n)" has one expression plus
        // the type, so 2 > 1 and the depth increases.
        if (builtinCallExpr.getBuiltinArgumentList().getType() != null) {
          argCount += 1;
        }
        return argCount > 1 ? parentDepth + 1 : parentDepth;
      }
    }
    {
      GoCompositeLit compositeLit = ObjectUtils.tryCast(psi, GoCompositeLit.class);
      if (compositeLit != null) {
        // The literal's type keeps the parent depth; every other child restarts at 1.
        return childElement == compositeLit.getType() ? parentDepth : 1;
      }
    }
    if (psi instanceof GoType) {
      return 1;
    }
    // The specific statement kinds are tested before the general GoStatement check, so they win
    // when a node matches both.
    if (psi instanceof GoAssignmentStatement) {
      GoAssignmentStatement assignment = (GoAssignmentStatement)psi;
      // Depth 2 only when both sides list several items. Example: "a, b = b, a" gives 2, while "a
      // = b" or "a, b = f()" gives 1.
      return assignment.getLeftHandExprList().getExpressionList().size() > 1 &&
             assignment.getExpressionList().size()>1 ? 2 : 1;
    }
    if (psi instanceof GoShortVarDeclaration) {
      GoShortVarDeclaration declaration = (GoShortVarDeclaration)psi;
      return declaration.getDefinitionList().size() > 1&&
             declaration.getRightExpressionsList().size()>1 ? 2 : 1;
    }
    if (psi instanceof GoConstSpec || psi instanceof GoVarSpec) {
      return 1;
    }
    if (psi instanceof GoIncDecStatement) {
      // Increment and decrement statements always give depth 2.
      return 2;
    }
    if (psi instanceof GoStatement) {
      return 1;
    }
    // Nodes matching none of the cases pass the parent depth through unchanged.
    return parentDepth;
  }

  private static int reduceDepth(int depth) {
    return Math.max(depth - 1, 1);
  }

  /**
   * Returns 0 if {@code expr} is a binary expression without operator or with the specified
   * precedence, and 1 otherwise.
   */
  static int diffPrecedence(@NotNull GoExpression expr, int precedence) {
    // A non-binary expression gives 1. A binary one gives 1 only when it has an operator whose
    // precedence differs. Example: "a*b" against precedence 4 gives 1, and "a+b" against 4 gives
    // 0.
    GoBinaryExpr binaryExpr = ObjectUtils.tryCast(expr, GoBinaryExpr.class);
    PsiElement operator = binaryExpr != null ? binaryExpr.getOperator() : null;
    return (binaryExpr == null || operator != null && getPrecedence(operator.getNode().getElementType()) != precedence) ? 1 : 0;
  }

  static int cutoff(@NotNull GoFormattingContext context, @NotNull GoBinaryExpr expr, int depth) {
    // A recorded problem overrides everything: the result is maxProblem + 1. Otherwise it depends
    // on depth and operator mix. Example: "a + b*c" at depth 1 mixes levels 4 and 5 and gives 5,
    // "a + b" at depth 1 gives 6, and any depth other than 1 gives 4.
    WalkBinaryResult walk = walkBinary(context, expr);
    if (walk.maxProblem > 0) {
      return walk.maxProblem + 1;
    }
    if (walk.has4 && walk.has5) {
      return depth == 1 ? 5 : 4;
    }
    return depth == 1 ? 6 : 4;
  }

  @NotNull
  private static WalkBinaryResult walkBinary(@NotNull GoFormattingContext context, @NotNull GoBinaryExpr expr) {
    // Results are memoised in the context per expression, so repeated cutoff calls on nested
    // sub-expressions reuse earlier walks.
    WalkBinaryResult result = context.getCachedWalkBinaryResult(expr);
    if (result != null) {
      return result;
    }
    boolean has4 = false;
    boolean has5 = false;
    int maxProblem = 0;
    PsiElement operator = expr.getOperator();
    if (operator != null) {
      int precedence = getPrecedence(operator.getNode().getElementType());
      has4 = precedence == 4;
      has5 = precedence == 5;
    }
    // Only operands that are themselves GoBinaryExpr are walked. Their flags are ORed in and their
    // maxProblem folded in with max.
    if (expr.getLeft() instanceof GoBinaryExpr) {
      WalkBinaryResult leftWalk = walkBinary(context, (GoBinaryExpr)expr.getLeft());
      has4 |= leftWalk.has4;
      has5 |= leftWalk.has5;
      maxProblem = Math.max(maxProblem, leftWalk.maxProblem);
    }
    GoExpression right = expr.getRight();
    if (right instanceof GoBinaryExpr) {
      WalkBinaryResult rightWalk = walkBinary(context, (GoBinaryExpr)right);
      has4 |= rightWalk.has4;
      has5 |= rightWalk.has5;
      maxProblem = Math.max(maxProblem, rightWalk.maxProblem);
    }
    // The binary operator text is concatenated with the text of a unary operator on the right.
    // Example: "a & ^b" gives "&^", and "a - -b" gives "--", which raises maxProblem to at least
    // 4.
    if (right instanceof GoUnaryExpr) {
      PsiElement unaryOperator = ((GoUnaryExpr)right).getOperator();
      if (operator != null && unaryOperator != null) {
        switch (operator.getText() + unaryOperator.getText()) {
          case "&&":
          case "&^":
          case "/*":
            // These pairs assign 5 directly, without taking the max with values from operands.
            maxProblem = 5;
            break;
          case "++":
          case "--":
            maxProblem = Math.max(maxProblem, 4);
            break;
        }
      }
    }
    // The computed result is stored before returning, so the next lookup for this expression hits
    // the cache.
    result = new WalkBinaryResult(has4, has5, maxProblem);
    context.setCachedWalkBinaryResult(expr, result);
    return result;
  }

  static int getPrecedence(@NotNull IElementType token) {
    // Ranks binary operators from 1 for || to 5 for the multiplicative, shift and bitwise-and
    // group. Every other token, including a null-free but unknown one, gives 0.
    if (token == GoTypes.COND_OR) {
      return 1;
    }
    if (token == GoTypes.COND_AND) {
      return 2;
    }
    if (token == GoTypes.EQ ||
        token == GoTypes.NOT_EQ ||
        token == GoTypes.LESS ||
        token == GoTypes.LESS_OR_EQUAL ||
        token == GoTypes.GREATER ||
        token == GoTypes.GREATER_OR_EQUAL) {
      return 3;
    }
    if (token == GoTypes.PLUS ||
        token == GoTypes.MINUS ||
        token == GoTypes.BIT_OR ||
        token == GoTypes.BIT_XOR) {
      return 4;
    }
    if (token == GoTypes.MUL ||
        token == GoTypes.QUOTIENT ||
        token == GoTypes.REMAINDER ||
        token == GoTypes.SHIFT_LEFT ||
        token == GoTypes.SHIFT_RIGHT ||
        token == GoTypes.BIT_AND ||
        token == GoTypes.BIT_CLEAR) {
      return 5;
    }
    return 0;
  }

  @NotNull
  static List<PsiElement> collectInspectionReports(@NotNull GoInspectionBase inspection,
                                                   @NotNull PsiFile file,
                                                   @NotNull TextRange range) {
    InspectionManager inspectionManager = InspectionManager.getInstance(file.getProject());
    // Non-physical files, such as in-memory copies, are not inspected and yield an empty list.
    // Otherwise the single inspection runs over the whole file with a fresh progress indicator.
    Map<String, List<ProblemDescriptor>> map = !file.isPhysical()
                                               ? Collections.emptyMap()
                                               : InspectionEngine.inspectEx(
                                                 Collections.singletonList(new LocalInspectionToolWrapper(inspection)), file,
                                                 inspectionManager, false, new DaemonProgressIndicator());
    // Flattens the reports of every tool and keeps only elements whose text range lies fully
    // inside range.
    return map.values()
      .stream()
      .flatMap(List::stream)
      .map(ProblemDescriptor::getPsiElement)
      .filter(element -> range.contains(element.getTextRange()))
      .collect(Collectors.toList());
  }

  public static void reformat(@Nullable PsiElement element) {
    // A null element, or one without a containing file, is ignored.
    PsiFile file = element != null ? element.getContainingFile() : null;
    if (file != null) {
      reformat(file, Collections.singletonList(element));
    }
  }

  public static void reformat(@NotNull PsiFile file, @NotNull Collection<? extends PsiElement> elements) {
    // Pointers are taken before the document is committed, so elements can be located again in the
    // PSI after the commit. Elements that no longer resolve, or are invalid, are dropped from the
    // ranges.
    List<SmartPsiElementPointer<PsiElement>> pointers = ContainerUtil.map(elements, SmartPointerManager::createPointer);
    prepareFormatter(file);
    List<TextRange> ranges = new ArrayList<>();
    for (SmartPsiElementPointer<PsiElement> pointer : pointers) {
      PsiElement element = pointer.getElement();
      if (element != null && element.isValid()) {
        ranges.add(element.getTextRange());
      }
    }
    // Only the collected ranges are reformatted; the rest of the file is left as is.
    CodeStyleManager.getInstance(file.getProject()).reformatText(file, ranges);
  }

  private static void prepareFormatter(@NotNull PsiFile file) {
    // Pending document edits are committed to the PSI and postponed operations are flushed, so the
    // formatter sees text and tree in sync. A file with no document is left alone.
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (document != null) {
      PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
      PsiDocumentManager.getInstance(file.getProject()).doPostponedOperationsAndUnblockDocument(document);
    }
  }

  /**
   * Visits the subtree of one element and raises isMultiline when a structural rule applies; the
   * flag is never reset.
   */
  private final static class MultilineChecker extends GoRecursiveVisitor {
    /**
     * Mentioned block statements considered to be multiline by default, even if:
     * <ul>
     * <li>given complex codeblock consists of single simple statement</li>
     * <li>Whole statement is located on one line</li>
     * </ul>
     */
    private static final TokenSet MULTILINE_STATEMENTS = TokenSet.create(GoTypes.BLOCK, GoTypes.SWITCH, GoTypes.IF_STATEMENT,
                                                                         GoTypes.LABELED_STATEMENT, GoTypes.FOR_STATEMENT);

    /** Maximum depth in syntax tree for one-line function block */
    private static final int ONE_LINE_FUNC_DEPTH = 6;

    /** Maximum width/count of elements inside one-line block */
    private static final int ONE_LINE_BLOCK_WIDTH = 5;

    /**
     * Sticky result flag: once true it stays true for this checker.
     */
    private boolean isMultiline;

    /**
     * Root of the visited subtree; nesting of signature owners is counted only up to this element.
     */
    private final PsiElement myAncestor;
    @NotNull private final GoFormattingRules myFormattingRules;

    private MultilineChecker(@NotNull PsiElement element, @NotNull GoFormattingRules formattingRules) {
      myAncestor = element;
      myFormattingRules = formattingRules;
    }

    @Override
    public void visitCompositeElement(@NotNull GoCompositeElement o) {
      // Skips further work on composite elements once the answer is known. The other visit methods
      // do not check the flag.
      if (isMultiline) return;
      super.visitCompositeElement(o);
      ASTNode node = o.getNode();
      IElementType type = node == null ? null : node.getElementType();
      // A block, switch, if, labeled or for statement makes the element multiline, except when its
      // parent is a signature owner. A function body alone is judged by visitSignatureOwner
      // instead.
      if (MULTILINE_STATEMENTS.contains(type) && !(o.getParent() instanceof GoSignatureOwner)) {
        isMultiline = true;
      }
    }

    @Override
    public void visitInterfaceType(@NotNull GoInterfaceType o) {
      super.visitInterfaceType(o);
      // With one-line interfaces disallowed, the limit is 0, so an interface with a single method
      // is already multiline.
      checkForMultiline(o, myFormattingRules.allowOnelineInterfaces() ? 1 : 0);
    }

    @Override
    public void visitStructType(@NotNull GoStructType o) {
      super.visitStructType(o);
      checkForMultiline(o, 1);
    }

    private void checkForMultiline(@NotNull GoType o, int allowedChildrenCount) {
      // More essential children than allowed is decisive; the size checks below only refine the
      // single-child case.
      if (countEssentialChildren(o) > allowedChildrenCount) {
        isMultiline = true;
        return;
      }
      // Example: "struct{ Name string }" scores 1 for the name plus 6 for the type, giving 7,
      // which does not exceed 30.
      int maxSize = 30;
      if (o instanceof GoStructType) {
        GoFieldDeclaration field = ContainerUtil.getOnlyItem(((GoStructType)o).getFieldDeclarationList());
        if (field != null) {
          // A field with names adds a flat 1, whatever the number or length of the names.
          int namesSize = field.getFieldDefinitionList().isEmpty() ? 0 : 1;
          GoType type = field.getType();
          if (field.getTag() != null ||
              PsiTreeUtil.getChildOfType(o, PsiComment.class) != null ||
              type != null && namesSize + type.getTextLength() > maxSize) {
            isMultiline = true;
          }
        }
      }
      //noinspection ConstantConditions
      if (o instanceof GoInterfaceType) {
        GoMethodSpec method = ContainerUtil.getOnlyItem(((GoInterfaceType)o).getMethodSpecList());
        GoSignature signature = method != null ? method.getSignature() : null;
        // A comment directly inside the interface makes it multiline even with no methods. For one
        // method, a signature longer than 25 characters pushes 5 + length above 30.
        if (PsiTreeUtil.getChildOfType(o, PsiComment.class) != null ||
                 signature != null && 5 + signature.getTextLength() > maxSize) {
          isMultiline = true;
        }
      }
    }

    @Override
    public void visitSignature(@NotNull GoSignature o) {
      super.visitSignature(o);
      // Only signatures owned by a function, method or literal trigger the block-size and nesting
      // checks.
      PsiElement parent = o.getParent();
      if (parent instanceof GoSignatureOwner) {
        visitSignatureOwner((GoSignatureOwner)parent);
      }
    }

    @Override
    public void visitTopLevelDeclaration(@NotNull GoTopLevelDeclaration o) {
      super.visitTopLevelDeclaration(o);
      if (o instanceof GoFunctionOrMethodDeclaration) {
        return;
      }
      ASTNode node = o.getNode();
      if (node == null) return;
      // Only the parenthesised group form, such as "var ( ... )", is checked. Function and method
      // declarations return earlier, and a group with no child elements does not set the flag.
      ASTNode[] parens = node.getChildren(TokenSet.create(GoTypes.LPAREN, GoTypes.RPAREN));
      if (parens.length == 2) {
        if (o.getChildren().length != 0) {
          isMultiline = true;
        }
      }
    }

    private void visitSignatureOwner(@NotNull GoSignatureOwner o) {
      GoBlock block = o.getBlockIfExists();
      // A missing block gives -1 from countEssentialChildren, so only bodies with more than
      // ONE_LINE_BLOCK_WIDTH statements trigger here.
      if (countEssentialChildren(block) > ONE_LINE_BLOCK_WIDTH) {
        isMultiline = true;
        return;
      }
      // Counts signature owners from this one up to the checked root; nesting deeper than
      // ONE_LINE_FUNC_DEPTH makes the element multiline.
      int level = countParents(o, myAncestor, GoSignatureOwner.class::isInstance);
      if (level > ONE_LINE_FUNC_DEPTH) {
        isMultiline = true;
      }
    }

    @Override
    public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement o) {
      // Any expression switch in the subtree makes the element multiline, without visiting its
      // children.
      isMultiline = true;
    }

    @Override
    public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement o) {
      isMultiline = true;
    }
  }

  /**
   * Immutable result of walkBinary: whether any walked operator has precedence 4 or 5, and the
   * largest operator-pair problem value found.
   */
  static class WalkBinaryResult {
    final boolean has4;
    final boolean has5;
    final int maxProblem;

    WalkBinaryResult(boolean has4, boolean has5, int maxProblem) {
      this.has4 = has4;
      this.has5 = has5;
      this.maxProblem = maxProblem;
    }
  }
}
