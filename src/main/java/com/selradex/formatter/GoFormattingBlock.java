/*
 * Builds the IntelliJ formatter's block tree for Go source and answers its indent, alignment, wrap
 * and spacing queries. Each GoFormattingBlock wraps one AST node and builds its child blocks
 * lazily on the first getSubBlocks call. Each child gets an alignment from the GoChildrenAlignment
 * passed down the tree, an indent from calcIndent and a wrap from getChildrenWrap. getSpacing runs
 * an ordered chain of special cases for each pair of adjacent children, and the first non-null
 * result wins; otherwise it falls back to the context's spacing builder. Every block created
 * through the parent constructor shares its parent's GoFormattingContext and gets its expression
 * depth from it. Zero-width VoidBlocks placed before or after a child act as extra alignment
 * anchors.
 */
package com.selradex.formatter;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.psi.GoAddExpr;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoBuiltinArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMulExpr;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.stubs.GoTokenSets;
import com.selradex.stubs.types.GoTypeStubElementType;
import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.GoParserDefinition.Lazy.COMMENTS;
import static com.selradex.GoParserDefinition.Lazy.MULTILINE_COMMENT;
import static com.selradex.GoTypes.*;
import static com.selradex.formatter.GoFormatterUtil.consistsOfCommentsAndWhitespaces;
import static com.selradex.formatter.GoFormatterUtil.countNewLinesBetween;
import static com.selradex.formatter.GoFormatterUtil.isEmptyOrWhitespace;
import static com.selradex.formatter.GoFormatterUtil.isFirstElementOnLine;
import static com.selradex.formatter.GoFormatterUtil.isMultiline;

/**
 * Formatter block for one AST node; keeps a link to its parent block so lookups can walk up the
 * tree, and caches its child blocks once built.
 */
class GoFormattingBlock extends UserDataHolderBase implements ASTBlock {
  private static final Logger LOG = Logger.getInstance(GoFormattingBlock.class);
  /**
   * Used by indentIfNotBrace so that braces, brackets and parentheses directly inside a block stay
   * at the block's own indent, while everything else between them is indented.
   */
  private static final TokenSet BRACES_TOKEN_SET = TokenSet.create(LBRACE, RBRACE, LBRACK, RBRACK, LPAREN, RPAREN);
  /**
   * Keywords that open a type body or a switch clause; calcIndent gives them no indent, so `case`,
   * `default`, `struct` and `interface` line up with their owner.
   */
  private static final TokenSet BLOCK_START_WORDS_TOKEN_SET =
    TokenSet.create(INTERFACE, STRUCT, CASE, SWITCH_START, DEFAULT);
  /**
   * Children of these lists, except the parentheses, get a normal indent in calcIndent, and
   * getChildAttributes indents new children typed into them.
   */
  private static final TokenSet ARGUMENT_LIST_TOKEN_SET = TokenSet.create(ARGUMENT_LIST, BUILTIN_ARGUMENT_LIST);

  /**
   * Shared by the whole tree: the parent constructor copies the parent's context, so rules,
   * settings and the spacing builder are the same for every block.
   */
  @NotNull final GoFormattingContext myContext;
  /**
   * Null only for the root block; findParentBlock follows this chain upward.
   */
  @Nullable private final GoFormattingBlock myParent;
  @NotNull private final PsiElement myPsi;
  @NotNull private final ASTNode myNode;
  @Nullable private final Alignment myAlignment;
  @Nullable private final Indent myIndent;
  @Nullable private final Wrap myWrap;
  /**
   * Alignment rules handed down by the parent; used for the children's alignments and for deciding
   * where VoidBlock anchors go.
   */
  @Nullable private final GoChildrenAlignment myChildrenAlignment;
  /**
   * Nesting depth of expressions at this block; the binary-operator cutoff in getSpacing and
   * spacingForSliceIndices both read it, and a depth above 1 removes the spaces around slice
   * colons.
   */
  private final int myExprDepth;
  /**
   * Null until the first getSubBlocks call; after that it holds the same list for every later
   * call.
   */
  @Nullable private List<Block> mySubBlocks;

  GoFormattingBlock(@NotNull GoFormattingContext context,
                    @Nullable GoFormattingBlock parent,
                    @NotNull ASTNode node,
                    @Nullable Alignment alignment,
                    @Nullable Indent indent,
                    @Nullable Wrap wrap,
                    @Nullable GoChildrenAlignment childrenAlignment, int exprDepth) {
    myContext = context;
    myParent = parent;
    myPsi = node.getPsi();
    myNode = node;
    myAlignment = alignment;
    myIndent = indent;
    myWrap = wrap;
    myChildrenAlignment = childrenAlignment;
    myExprDepth = exprDepth;
  }

  /**
   * Child constructor: takes the context from the parent and derives the expression depth from the
   * parent block and this node's PSI.
   */
  GoFormattingBlock(@NotNull GoFormattingBlock parent,
                    @NotNull ASTNode node,
                    @Nullable Alignment alignment,
                    @Nullable Indent indent,
                    @Nullable Wrap wrap,
                    @Nullable GoChildrenAlignment childrenAlignment) {
    this(parent.myContext, parent, node, alignment, indent, wrap, childrenAlignment, GoFormatterUtil.getChildExprDepth(parent, node.getPsi()));
  }

  @Nullable
  GoFormattingBlock getParent() {
    return myParent;
  }

  @NotNull
  private PsiElement getPsi() {
    return myPsi;
  }

  @Nullable
  GoFormattingBlock findParentBlock(@NotNull PsiElement element) {
    // Starts at this block itself, not its parent, and compares PSI by identity, so an
    // equal-but-distinct element is not matched.
    for (GoFormattingBlock block = this; block != null; block = block.getParent()) {
      if (block.getPsi() == element) return block;
    }
    return null;
  }

  @Nullable
  GoFormattingBlock findChildBlock(@NotNull PsiElement childElement) {
    // Searches direct children only and forces them to be built; VoidBlocks and other non-Go
    // blocks fail the cast and are skipped.
    for (Block block : getSubBlocks()) {
      GoFormattingBlock goBlock = ObjectUtils.tryCast(block, GoFormattingBlock.class);
      if (goBlock != null && childElement == goBlock.getPsi()) return goBlock;
    }
    return null;
  }

  int getExprDepth() {
    return myExprDepth;
  }

  @NotNull
  private static Indent indentIfNotBrace(@NotNull ASTNode child) {
    // For example, inside `{ x := 1 }` the `{` and `}` get no indent and the statement gets a
    // normal indent.
    Indent indent = BRACES_TOKEN_SET.contains(child.getElementType()) ? Indent.getNoneIndent() : Indent.getNormalIndent();
    return indent;
  }

  private static boolean isTopLevelDeclaration(@NotNull PsiElement element) {
    return element instanceof GoPackageClause || element instanceof GoImportList || element instanceof GoTopLevelDeclaration;
  }

  /**
   * Used after a multiline comment that ends on the same line as the next element: an import list
   * or top-level declaration is still pushed to its own line.
   */
  private static boolean isNeedLineBreakAfterMultilineComment(@NotNull PsiElement element) {
    return element instanceof GoImportList || element instanceof GoTopLevelDeclaration;
  }

  /**
   * One line feed, keeping existing breaks.
   */
  private static Spacing lineBreak() {
    return lineBreak(true);
  }

  private static Spacing lineBreak(boolean keepLineBreaks) {
    return lineBreak(0, keepLineBreaks);
  }

  /**
   * The minimum line feeds are lineBreaks + 1, with no spaces. With keepLineBreaks, up to one
   * blank line is kept; without it, none is. For example, lineBreak(1, true) needs two line feeds,
   * which forces one blank line.
   */
  private static Spacing lineBreak(int lineBreaks, boolean keepLineBreaks) {
    return Spacing.createSpacing(0, 0, lineBreaks + 1, keepLineBreaks, keepLineBreaks ? 1 : 0);
  }

  /**
   * Zero spaces and no kept line breaks, so the two blocks are joined on one line.
   */
  private static Spacing none() {
    return Spacing.createSpacing(0, 0, 0, false, 0);
  }

  /**
   * Exactly one space, and no kept line breaks.
   */
  private static Spacing one() {
    return Spacing.createSpacing(1, 1, 0, false, 0);
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @Nullable
  @Override
  public Wrap getWrap() {
    return myWrap;
  }

  @Nullable
  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @Nullable
  @Override
  public Alignment getAlignment() {
    return myAlignment;
  }

  @Override
  public boolean isIncomplete() {
    return false;
  }

  @Override
  public boolean isLeaf() {
    // A node with no child nodes is a leaf, so token blocks never build sub-blocks.
    return myNode.getFirstChildNode() == null;
  }

  @NotNull
  @Override
  public List<Block> getSubBlocks() {
    // Built once and cached, because the formatter and helpers such as findChildBlock and
    // getChildAttributes may ask for the children many times.
    if (mySubBlocks == null) {
      mySubBlocks = buildSubBlocks();
    }
    return mySubBlocks;
  }

  @NotNull
  private List<Block> buildSubBlocks() {
    // The two split cases are tried first; when one of them applies, its blocks are the whole
    // result and the general per-child loop below is skipped.
    List<Block> blocks = new ArrayList<>();
    PsiElement psi = myNode.getPsi();

    if (splitCallExpression(psi, blocks)) {
      return blocks;
    }

    if (splitReturnStatement(psi, blocks)) {
      return blocks;
    }

    GoFormattingRules formattingRules = myContext.getFormattingRules();
    // Per-child alignment rules, derived from this node, the formatting rules and the rules this
    // block was given.
    Map<PsiElement, GoChildrenAlignment> childrenAlignmentMap = GoChildrenAlignment.buildChildrenAlignmentMap(
      psi, formattingRules, myChildrenAlignment
    );

    // Separate alignment for comments, so that trailing comments on neighbouring children can line
    // up with each other.
    GoChildrenAlignment commentsAlignment = GoChildrenAlignment.buildCommentAlignment(this, psi, formattingRules, childrenAlignmentMap);
    Map<PsiElement, Wrap> childrenWrap = getChildrenWrap(psi);

    for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType childType = child.getElementType();
      // Zero-length nodes and whitespace get no block; whitespace is controlled only through
      // getSpacing.
      if (child.getTextRange().getLength() == 0 || childType == TokenType.WHITE_SPACE) continue;

      PsiElement childPsi = child.getPsi();
      // The optional anchor before the child must be added before the child's own block so that
      // block order follows text offsets.
      ContainerUtil.addIfNotNull(blocks, createVoidBlockBeforeChild(childPsi, commentsAlignment));

      Wrap childWrap = childrenWrap.get(childPsi);
      // The wrap map only has entries for list items after the first, so most children get a null
      // wrap.
      GoFormattingBlock subBlock = buildSubBlock(child, childrenAlignmentMap.get(childPsi), commentsAlignment.getAlignment(childPsi), childWrap);
      blocks.add(subBlock);

      // The optional anchor after the child is placed at its end offset, behind its block.
      ContainerUtil.addIfNotNull(blocks, createVoidBlockAfterChild(childPsi));
    }
    return blocks;
  }

  /**
   * Maps list items to a wrap. The first item is dropped, so wrapping is only ever offered between
   * items. Every remaining item in one list shares a single Wrap instance, made with the style
   * chosen by the matching setting.
   */
  @NotNull
  private Map<PsiElement, Wrap> getChildrenWrap(@NotNull PsiElement parent) {
    Map<PsiElement, Wrap> result = new HashMap<>();
    CommonCodeStyleSettings settings = myContext.getCommonCodeStyleSettings();
    GoCodeStyleSettings goSettings = myContext.getGoCodeStyleSettings();
    if (parent instanceof GoArgumentList) {
      Wrap childWrap = Wrap.createWrap(settings.CALL_PARAMETERS_WRAP, true);
      for (PsiElement child : CollectionsKt.drop(GoPsiUtil.getArguments(((GoArgumentList)parent)), 1)) {
        result.put(child, childWrap);
      }
    }
    else if (parent instanceof GoLiteralValue) {
      Wrap childWrap = Wrap.createWrap(goSettings.WRAP_COMP_LIT, true);
      for (GoElement child : CollectionsKt.drop(((GoLiteralValue)parent).getElementList(), 1)) {
        result.put(child, childWrap);
      }
    }
    else if (parent instanceof GoParameters) {
      // Parameter lists inside a result clause use the result wrap setting; all others use the
      // parameter wrap setting.
      Wrap childWrap = parent.getParent() instanceof GoResult
                       ? Wrap.createWrap(goSettings.WRAP_FUNC_RESULT, true)
                       : Wrap.createWrap(goSettings.WRAP_FUNC_PARAMS, true);
      for (GoParameterDeclaration child : CollectionsKt.drop(((GoParameters)parent).getParameterDeclarationList(), 1)) {
        result.put(child, childWrap);
      }
    }
    else if (GoFormatterUtil.isLongOneLineFunctionBlock(parent)) {
      for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (!(child instanceof LeafPsiElement) || child.getElementType() == RBRACE) {
          result.put(child.getPsi(), Wrap.createWrap(WrapType.ALWAYS, true));
        }
      }
    }
    return result;
  }

  /**
   * Splits a call into a qualifier block and an identifier-plus-arguments block. It only applies
   * when the callee is a qualified reference whose text spans lines, the final line of that text
   * has no dot, and the argument list is multiline. For example, callee text `pkg.\nFunc` gives
   * the final piece `\nFunc`, so the call is split; `pkg\n.Func` gives `\n.Func`, so it is not.
   */
  private boolean splitCallExpression(@NotNull PsiElement element,
                                      @NotNull List<Block> blocks) {
    GoCallExpr call = ObjectUtils.tryCast(element, GoCallExpr.class);
    if (call == null) return false;

    GoReferenceExpression expression = ObjectUtils.tryCast(call.getExpression(), GoReferenceExpression.class);
    // A callee that is not a reference expression yields empty text, so lastIndexOf returns -1 and
    // no split happens.
    String text = expression != null ? expression.getText() : "";
    int lastLineStart = text.lastIndexOf("\n");
    if (lastLineStart >= 0) {
      String lastLine = text.substring(lastLineStart);
      if (!lastLine.contains(".") && isMultiline(call.getArgumentList(), myContext.getFormattingRules())) {
        GoQualifier qualifier = expression.getQualifier();
        if (qualifier != null) {
          PsiElement identifier = expression.getIdentifier();
          blocks.add(new GoCallQualifierBlock(this, myNode, qualifier, identifier));
          blocks.add(new GoCallArgListBlock(this, myNode, identifier, call.getArgumentList()));
          return true;
        }
      }
    }
    return false;
  }

  private boolean splitReturnStatement(@NotNull PsiElement element,
                                       @NotNull List<Block> blocks) {
    GoReturnStatement returnStmt = ObjectUtils.tryCast(element, GoReturnStatement.class);
    if (returnStmt != null && shouldIndentExpressions(returnStmt)) {
      // Walks from the first child, the `return` keyword, over every non-whitespace sibling. Only
      // expressions are indented; the keyword and commas get a null indent.
      for (ASTNode node = returnStmt.getFirstChild().getNode(); node != null; node = node.getTreeNext()) {
        if (!isEmptyOrWhitespace(node)) {
          // Normal indent that is not relative to the direct parent and is enforced onto children,
          // so the pieces of a multiline expression move with it.
          Indent indent = node.getPsi() instanceof GoExpression ? Indent.getIndent(Indent.Type.NORMAL, false, true) : null;
          blocks.add(new GoFormattingBlock(this, node, null, indent, null, null));
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Needs at least two expressions. It returns true as soon as any expression starts on a later
   * line than the previous one, where the first expression is compared with the `return` keyword.
   * Otherwise it returns true only if more than one expression is multiline. For example, `return
   * a,\n b` is true, and so is `return f(\n), g(\n)`.
   */
  private boolean shouldIndentExpressions(@NotNull GoReturnStatement returnStmt) {
    List<GoExpression> expressions = returnStmt.getExpressionList();
    if (expressions.size() >= 2) {
      PsiElement prev = returnStmt.getReturn();
      int multilineCount = 0;
      for (GoExpression expression : expressions) {
        if (countNewLinesBetween(prev, expression) != 0) return true;
        if (isMultiline(expression, myContext.getFormattingRules())) multilineCount++;
        prev = expression;
      }
      return multilineCount > 1;
    }
    return false;
  }

  @Nullable
  private Block createVoidBlockBeforeChild(@NotNull PsiElement child, @NotNull GoChildrenAlignment commentsAlignment) {
    // The inherited rules decide first; a comment falls back to the comment alignment only when
    // those rules give no anchor.
    Alignment voidBlockAlignment = myChildrenAlignment != null ? myChildrenAlignment.getVoidBlockAlignmentBefore(child)
                                                               : null;
    if (voidBlockAlignment == null && child instanceof PsiComment) voidBlockAlignment = commentsAlignment.getVoidBlockAlignmentBefore(child);

    if (voidBlockAlignment == null) return null;

    // A zero-width anchor at the child's start; with the alignment set on it, the child's start
    // can be aligned without changing the child block's own alignment.
    int offset = child.getTextRange().getStartOffset();
    return new VoidBlock(offset, voidBlockAlignment);
  }

  @Nullable
  private Block createVoidBlockAfterChild(@NotNull PsiElement child) {
    Alignment voidBlockAlignment = myChildrenAlignment != null ? myChildrenAlignment.getVoidBlockAlignmentAfter(child) : null;
    if (voidBlockAlignment == null) return null;

    int offset = child.getTextRange().getEndOffset();
    return new VoidBlock(offset, voidBlockAlignment);
  }

  /**
   * Chooses the block class from the node type. Line and block comments get their own block
   * classes, and so does a raw string containing a newline; everything else becomes a plain
   * GoFormattingBlock. The given wrap is used only for the plain block, and the raw-string block
   * gets no indent argument.
   */
  @NotNull
  private GoFormattingBlock buildSubBlock(@NotNull ASTNode child,
                                          @Nullable GoChildrenAlignment childrenAlignment,
                                          @Nullable Alignment alignmentForComment,
                                          @Nullable Wrap wrap) {
    Alignment alignment = getAlignment(child.getPsi(), alignmentForComment);
    Indent indent = calcIndent(child);
    IElementType type = child.getElementType();
    if (type == GoParserDefinition.Lazy.LINE_COMMENT) {
      return new GoLineCommentBlock(this, child, alignment, indent, childrenAlignment);
    }
    else if (type == GoParserDefinition.Lazy.MULTILINE_COMMENT) {
      return new GoMultilineCommentBlock(this, child, alignment, indent, childrenAlignment);
    }
    else if (type == GoTypes.RAW_STRING && child.textContains('\n')) {
      return new GoRawStringFormattingBlock(this, child, alignment, childrenAlignment);
    }
    else {
      return new GoFormattingBlock(this, child, alignment, indent, wrap, childrenAlignment);
    }
  }

  @Nullable
  private Alignment getAlignment(@NotNull PsiElement psi, @Nullable Alignment alignmentForComment) {
    // A comment always takes the supplied comment alignment, even when it is null; the inherited
    // rules are consulted only for non-comments.
    if (psi instanceof PsiComment) return alignmentForComment;

    return myChildrenAlignment != null ? myChildrenAlignment.getAlignment(psi) : null;
  }

  /**
   * An ordered list of rules in which the first match returns, so moving a check changes results.
   * For example, the LABELED_STATEMENT check runs before the BLOCKS check, so a label inside a
   * block stays flush with the braces. A definition that matches neither nested case falls through
   * to the later rules.
   */
  @NotNull
  private Indent calcIndent(@NotNull ASTNode child) {
    IElementType parentType = myNode.getElementType();
    IElementType type = child.getElementType();
    PsiElement psi = child.getPsi();

    if (type == PARAM_DEFINITION) {
      return Indent.getContinuationIndent();
    }
    else if (type == VAR_DEFINITION || type == CONST_DEFINITION) {
      // In `a, b := ...` the definitions are continuation-indented except the first, which keeps
      // its place.
      if (parentType == SHORT_VAR_DECLARATION) {
        return Indent.getContinuationWithoutFirstIndent();
      }
      else if (isSpecInDeclarationWithoutLParen(myNode)) {
        return Indent.getContinuationIndent();
      }
    }
    if (parentType == PARAMETER_DECLARATION && type instanceof GoTypeStubElementType) {
      return Indent.getContinuationIndent();
    }
    if (parentType == TYPE_LIST && type instanceof GoTypeStubElementType) {
      return Indent.getNormalIndent();
    }
    if (type == LABELED_STATEMENT) {
      return Indent.getNoneIndent();
    }
    // Statements and comments under a label are indented one level from the label.
    if (parentType == LABELED_STATEMENT && (psi instanceof GoStatement || COMMENTS.contains(type))) {
      return Indent.getNormalIndent();
    }
    if (BLOCK_START_WORDS_TOKEN_SET.contains(type)) {
      return Indent.getNoneIndent();
    }
    if (type == COMM_CASE) {
      return Indent.getNoneIndent();
    }
    if (ARGUMENT_LIST_TOKEN_SET.contains(parentType) && type != LPAREN && type != RPAREN) {
      return Indent.getNormalIndent();
    }
    // When the formatting rules say not to indent lone comments, a composite literal that holds
    // only comments and whitespace leaves them unindented.
    if (parentType == LITERAL_VALUE && psi instanceof PsiComment && !myContext.getFormattingRules().indentLiteralLoneComments() &&
        consistsOfCommentsAndWhitespaces(myNode.getPsi())) {
      return Indent.getNoneIndent();
    }
    // Inside block-like nodes, a comment sitting just before a `case` or `default` lines up with
    // that keyword. Other braces, brackets and parentheses get none, and all other children get a
    // normal indent.
    if (GoTokenSets.BLOCKS.contains(parentType)) {
      return isCommentBeforeCase(type, parentType, psi)
             ? Indent.getNoneIndent()
             : indentIfNotBrace(child);
    }
    if (GoTokenSets.SWITCH_STATEMENTS.contains(parentType) && COMMENTS.contains(type)) {
      // A comment in a switch whose nearest earlier non-comment sibling is the opening brace comes
      // before the first case clause; it gets no indent, and later comments are indented.
      PsiElement prevSibling = PsiTreeUtil.skipWhitespacesAndCommentsBackward(psi);
      IElementType prevSiblingType = prevSibling != null ? prevSibling.getNode().getElementType() : null;
      boolean beforeFirstCaseClause = prevSiblingType == LBRACE;
      return beforeFirstCaseClause ? Indent.getNoneIndent() : Indent.getNormalIndent();
    }
    // Grouped declarations indent their specs, and also their comments when at least one spec
    // exists, through indentOfMultipleDeclarationChild.
    if (parentType == IMPORT_DECLARATION) {
      return indentOfMultipleDeclarationChild(type, IMPORT_SPEC);
    }
    else if (parentType == CONST_DECLARATION) {
      return indentOfMultipleDeclarationChild(type, CONST_SPEC);
    }
    else if (parentType == VAR_DECLARATION) {
      return indentOfMultipleDeclarationChild(type, VAR_SPEC);
    }
    else if (parentType == TYPE_DECLARATION) {
      return indentOfMultipleDeclarationChild(type, TYPE_SPEC);
    }
    // In a selector split across lines, the part after the dot, or a comment after it, is indented
    // one level.
    if (parentType == REFERENCE_EXPRESSION &&
        // covers all cases like a.\nb, a.//comment\nb, a.\n//comment.b, a//comment\n.//comment\nc, etc
        (type == IDENTIFIER || COMMENTS.contains(type)) && FormatterUtil.hasPrecedingSiblingOfType(child, DOT)) {
      return Indent.getNormalIndent();
    }
    if (psi instanceof GoExpression) {
      // A value placed after a comment that follows `=` gets no indent; any other expression gets
      // a continuation indent except on its first line.
      Indent indent = isInsideVarOrConstSpecAfterComment(psi) ? Indent.getNoneIndent() : Indent.getContinuationWithoutFirstIndent();
      return indent;
    }
    if (COMMENTS.contains(type)) {
      // A comment nested in an expression follows the expression's continuation lines.
      if (myNode.getPsi() instanceof GoExpression) {
        // comment inside an expression
        return Indent.getContinuationWithoutFirstIndent();
      }
      return GoTokenSets.BLOCKS.contains(parentType) ? Indent.getNormalIndent() : Indent.getNoneIndent();
    }
    return Indent.getNoneIndent();
  }

  /**
   * True for a value inside a var or const spec whose previous visible leaf is a comment that
   * itself comes right after `=`, as in `x = // note` followed by the value on the next line.
   */
  private static boolean isInsideVarOrConstSpecAfterComment(@NotNull PsiElement element) {
    if (element.getParent() instanceof GoVarOrConstSpec) {
      PsiComment comment = ObjectUtils.tryCast(PsiTreeUtil.prevVisibleLeaf(element), PsiComment.class);
      PsiElement beforeComment = comment != null ? PsiTreeUtil.prevVisibleLeaf(comment) : null;
      return beforeComment != null && beforeComment.textMatches("=");
    }
    return false;
  }

  private static boolean isSpecInDeclarationWithoutLParen(@NotNull ASTNode node) {
    IElementType nodeType = node.getElementType();
    if (nodeType != VAR_SPEC && nodeType != CONST_SPEC) return false;

    ASTNode parent = node.getTreeParent();
    // The cast is valid because the element type was just checked as VAR_DECLARATION or
    // CONST_DECLARATION; no left parenthesis means the ungrouped form.
    return parent != null &&
           (parent.getElementType() == VAR_DECLARATION || parent.getElementType() == CONST_DECLARATION) &&
           ((GoVarOrConstDeclaration)parent.getPsi()).getLparen() == null;
  }


  private static boolean isCommentBeforeCase(@NotNull IElementType type, @NotNull IElementType parentType, @NotNull PsiElement psi) {
    // Only comments directly in a case clause qualify; the next non-whitespace, non-comment
    // sibling must be `case`, `default` or a select communication case.
    if (!COMMENTS.contains(type) || !GoTokenSets.CASE_CLAUSES.contains(parentType)) return false;

    PsiElement nextSibling = PsiTreeUtil.skipWhitespacesAndCommentsForward(psi);
    IElementType nextType = nextSibling != null ? nextSibling.getNode().getElementType() : null;
    return nextType == CASE || nextType == DEFAULT || nextSibling instanceof GoCommCase;
  }

  private Indent indentOfMultipleDeclarationChild(@NotNull IElementType childType, @NotNull IElementType specType) {
    // The spec itself is always indented. A comment is indented only when the declaration holds at
    // least one spec of this kind; keywords and parentheses get no indent.
    if (childType == specType) return Indent.getNormalIndent();

    return COMMENTS.contains(childType) && myNode.findChildByType(specType) != null
           ? Indent.getNormalIndent()
           : Indent.getNoneIndent();
  }

  @Override
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // A pair ending in a VoidBlock, directly or as the last sub-block of child1, is glued to what
    // follows. This keeps the anchor touching the text it aligns.
    if (child1 instanceof VoidBlock ||
        (child1 != null && ContainerUtil.getLastItem(child1.getSubBlocks()) instanceof VoidBlock)) {
      return none();
    }
    // One space before an anchor; its alignment can then move it.
    if (child2 instanceof VoidBlock) {
      return one();
    }
    // Pairs involving any other block class, including a null child1, go straight to the spacing
    // builder.
    if (!(child1 instanceof GoFormattingBlock) || !(child2 instanceof GoFormattingBlock)) {
      return myContext.getSpacingBuilder().getSpacing(this, child1, child2);
    }

    ASTNode n1 = ((GoFormattingBlock)child1).getNode();
    ASTNode n2 = ((GoFormattingBlock)child2).getNode();
    PsiElement psi1 = n1.getPsi();
    PsiElement psi2 = n2.getPsi();
    IElementType type1 = n1.getElementType();
    IElementType type2 = n2.getElementType();

    if (psi1 == null || psi2 == null) {
      LOG.error("Cannot calculate spacing between:\n" +
                type1 + ": '" + n1.getText() + "' and \n" + type2 + ": '" + n2.getText() + "'\n");
      return myContext.getSpacingBuilder().getSpacing(this, child1, child2);
    }

    if (type1 == FIELD_DEFINITION && psi2 instanceof GoType) {
      return one();
    }

    // Adjacent children share a parent, so psi1's parent is also the parent of psi2 for the checks
    // below.
    PsiElement parent = psi1.getParent();
    if ((type1 == COLON || type2 == COLON) && parent instanceof GoIndexOrSliceExpr) {
      return spacingForSliceIndices(type1, type2, type1 == COLON ? psi1 : psi2, (GoIndexOrSliceExpr)parent);
    }

    // Recovers from a parse error at an opening brace by keeping one space before it.
    if (psi2 instanceof PsiErrorElement && psi2.textMatches("{")) {
      return one();
    }

    // An `else` that is not inside an else statement still gets one space before it.
    if (type2 == ELSE && !(psi2.getParent() instanceof GoElseStatement)) {
      return one();
    }

    if (psi1 instanceof GoIfStatement && psi2 instanceof PsiErrorElement && psi2.textMatches("else")) {
      return one();
    }

    Spacing spacingForStructOrInterfaceType = getSpacingForStructOrInterfaceType(parent, type1, type2);
    if (spacingForStructOrInterfaceType != null) {
      return spacingForStructOrInterfaceType;
    }

    Spacing topLevelDeclarationsSpacing = getTopLevelDeclarationSpacing(psi1, psi2, type1);
    if (topLevelDeclarationsSpacing != null) {
      return topLevelDeclarationsSpacing;
    }
    // Consecutive statements always get a line break, keeping existing blank lines up to the
    // limit.
    if (psi1 instanceof GoStatement && psi2 instanceof GoStatement) {
      return lineBreak();
    }
    if (parent instanceof GoBlock) {
      Spacing spacingInBlock = getSpacingInBlock(type1, type2, (GoBlock)parent);
      if (spacingInBlock != null) {
        return spacingInBlock;
      }
    }

    // Each dependent setting is asked in order, and the first non-null answer is used.
    for (GoDependentLFSpacingSettings dependentSettings : myContext.getDependentLFSpacingSettings()) {
      Spacing spacing = dependentSettings.getSpacing(parent, type1, type2);
      if (spacing != null) {
        return spacing;
      }
    }

    Spacing spacingForComments = getSpacingForComment(parent, psi1, psi2, type1, type2);
    if (spacingForComments != null) return spacingForComments;

    if ((type1 == VAR_DEFINITION || type1 == CONST_DEFINITION) && psi2 instanceof GoType) {
      return one();
    }

    if (type1 == IDENTIFIER && psi2 instanceof GoType && parent instanceof GoSpecType) {
      return one();
    }

    // A label with no statement, followed by `}`, gets exactly one line break and no blank lines.
    if (type2 == RBRACE && psi1 instanceof GoLabeledStatement && ((GoLabeledStatement)psi1).getStatement() == null) {
      return lineBreak(0, false);
    }

    // Under the depth algorithm, spaces are put around the operator only when its precedence is
    // below the cutoff for this expression and depth. For example, with a cutoff of 5, an operator
    // of precedence 4 gets `a + b`, while one of precedence 5 gets `a*b`. Either way, existing
    // line breaks are kept.
    if (parent instanceof GoBinaryExpr && myContext.getFormattingRules().useDepthAlgorithmForBinaryExpressions()) {
      boolean hasComment = COMMENTS.contains(type1) || COMMENTS.contains(type2);
      PsiElement operator = ((GoBinaryExpr)parent).getOperator();
      // Pairs involving comments skip this rule, so that a comment next to an operator keeps the
      // other spacing rules.
      if (!hasComment && operator != null && (psi1 == operator || psi2 == operator)) {
        int cutoff = GoFormatterUtil.cutoff(myContext, (GoBinaryExpr)parent, myExprDepth);
        int precedence = GoFormatterUtil.getPrecedence(operator.getNode().getElementType());
        boolean printBlank = precedence < cutoff;
        return printBlank ? Spacing.createSpacing(1, 1, 0, true, 0) : Spacing.createSpacing(0, 0, 0, true, 0);
      }
    }

    // Removes the spaces around `+`-like and `*`-like operators when mustNotHaveSpacing says the
    // expression is nested in a way that calls for compact printing.
    if ((parent instanceof GoAddExpr || parent instanceof GoMulExpr) && mustNotHaveSpacing(parent, psi2)) {
      return none();
    }
    return myContext.getSpacingBuilder().getSpacing(this, child1, child2);
  }

  /**
   * An empty block such as `if x {}` that is not a function body gets a line break between its
   * braces. A function body that, like its signature, fits on one line gets `{}` with no space
   * when empty; otherwise each brace and semicolon gets one space, as in `func f() { return }`.
   */
  private Spacing getSpacingInBlock(@NotNull IElementType type1, @NotNull IElementType type2, @NotNull GoBlock block) {
    PsiElement grandParent = block.getParent();
    if (type1 == LBRACE && type2 == RBRACE && !(grandParent instanceof GoSignatureOwner)) {
      return lineBreak(0, true);
    }
    if (grandParent instanceof GoSignatureOwner &&
        !isMultiline(block, myContext.getFormattingRules()) &&
        (type1 == SEMICOLON || type1 == LBRACE || type2 == RBRACE) &&
        !isMultiline(grandParent, myContext.getFormattingRules())) {
      return (type1 == LBRACE && type2 == RBRACE) ? none() : one();
    }
    return null;
  }

  /**
   * Consecutive top-level items of the same PSI class, or of any two functions or methods, get a
   * single line break. Different kinds, such as imports followed by a function, get a forced blank
   * line; an item after a semicolon counts as well.
   */
  private static Spacing getTopLevelDeclarationSpacing(@NotNull PsiElement psi1, @NotNull PsiElement psi2, @NotNull IElementType type1) {
    if (isTopLevelDeclaration(psi2) && (isTopLevelDeclaration(psi1) || type1 == SEMICOLON)) {
      boolean sameKind = psi1.getClass().equals(psi2.getClass()) ||
                         psi1 instanceof GoFunctionOrMethodDeclaration && psi2 instanceof GoFunctionOrMethodDeclaration;
      return sameKind ? lineBreak() : lineBreak(1, true);
    }
    return null;
  }

  @NotNull
  private Spacing spacingForSliceIndices(@NotNull IElementType type1,
                                         @NotNull IElementType type2,
                                         @NotNull PsiElement colon,
                                         @NotNull GoIndexOrSliceExpr slice) {
    // There is never a space between `[` and a leading colon, as in `a[:n]`.
    if (type1 == LBRACK && type2 == COLON) return none();

    if (myExprDepth > 1) return none();

    // Without split indices, a colon gets spaces only when an expression lies on both sides and
    // one of them is binary. For example, `a[i+1 : j]` keeps spaces and `a[i:j]` does not.
    if (!myContext.getFormattingRules().splitSliceIndices()) {
      PsiElement next = PsiTreeUtil.skipWhitespacesForward(colon);
      if (!(next instanceof GoExpression)) return none();

      PsiElement previous = PsiTreeUtil.skipWhitespacesBackward(colon);
      if (!(previous instanceof GoExpression)) return none();

      return previous instanceof GoBinaryExpr || next instanceof GoBinaryExpr ? one() : none();
    }

    // With split indices, every colon gets one space when at least two indices are present and any
    // of them is binary, as in `s[lo+1 : hi]`; otherwise none.
    Trinity<GoExpression, GoExpression, GoExpression> indices = slice.getIndices();
    List<GoExpression> expressions = ContainerUtil.addAllNotNull(new ArrayList<>(), indices.first, indices.second, indices.third);
    if (expressions.size() > 1) {
      for (GoExpression expression : expressions) {
        if (expression instanceof GoBinaryExpr) return one();
      }
    }
    return none();
  }

  /**
   * Decides whether the spaces around a `+`-like or `*`-like operator are dropped, by working
   * through the expression's context. It first keeps spaces when the right operand is a unary
   * expression that needs them. Multiline expressions are handled separately. For single-line
   * ones, being in an index, a multiple assignment, a bool context or nested indexes drops the
   * spaces. Otherwise it recurses on the enclosing add or mul expression, skipping parentheses.
   */
  private boolean mustNotHaveSpacing(@NotNull PsiElement expression, @Nullable PsiElement psi2) {
    if (!(expression instanceof GoBinaryExpr)) return false;

    PsiElement parent = expression.getParent();
    GoExpression right = ((GoBinaryExpr)expression).getRight();
    if (right instanceof GoUnaryExpr && needSpace((GoUnaryExpr)right)) {
      return false;
    }

    // A multiline expression is joined only for an operand that is neither a comment nor first on
    // its line, and only inside a multi-argument or builtin call or beneath a binary expression of
    // another kind.
    if (isMultiline(expression, myContext.getFormattingRules())) {
      return !(psi2 instanceof PsiComment) &&
             !isFirstElementOnLine(psi2) &&
             (isInArgumentListWithFewArguments(expression) || hasBinaryExpressionParentOfAnotherType(expression));
    }
    if (parent instanceof GoIndexOrSliceExpr) return true;
    if (isMultipleAssignment(parent)) return true;

    // A single-line operand inside a builtin call, a call with several arguments, or a nested
    // index, comparison or multiple assignment reached through calls, is compacted, except before
    // a comment.
    if (isInIndexOrMultipleAssignmentOrArgumentListWithFewArguments(expression)) {
      return !(psi2 instanceof PsiComment);
    }
    if (!(psi2 instanceof PsiComment) && hasBinaryExpressionParentOfAnotherType(expression)) return true;
    if (hasBoolExpressionParent(expression)) return true;

    // a[(b + c)][(d + e)]
    if (GoPsiTreeUtil.goTraverser().api.parents(expression).filter(e -> isInIndex(e)).size() > 1) return true;

    // Parentheses are skipped so that `(a*b) + c` is judged by the enclosing sum.
    PsiElement firstNotParensParent = PsiTreeUtil.skipParentsOfType(expression, GoParenthesesExpr.class);
    if (firstNotParensParent instanceof GoAddExpr || firstNotParensParent instanceof GoMulExpr) {
      return mustNotHaveSpacing(firstNotParensParent, psi2);
    }
    if (isInMultiArgumentsCall(expression)) return true;

    return false;
  }

  /**
   * Walks outward from the call whose argument list holds the expression. It passes through calls
   * used as arguments of other calls and through calls used as method receivers. It returns true
   * when a method call chained on a call result has more than one argument; any other parent ends
   * the walk with false.
   */
  private static boolean isInMultiArgumentsCall(@NotNull PsiElement expression) {
    GoArgumentList arguments = ObjectUtils.tryCast(expression.getParent(), GoArgumentList.class);
    GoCallExpr call = ObjectUtils.tryCast(arguments != null ? arguments.getParent() : null, GoCallExpr.class);
    while (call != null) {
      PsiElement callParent = call.getParent();
      if (callParent instanceof GoReferenceExpression) {
        call = ObjectUtils.tryCast(callParent.getParent(), GoCallExpr.class);
        if (call != null && call.getArgumentList().getExpressionList().size() > 1) return true;
      }
      else if (callParent instanceof GoArgumentList) {
        call = ObjectUtils.tryCast(callParent.getParent(), GoCallExpr.class);
      }
      else {
        break;
      }
    }
    return false;
  }

  /**
   * Keeps a space between a binary operator and a unary operand when dropping it would fuse them
   * into another token. For example, `a - -b` would become `--`, `a / *b` would start a comment,
   * and `a & ^b` would become the `&^` operator.
   */
  private static boolean needSpace(@NotNull GoUnaryExpr expression) {
    PsiElement operator = expression.getOperator();
    IElementType operatorType = operator != null ? operator.getNode().getElementType() : null;
    if (operatorType == PLUS || operatorType == MINUS || operatorType == BIT_AND) {
      return hasPrevSiblingWithNodeType(expression, operatorType);
    }
    if (operatorType == MUL) {  // a / *b
      return hasPrevSiblingWithNodeType(expression, QUOTIENT);
    }
    if (operatorType == BIT_XOR) { // a & ^b
      return hasPrevSiblingWithNodeType(expression, BIT_AND);
    }
    return false;
  }

  private static boolean hasPrevSiblingWithNodeType(@NotNull PsiElement element, @NotNull IElementType nodeType) {
    // Only whitespace is skipped, so an intervening comment means no match.
    PsiElement prev = PsiTreeUtil.skipSiblingsBackward(element, PsiWhiteSpace.class);
    return prev != null && prev.getNode().getElementType() == nodeType;
  }

  // x = ((a + b) && ((c + d)))
  private static boolean hasBoolExpressionParent(@NotNull PsiElement element) {
    // Climbs past mul, add and parenthesis ancestors and, when that ancestor is a conditional
    // expression, goes one step further. It then asks whether the result is a bool expression.
    PsiElement parent = PsiTreeUtil.skipParentsOfType(element, GoMulExpr.class, GoAddExpr.class, GoParenthesesExpr.class);
    parent = parent instanceof GoConditionalExpr ? parent.getParent() : parent;
    return GoExpressionUtil.isBoolExpression(parent);
  }

  // (a * b) < ((c ^ d) * (f - e))
  private static boolean isInIndexOrMultipleAssignmentOrArgumentListWithFewArguments(@NotNull PsiElement element) {
    // Looks at the chain of argument-list, conversion and call ancestors above the parent and
    // stops at the first ancestor of another kind. A match is a builtin argument list, an argument
    // list with more than one expression, or a call or conversion that itself sits in a binary
    // expression, an index or a multiple assignment.
    PsiElement find = GoPsiTreeUtil.goTraverser().api
      .parents(element.getParent())
      .takeWhile(e -> e instanceof GoArgumentList || e instanceof GoConversionExpr || e instanceof GoCallExpr)
      .find(e -> {
        if (e instanceof GoBuiltinArgumentList) return true;
        if (e instanceof GoArgumentList && ((GoArgumentList)e).getExpressionList().size() > 1) return true;
        return e instanceof GoExpression && isInBinaryExpressionOrIndexOrMultipleAssignment((PsiElement)e);
      });
    return find != null;
  }

  private static boolean isInArgumentListWithFewArguments(@NotNull PsiElement element) {
    // Like the previous walk, but it also passes through binary expressions and matches only
    // builtin argument lists or argument lists with more than one expression.
    PsiElement find = GoPsiTreeUtil.goTraverser().api
      .parents(element.getParent())
      .takeWhile(e -> e instanceof GoBinaryExpr || e instanceof GoArgumentList || e instanceof GoConversionExpr || e instanceof GoCallExpr)
      .find(e -> {
        if (e instanceof GoBuiltinArgumentList) return true;
        if (e instanceof GoArgumentList && ((GoArgumentList)e).getExpressionList().size() > 1) return true;
        return false;
      });
    return find != null;
  }

  private static boolean hasBinaryExpressionParentOfAnotherType(@NotNull PsiElement element) {
    boolean mul = element instanceof GoMulExpr;
    // Climbs past ancestors of the same kind, mul or add. True when the next ancestor is still a
    // binary expression, such as a sum inside a comparison.
    PsiElement parent = PsiTreeUtil.skipParentsOfType(element, mul ? GoMulExpr.class : GoAddExpr.class);
    return parent instanceof GoBinaryExpr;
  }

  // matches "a / (b * c)" & ((a ^ b) * c) etc
  private static boolean isInBinaryExpressionOrIndexOrMultipleAssignment(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    return parent instanceof GoBinaryExpr || isMultipleAssignment(parent) || isInIndex(element);
  }

  // a[b * c]
  private static boolean isInIndex(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // True only for the index part, never for the expression being indexed: in `a[b*c]` it holds
    // for `b*c` but not for `a`.
    return element instanceof GoExpression && parent instanceof GoIndexOrSliceExpr && ((GoIndexOrSliceExpr)parent).getExpression() != element;
  }

  private static boolean isMultipleAssignment(@NotNull PsiElement element) {
    // More than one right-hand expression, as in `a, b = x, y` or `var a, b = x, y`.
    return element instanceof GoAssignmentStatement && ((GoAssignmentStatement)element).getExpressionList().size() > 1 ||
           element instanceof GoVarSpec && ((GoVarSpec)element).getExpressionList().size() > 1;
  }

  @Nullable
  private Spacing getSpacingForComment(@NotNull PsiElement parent,
                                       @NotNull PsiElement psi1,
                                       @NotNull PsiElement psi2,
                                       @NotNull IElementType type1,
                                       @NotNull IElementType type2) {
    boolean secondIsComment = COMMENTS.contains(type2);

    // Applies after a block comment, or to a comment following a top-level declaration. When a
    // line break already separates the pair, a declaration followed by a comment gets a forced
    // blank line, and a comment followed by anything gets a single kept break. When no line break
    // separates them, the later checks handle only a block comment in front.
    if (type1 == MULTILINE_COMMENT || (isTopLevelDeclaration(psi1) && secondIsComment)) {
      if (countNewLinesBetween(psi1, psi2) != 0) {
        return !COMMENTS.contains(type1) ? lineBreak(1, true) : lineBreak(0, true);
      }
      else if (type1 == MULTILINE_COMMENT) {
        // A block comment that spans lines, or one followed by `)`, is glued to the next element.
        if (isMultiline(psi1, myContext.getFormattingRules()) || type2 == RPAREN) {
          return none();
        }
        if (isNeedLineBreakAfterMultilineComment(psi2)) {
          return lineBreak(false);
        }
        if (type2 == COMMA) {
          return none();
        }
        if (type2 == RBRACE) {
          if (parent.getNode().getElementType() == BLOCK) {
            return Spacing.createSpacing(0, 0, 1, false, 0);
          }
          PsiElement elementBeforeComment = PsiTreeUtil.skipWhitespacesBackward(psi1);
          boolean loneComment = elementBeforeComment != null && elementBeforeComment.getNode().getElementType() == LBRACE;
          return loneComment ? one() : none();
        }
        return one();
      }
    }
    return null;
  }

  @Nullable
  private Spacing getSpacingForStructOrInterfaceType(PsiElement parent, IElementType type1, IElementType type2) {
    // One-line types are written compactly, as `struct{}` and `struct{ a int }`. Multiline ones
    // get `struct {` with line breaks after `{` and before `}`, and those breaks keep blank lines
    // only after a comment.
    if (!(parent instanceof GoStructType) && !(parent instanceof GoInterfaceType)) return null;

    boolean oneLineType = !isMultiline(parent, myContext.getFormattingRules());

    if ((type1 == STRUCT || type1 == INTERFACE) && type2 == LBRACE) {
      return oneLineType ? none() : one();
    }
    if (type1 == LBRACE && type2 == RBRACE) {
      return oneLineType ? none() : lineBreak(false);
    }
    if (type1 == LBRACE && COMMENTS.contains(type2)) {
      // A comment right after `{` gets one space, keeping any existing line breaks and up to one
      // blank line.
      return Spacing.createSpacing(1, 1, 0, true, 1);
    }
    if (type1 == LBRACE || type2 == RBRACE) {
      return oneLineType ? one() : lineBreak(COMMENTS.contains(type1));
    }
    return null;
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int newChildIndex) {
    // Gives the indent for a child typed at newChildIndex, for example after pressing Enter.
    // Blocks, grouped declarations and argument lists indent it; other nodes do not.
    Indent childIndent = Indent.getNoneIndent();
    IElementType parentType = myNode.getElementType();
    if (GoTokenSets.BLOCKS.contains(parentType) ||
        parentType == IMPORT_DECLARATION ||
        parentType == CONST_DECLARATION ||
        parentType == VAR_DECLARATION ||
        parentType == TYPE_DECLARATION ||
        ARGUMENT_LIST_TOKEN_SET.contains(parentType)) {
      childIndent = Indent.getNormalIndent();
    }

    // In switch and select statements, a child inserted before an existing sub-block is indented
    // relative to the direct parent unless the block before it is the opening brace. At the end of
    // the list, no block is found and the indent stays none.
    if (parentType == EXPR_SWITCH_STATEMENT || parentType == TYPE_SWITCH_STATEMENT || parentType == SELECT_STATEMENT) {
      List<Block> subBlocks = getSubBlocks();
      Block block = subBlocks.size() > newChildIndex ? subBlocks.get(newChildIndex - 1) : null;
      if (block instanceof GoFormattingBlock && ((GoFormattingBlock)block).getNode().getElementType() != LBRACE) {
        childIndent = Indent.getNormalIndent(true);
      }
    }
    return new ChildAttributes(childIndent, null);
  }

  /**
   * Zero-width leaf block at a fixed offset that carries only an alignment. It has no indent,
   * wrap, children or spacing rules; getSpacing in the enclosing block glues it to the text that
   * follows.
   */
  private static final class VoidBlock implements Block {
    private final int offset;
    private final Alignment alignment;

    private VoidBlock(int offset, @Nullable Alignment alignment) {
      this.offset = offset;
      this.alignment = alignment;
    }

    @NotNull
    @Override
    public TextRange getTextRange() {
      // An empty range at the anchor offset, so the block takes up no characters.
      return new TextRange(offset, offset);
    }

    @NotNull
    @Override
    public List<Block> getSubBlocks() {
      return ContainerUtil.emptyList();
    }

    @Nullable
    @Override
    public Wrap getWrap() {
      return null;
    }

    @Nullable
    @Override
    public Indent getIndent() {
      return null;
    }

    @Nullable
    @Override
    public Alignment getAlignment() {
      return alignment;
    }

    @Nullable
    @Override
    public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
      return null;
    }

    @NotNull
    @Override
    public ChildAttributes getChildAttributes(int newChildIndex) {
      return new ChildAttributes(null, null);
    }

    @Override
    public boolean isIncomplete() {
      return false;
    }

    @Override
    public boolean isLeaf() {
      return true;
    }
  }
}
