/*
 * Computes IntelliJ formatter Alignment objects for the children of Go PSI elements, so that
 * values, types, tags, `=` signs, function bodies and trailing comments on consecutive lines can
 * share a column. The base class answers null to all three of its queries, and the nested
 * subclasses override them. An override returns either a direct alignment for a child or an
 * alignment for a void block placed before or after a child. buildChildrenAlignmentMap picks a
 * builder by parent type and returns a map from child element to its GoChildrenAlignment.
 * buildCommentAlignment groups trailing comments and, through getAlignmentForFirstCommentInGroup,
 * reads entries of such a map so a comment can reuse a column already given to specs, fields or
 * function blocks. Groups are split by blank lines, by multiline elements and, inside literals, by
 * large jumps in key length tracked with LengthThreshold.
 */
package com.selradex.formatter;

import com.selradex.GoTypes;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoSwitchStatement;
import com.selradex.psi.GoTag;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.formatter.GoFormatterUtil.countNewLinesBetween;
import static com.selradex.formatter.GoFormatterUtil.countNewLinesBetweenLeafs;
import static com.selradex.formatter.GoFormatterUtil.isFirstElementOnLine;
import static com.selradex.formatter.GoFormatterUtil.isLongOneLineFunctionBlock;
import static com.selradex.formatter.GoFormatterUtil.isMultiline;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getLastItem;

class GoChildrenAlignment {
  /**
   * Opening brackets; a comment whose previous non-whitespace leaf is one of these ends the
   * current comment group (see isAfterBracket).
   */
  private static final TokenSet LEFT_BRACES_TOKEN_SET = TokenSet.create(GoTypes.LBRACE, GoTypes.LBRACK, GoTypes.LPAREN);

  /**
   * Default answer for every child is no alignment; subclasses override only the hooks they need.
   */
  @Nullable
  public Alignment getAlignment(@NotNull PsiElement e) {
    return null;
  }

  /**
   * Alignment for a void block placed before the given child; null means no such block.
   */
  @Nullable
  public Alignment getVoidBlockAlignmentBefore(@NotNull PsiElement element) {
    return null;
  }

  /**
   * Alignment for a void block placed after the given child; null means no such block.
   */
  @Nullable
  public Alignment getVoidBlockAlignmentAfter(@NotNull PsiElement element) {
    return null;
  }

  /**
   * Assigns each trailing comment among the direct children of element an alignment, so that runs
   * of trailing comments share a column. Comments that start their own line get no entry. Literal
   * values use a separate length-aware builder. Field declarations get the plain base instance, so
   * comments there are never aligned by this path.
   */
  @NotNull
  public static GoChildrenAlignment buildCommentAlignment(@NotNull GoFormattingBlock parentBlock,
                                                          @NotNull PsiElement element,
                                                          @NotNull GoFormattingRules formattingRules,
                                                          @NotNull Map<PsiElement, GoChildrenAlignment> childrenAlignmentMap) {
    PsiComment[] comments = PsiTreeUtil.getChildrenOfType(element, PsiComment.class);
    // PsiTreeUtil.getChildrenOfType returns null when nothing matches, so both null and an empty
    // array give the no-op instance.
    if (comments == null || comments.length == 0) return new GoChildrenAlignment();
    if (element instanceof GoLiteralValue) {
      return buildLiteralCommentAlignment(element, parentBlock, comments, formattingRules);
    }
    if (element instanceof GoFieldDeclaration) return new GoChildrenAlignment();

    GoCommentsAlignment result = new GoCommentsAlignment(formattingRules);
    Alignment alignment = null;
    PsiComment prev = null;
    // Whether the previous trailing comment followed a statement's closing brace; the comment
    // after such a comment must also start a new group.
    boolean prevAfterBlockRBrace = false;
    for (PsiComment c : comments) {
      // An own-line comment is left unaligned and breaks the chain: clearing prev makes the next
      // trailing comment start a new group.
      if (isFirstElementOnLine(c)) {
        prev = null;
        continue;
      }
      // A comment right after the `}` of an if/for/switch block starts its own group, and so does
      // the next one.
      boolean afterBlockRBRace = isAfterBlockStatementRBrace(c);
      // leafsSeparatedWithFewLines is true for a null prev, and it is checked before the later
      // tests that take a @NotNull prev, so those tests only ever see a real comment. If no reset
      // condition holds, alignment keeps the object from the previous iteration, so consecutive
      // comments share it. Example: `a := 1 // x` followed on the next line by `b := 2 // y`. The
      // first comment has prev null and starts a group. The second is one line away with no other
      // reset, so it reuses the same alignment.
      if (prevAfterBlockRBrace || afterBlockRBRace || isFirstElementOnLine(prev) || leafsSeparatedWithFewLines(prev, c)
          || isAfterBracket(prev) || isMultiline(prev, formattingRules) || isResettingCommentInCaseClause(prev)
          || isResettingCommentInArgList(prev) || isResettingCommentInStruct(prev)
          || isAfterMultilineVarOrConstSpec(prev, formattingRules) || isResettingCommentInFile(prev)) {
        alignment = getAlignmentForFirstCommentInGroup(parentBlock, c, childrenAlignmentMap);
      }
      // addAlignment decides whether the comment is aligned directly or through a void block
      // before it.
      result.addAlignment(c, alignment);
      prev = c;
      prevAfterBlockRBrace = afterBlockRBRace;
    }
    return result;
  }

  /**
   * Picks the alignment for a comment that starts a new group. In order, it tries four existing
   * columns: the comment column of the var/const spec the comment trails, the alignment of a
   * comment on the line above a block header, the tag column of a nearby struct field, and the
   * block column of a neighbouring one-line function. If none applies it creates a fresh
   * alignment.
   */
  @NotNull
  private static Alignment getAlignmentForFirstCommentInGroup(@NotNull GoFormattingBlock parentBlock,
                                                              @NotNull PsiComment comment,
                                                              @NotNull Map<PsiElement, GoChildrenAlignment> childrenAlignmentMap) {
    // The element the comment trails, ignoring whitespace in between.
    PsiElement prevSibling = PsiTreeUtil.skipSiblingsBackward(comment, PsiWhiteSpace.class);

    GoVarOrConstSpec<?> valueSpec = ObjectUtils.tryCast(prevSibling, GoVarOrConstSpec.class);
    // A comment on the same line as a var/const spec takes the comment column computed by
    // buildVarOrConstAlignment for that spec.
    if (valueSpec != null && countNewLinesBetween(valueSpec, comment) == 0) {
      // doIfCast yields null when the map has no entry or the entry is another subclass, and the
      // code then falls through to the next strategy.
      Alignment alignment = ObjectUtils.doIfCast(childrenAlignmentMap.get(valueSpec), GoVarOrConstSpecAlignment.class,
                                                 it -> it.myCommentAlignment);
      if (alignment != null) return alignment;
    }

    PsiElement blockElement = getBlockElementStartingOnSameLine(comment);
    PsiElement nextSibling = comment.getNextSibling();
    // Case: the comment sits on the header line of an if/switch/select/for statement or a
    // var/const/type declaration, and it is the last thing on its line. If the line directly above
    // ends in a trailing comment that is neither on a block header line nor a case-clause reset,
    // this comment joins that comment's column.
    if (blockElement != null && (nextSibling == null || nextSibling instanceof PsiWhiteSpace && nextSibling.textContains('\n'))) {
      PsiComment prevComment = ObjectUtils.tryCast(PsiTreeUtil.prevVisibleLeaf(blockElement), PsiComment.class);
      if (prevComment != null && countNewLinesBetween(prevComment, blockElement) == 1 &&
          getBlockElementStartingOnSameLine(prevComment) == null && !isResettingCommentInCaseClause(prevComment)) {
        // The previous comment's alignment is read from the formatting-block tree: the block of
        // the statement, then its parent, then the parent's child block for the comment. A null at
        // any step, or a block without an alignment, falls through to the struct and file cases.
        GoFormattingBlock statementBlock = parentBlock.findParentBlock(blockElement);
        GoFormattingBlock statementHolderBlock = statementBlock != null ? statementBlock.getParent() : null;
        GoFormattingBlock prevCommentBlock = statementHolderBlock != null ? statementHolderBlock.findChildBlock(prevComment) : null;
        Alignment prevCommentAlignment = prevCommentBlock != null ? prevCommentBlock.getAlignment() : null;
        if (prevCommentAlignment != null) {
          return prevCommentAlignment;
        }
      }
    }

    // A comment after an untagged field with no blank line between them. It borrows the tag column
    // of a neighbouring tagged field so that it lines up with the tags.
    GoFieldDeclaration field = ObjectUtils.tryCast(prevSibling, GoFieldDeclaration.class);
    if (field != null && field.getTag() == null && !separatedWithFewLines(field, comment)) {
      GoFieldDeclaration prevField = PsiTreeUtil.getPrevSiblingOfType(field, GoFieldDeclaration.class);
      // First choice is a tagged field exactly one newline above the untagged field.
      if (prevField != null && prevField.getTag() != null && countNewLinesBetween(prevField, field) == 1) {
        Alignment tagAlignment = ObjectUtils.doIfCast(childrenAlignmentMap.get(prevField), GoStructFieldAlignment.class,
                                                      it -> it.myTagAlignment);
        if (tagAlignment != null) {
          return tagAlignment;
        }
      }
      // Otherwise the scan goes forward through fields that have no blank line before them. Each
      // field passed on the way must carry its own trailing comment with no blank line before it,
      // or the scan stops. The first tagged field found supplies the column, but only if it has a
      // type; otherwise the search ends.
      GoFieldDeclaration nextField = PsiTreeUtil.getNextSiblingOfType(field, GoFieldDeclaration.class);
      while (nextField != null && !separatedWithFewLines(field, nextField)) {
        if (nextField.getTag() != null) {
          Alignment tagAlignment = ObjectUtils.doIfCast(childrenAlignmentMap.get(nextField), GoStructFieldAlignment.class,
                                                        it -> it.myTagAlignment);
          if (tagAlignment != null && nextField.getType() != null) {
            return tagAlignment;
          }
          break;
        }
        PsiComment commentAfterNextField = ObjectUtils.tryCast(PsiTreeUtil.skipWhitespacesForward(nextField), PsiComment.class);
        if (commentAfterNextField == null || separatedWithFewLines(nextField, commentAfterNextField)) {
          break;
        }
        field = nextField;
        nextField = PsiTreeUtil.getNextSiblingOfType(field, GoFieldDeclaration.class);
      }
    }

    // Top-level case: a comment on the same line as a non-function declaration borrows the
    // GoBlockAlignment of an adjacent one-line function. It checks the function directly above
    // first, then scans down through declarations that each have a same-line trailing comment.
    if (comment.getParent() instanceof GoFile) {
      GoTopLevelDeclaration decl = PsiTreeUtil.getPrevSiblingOfType(comment, GoTopLevelDeclaration.class);
      if (decl != null && !(decl instanceof GoFunctionOrMethodDeclaration) && countNewLinesBetween(decl, comment) == 0) {
        GoFunctionOrMethodDeclaration prevDecl = PsiTreeUtil.getPrevSiblingOfType(decl, GoFunctionOrMethodDeclaration.class);
        if (prevDecl != null && countNewLinesBetween(prevDecl, decl) == 1) {
          Alignment blockAlignment = ObjectUtils.doIfCast(childrenAlignmentMap.get(prevDecl), GoBlockAlignment.class,
                                                          it -> it.myAlignment);
          if (blockAlignment != null) {
            return blockAlignment;
          }
        }
        GoTopLevelDeclaration nextDecl = PsiTreeUtil.getNextSiblingOfType(decl, GoTopLevelDeclaration.class);
        while (nextDecl != null && !separatedWithFewLines(decl, nextDecl)) {
          if (nextDecl instanceof GoFunctionOrMethodDeclaration) {
            Alignment blockAlignment = ObjectUtils.doIfCast(childrenAlignmentMap.get(nextDecl), GoBlockAlignment.class,
                                                          it -> it.myAlignment);
            if (blockAlignment != null) {
              return blockAlignment;
            }
            break;
          }
          PsiComment commentAfterNextDecl = ObjectUtils.tryCast(PsiTreeUtil.skipWhitespacesForward(nextDecl), PsiComment.class);
          // The chain stops at a declaration without a same-line trailing comment, since the
          // comment column would not continue past it.
          if (commentAfterNextDecl == null || countNewLinesBetween(nextDecl, commentAfterNextDecl) != 0) {
            break;
          }
          decl = nextDecl;
          nextDecl = PsiTreeUtil.getNextSiblingOfType(decl, GoTopLevelDeclaration.class);
        }
      }
    }

    // No column to share; a new alignment with backward shift allowed (the flag of
    // Alignment.createAlignment).
    return Alignment.createAlignment(true);
  }

  /**
   * Finds the nearest enclosing if/switch/select/for statement or var/const/type declaration and
   * returns it only if its first child and the comment have no newline between them. A declaration
   * wrapped in a GoStatement is returned as that statement, so the caller finds the statement's
   * formatting block.
   */
  @Nullable
  private static PsiElement getBlockElementStartingOnSameLine(@NotNull PsiElement comment) {
    PsiElement blockElement = PsiTreeUtil.findFirstParent(comment, it -> isBlockStatement(it) || isDeclaration(it));
    if (blockElement != null) {
      PsiElement keyword = blockElement.getFirstChild();
      if (countNewLinesBetweenLeafs(keyword, comment) == 0) {
        return isDeclaration(blockElement) && blockElement.getParent() instanceof GoStatement ? blockElement.getParent() : blockElement;
      }
    }
    return null;
  }

  private static boolean isBlockStatement(@NotNull PsiElement element) {
    return element instanceof GoIfStatement
           || element instanceof GoSwitchStatement
           || element instanceof GoSelectStatement
           || element instanceof GoForStatement;
  }

  private static boolean isDeclaration(@NotNull PsiElement element) {
    return element instanceof GoVarDeclaration
           || element instanceof GoConstDeclaration
           || element instanceof GoTypeDeclaration;
  }

  /**
   * Comment grouping for composite literals. It uses the same idea as buildCommentAlignment, but
   * it also tracks the text length of the key (or value) before each comment, so a large length
   * jump splits the group. The threshold restarts at blank lines and at own-line comments followed
   * by a line break.
   */
  @NotNull
  private static GoChildrenAlignment buildLiteralCommentAlignment(@NotNull PsiElement parent,
                                                                  @NotNull GoFormattingBlock parentBlock,
                                                                  @NotNull PsiComment[] comments,
                                                                  @NotNull GoFormattingRules formattingRules) {
    GoCommentsAlignment result = new GoCommentsAlignment(formattingRules);
    Alignment alignment = null;
    PsiComment prev = null;
    PsiElement prevLengthElement = null;
    // Marks key/value elements at which a new length run begins; a comment trailing such an
    // element starts a new group.
    Map<PsiElement, Boolean> bigLengthChange = new HashMap<>();
    LengthThreshold threshold = LengthThreshold.create(formattingRules);
    // Children are visited in source order with whitespace and comments included, so each element
    // updates the threshold before the comment after it is examined.
    for (PsiElement child : SyntaxTraverser.psiTraverser().children(parent)) {
      if (child instanceof PsiComment) {
        PsiComment c = (PsiComment)child;
        if (isFirstElementOnLine(c)) {
          prev = null;
          // An own-line comment that ends its line also starts a fresh length run.
          if (c.getNextSibling() instanceof PsiWhiteSpace && c.getNextSibling().textContains('\n')) {
            threshold.reset();
          }
          continue;
        }
        // The key or value of the element before the comma that precedes this comment, or null if
        // the comment does not follow `elem,`.
        PsiElement lengthElement = getCommentLineLengthElement(c);
        if (isFirstElementOnLine(prev)
            || separatedWithFewLines(prev, c)
            || isAfterBracket(prev)
            || isMultiline(prev, formattingRules)
            || bigLengthChange.getOrDefault(lengthElement, false)
            || isOnLineWithSeveralElements(prev)
            || isAfterMultilineElement(c)
            || (prev == comments[0] && isOnLiteralValueStartLine(prev))) {
          // An empty map makes all the spec, field and file lookups miss; only the block-header
          // case or a fresh alignment can apply.
          alignment = getAlignmentForFirstCommentInGroup(parentBlock, c, Collections.emptyMap());
        }
        result.addAlignment(c, alignment);
        prev = c;
      }
      else if (child instanceof GoElement) {
        PsiElement lengthElement = getLineLengthElement((GoElement)child);
        if (lengthElement != null) {
          // The first element, a switch between key and value classes, or a length jump the
          // threshold judges big all start a new run and mark the element.
          if (isBigLengthChange(prevLengthElement, lengthElement, threshold)) {
            threshold.reset();
            bigLengthChange.put(lengthElement, true);
          }
          // The length is added after any reset, so a new run begins with this element's length.
          threshold.addLength(lengthElement.getTextLength());
        }
        prevLengthElement = lengthElement;
      }
      else if (child instanceof PsiWhiteSpace && StringUtil.countNewLines(child.getText()) > 1) {
        threshold.reset();
      }
    }
    return result;
  }

  /**
   * True when there is no previous element, when the two have different PSI classes (for example a
   * GoKey followed by a value-only element), or when the threshold reports a big change.
   */
  private static boolean isBigLengthChange(@Nullable PsiElement prevLengthElement,
                                           @NotNull PsiElement currentLengthElement,
                                           @NotNull LengthThreshold threshold) {
    return prevLengthElement == null
           || !prevLengthElement.getClass().equals(currentLengthElement.getClass())
           || !isSmallLengthChange(prevLengthElement, currentLengthElement, threshold);
  }

  @Nullable
  private static PsiElement getCommentLineLengthElement(@Nullable PsiComment comment) {
    return getLineLengthElement(findElementBefore(comment));
  }

  @Nullable
  private static PsiElement getLineLengthElement(@Nullable GoElement element) {
    if (element == null) return null;
    GoKey key = element.getKey();
    // Keyed elements are measured by their key, and unkeyed ones by their value.
    return key != null ? key : element.getValue();
  }

  @Nullable
  private static GoElement findElementBefore(@Nullable PsiComment element) {
    // A comment that starts its line trails no element.
    if (isFirstElementOnLine(element)) return null;
    PsiElement prevElement = PsiTreeUtil.skipSiblingsBackward(element, PsiWhiteSpace.class);
    // Only the form `elem, // c` is recognized; a comment after the last element without a
    // trailing comma yields null.
    if (GoTypes.COMMA.equals(prevElement != null ? prevElement.getNode().getElementType() : null)) {
      return ObjectUtils.tryCast(PsiTreeUtil.skipSiblingsBackward(prevElement, PsiWhiteSpace.class),
                                 GoElement.class);
    }
    return null;
  }

  /**
   * Builds the map from children of e to their alignment, choosing the builder by the type of e.
   * For a GoTypeSpec, ownAlignment (the entry the caller holds for that spec) is handed on
   * unchanged to the spec's GoSpecType. The map of the enclosing type declaration must therefore
   * be built first.
   */
  @NotNull
  public static Map<PsiElement, GoChildrenAlignment> buildChildrenAlignmentMap(@NotNull PsiElement e,
                                                                               @NotNull GoFormattingRules formattingRules,
                                                                               @Nullable GoChildrenAlignment ownAlignment) {
    // Functions and other parents outside needAlignmentForGrandChildren get an empty map.
    if (!needAlignmentForGrandChildren(e)) return Collections.emptyMap();
    if (e instanceof GoVarOrConstDeclaration) {
      //noinspection unchecked
      return buildVarOrConstAlignment((GoVarOrConstDeclaration<GoVarOrConstSpec<?>>)e, formattingRules);
    }
    if (e instanceof GoStructType) {
      return buildStructTypeAlignment((GoStructType)e, formattingRules);
    }
    if (e instanceof GoLiteralValue) {
      return buildLiteralValueAlignment((GoLiteralValue)e, formattingRules);
    }
    if (e instanceof GoFile) {
      return buildFileAlignment((GoFile)e, formattingRules);
    }
    if (e instanceof GoTypeDeclaration) {
      return buildTypeDeclarationAlignment((GoTypeDeclaration)e, formattingRules);
    }
    if (e instanceof GoTypeSpec) {
      return buildTypeSpecAlignment((GoTypeSpec)e, ownAlignment);
    }
    return Collections.emptyMap();
  }

  /**
   * In a grouped type declaration, each spec's `=` (alias form) or type shares a column with the
   * specs on the lines before it. A blank line, or a multiline spec just before, starts a new
   * column. A multiline spec still gets an entry, but GoSpecTypeAlignment turns it into a void
   * block before the element. Example: `A int` then `Bb string` on the next line give both types
   * the same alignment.
   */
  @NotNull
  private static Map<PsiElement, GoChildrenAlignment> buildTypeDeclarationAlignment(@NotNull GoTypeDeclaration typeDeclaration,
                                                                                    @NotNull GoFormattingRules rules) {
    Map<PsiElement, GoChildrenAlignment> result = new HashMap<>();
    GoTypeSpec prev = null;
    Alignment alignment = Alignment.createAlignment(true);
    for (GoTypeSpec spec : typeDeclaration.getTypeSpecList()) {
      boolean multiline = isMultiline(spec, rules);
      boolean separatedWithFewLines = separatedWithFewLines(prev, spec);
      if (separatedWithFewLines) {
        alignment = Alignment.createAlignment(true);
      }
      GoSpecType specType = spec.getSpecType();
      PsiElement assign = specType.getAssign();
      GoType type = specType.getType();
      // For `type A = B` the `=` is aligned, and for `type A B` the type is.
      PsiElement element = assign != null ? assign : type;
      if (element != null) {
        result.put(spec, new GoSpecTypeAlignment(alignment, element, multiline));
      }
      prev = multiline ? null : spec;
    }
    return result;
  }

  @NotNull
  private static Map<PsiElement, GoChildrenAlignment> buildTypeSpecAlignment(@NotNull GoTypeSpec typeSpec,
                                                                             @Nullable GoChildrenAlignment typeSpecAlignment) {
    Map<PsiElement, GoChildrenAlignment> result = new HashMap<>();
    // Single entry linking the spec type to the alignment computed for the enclosing spec; the
    // value may be null.
    result.put(typeSpec.getSpecType(), typeSpecAlignment);
    return result;
  }

  /**
   * Top-level declarations: consecutive one-line functions share one alignment used before their
   * body blocks. A blank line, a multiline declaration, or a non-function declaration without a
   * same-line trailing comment starts a new one. A declaration with such a comment keeps the run,
   * which getAlignmentForFirstCommentInGroup relies on to put that comment in the same column.
   */
  @NotNull
  private static Map<PsiElement, GoChildrenAlignment> buildFileAlignment(@NotNull GoFile e, @NotNull GoFormattingRules rules) {
    // Starts empty, but processChildren passes true for the first child because its prev is null,
    // so the Ref is filled before any read.
    Ref<Alignment> alignment = Ref.create();
    return processChildren(e, GoTopLevelDeclaration.class, rules, (child, multiline, prevChild, separatedWithSeveralLines) -> {
      if (separatedWithSeveralLines) {
        alignment.set(Alignment.createAlignment(true));
      }
      if (child instanceof GoFunctionOrMethodDeclaration) {
        // A long one-line function gets no entry but does not reset the alignment. Multiline ones
        // reset the following child through processChildren.
        return !multiline && !isLongOneLineFunctionBlock(((GoFunctionOrMethodDeclaration)child).getBlock())
               ? new GoBlockAlignment(alignment.get())
               : null;
      }
      if (!hasCommentOnSameLine(child, rules)) {
        alignment.set(Alignment.createAlignment(true));
      }
      return null;
    });
  }

  /**
   * In a composite literal, values of elements on consecutive lines share a column through
   * GoValueAlignment, as long as the key lengths stay close. A new alignment starts at the first
   * element, after a blank line, when two elements share a line, when the key length jumps, or
   * when the previous element sits on the `{` line. Unkeyed elements never count as a small
   * change, so each one gets its own alignment. Example: `a: 1,` then `bb: 2,` keep one alignment
   * if the threshold accepts lengths 1 and 2.
   */
  @NotNull
  private static Map<PsiElement, GoChildrenAlignment> buildLiteralValueAlignment(@NotNull GoLiteralValue e, @NotNull GoFormattingRules rules) {
    Ref<Alignment> alignment = Ref.create();
    LengthThreshold threshold = LengthThreshold.create(rules);
    PsiElement lbrace = e.getLbrace();
    return processChildren(e, GoElement.class, rules, (child, multiline, prevChild, separatedWithSeveralLines) -> {
      Alignment prevAlignment = alignment.get();
      GoKey currentKey = child.getKey();
      boolean prevChildOnSameLine = false;
      if (separatedWithSeveralLines || prevChild == null) {
        alignment.set(Alignment.createAlignment(true));
      }
      else if (countNewLinesBetween(prevChild, child) == 0) {
        alignment.set(Alignment.createAlignment(true));
        prevChildOnSameLine = true;
      }
      else {
        GoKey prevKey = prevChild.getKey();
        if (!isSmallLengthChange(prevKey, currentKey, threshold) ||
            lbrace != null && countNewLinesBetween(lbrace, prevChild) == 0) {
          alignment.set(Alignment.createAlignment(true));
        }
      }
      // Multiline elements and elements sharing a line with the previous one are not aligned and
      // restart the length tracking.
      if (multiline || prevChildOnSameLine) {
        threshold.reset();
        return null;
      }
      // Identity check: when a new group has just begun, the threshold restarts before this key's
      // length is added.
      if (alignment.get() != prevAlignment) {
        threshold.reset();
      }
      if (currentKey != null) {
        threshold.addLength(currentKey.getTextLength());
      }
      return new GoValueAlignment(alignment.get());
    });
  }

  /**
   * Struct fields: one alignment for the type column and one for the tag column, each reset at
   * blank lines. The type column also resets after a field with no type and no tag that has no
   * trailing comment. The tag column resets after any field without a type or without a tag that
   * has no trailing comment. Fields without a type put their tag in the type column. Multiline
   * fields are aligned only when their type itself is multiline, and then through a void block
   * before the type.
   */
  @NotNull
  private static Map<PsiElement, GoChildrenAlignment> buildStructTypeAlignment(@NotNull GoStructType e, @NotNull GoFormattingRules rules) {
    Ref<Alignment> typeAlignment = Ref.create();
    Ref<Alignment> tagAlignment = Ref.create();
    return processChildren(e, GoFieldDeclaration.class, rules, (child, multiline, prevChild, separatedWithSeveralLines) -> {
      boolean prevEmbeddedStruct = embeddedStruct(prevChild);
      boolean prevFieldNoTag = prevChild != null && prevChild.getTag() == null;
      boolean prevHasComment = hasCommentOnSameLine(prevChild, rules);
      boolean resetTypeAlignment = prevEmbeddedStruct && prevFieldNoTag && !prevHasComment;
      if (separatedWithSeveralLines || resetTypeAlignment) {
        typeAlignment.set(Alignment.createAlignment(true));
      }
      if (separatedWithSeveralLines || (prevEmbeddedStruct || prevFieldNoTag) && !prevHasComment) {
        tagAlignment.set(Alignment.createAlignment(true));
      }
      // A field with an anonymous definition and a same-line comment gets a void block after that
      // definition, aligned to the type column.
      boolean voidBlockAfterType = child.getAnonymousFieldDefinition() != null && hasCommentOnSameLine(child, rules);
      Alignment tagAlignmentToUse = embeddedStruct(child) ? typeAlignment.get() : tagAlignment.get();
      if (!multiline) return new GoStructFieldAlignment(typeAlignment.get(), tagAlignmentToUse, false, voidBlockAfterType);
      if (isMultiline(child.getType(), rules)) {
        return new GoStructFieldAlignment(typeAlignment.get(), tagAlignmentToUse, true, false);
      }
      return null;
    });
  }

  /**
   * Builds a table with one row per var/const spec. The cells are the names, the type, and the `=`
   * with its expressions, followed by padding and the comment. After collapseEmptyColumns, a
   * second pass turns each row's columns into type, `=` and comment alignments. Where a row has a
   * gap before a column, it records a void block after the last element before the gap, carrying
   * that column's alignment.
   */
  @NotNull
  private static Map<PsiElement, GoChildrenAlignment> buildVarOrConstAlignment(@NotNull GoVarOrConstDeclaration<GoVarOrConstSpec<?>> e,
                                                                               @NotNull GoFormattingRules rules) {
    // Which specs must keep an empty type cell so their `=` still aligns with typed neighbours.
    Map<GoVarOrConstSpec<?>, Boolean> keepTypeColumn = keepTypeColumn(e);
    Map<GoVarOrConstSpec<?>, PsiComment> comments = new HashMap<>();
    GoRowBlock rowBlock = new GoRowBlock(rules);
    List<GoVarOrConstSpec<?>> specs = new ArrayList<>();
    processChildren(e, GoVarOrConstSpec.class, rules, (child, multiline, prevChild, separatedWithSeveralLines) -> {
      // A spec on the same line as the previous spec gets no row and no alignment.
      if (prevChild != null && countNewLinesBetween(prevChild, child) == 0) {
        return null;
      }
      rowBlock.startNewRow(child);
      if (separatedWithSeveralLines) {
        rowBlock.resetColumns();
      }
      List<GoVarOrConstDefinition> definitions = child.getDefinitionList();
      if (definitions.isEmpty()) {
        return null;
      }
      rowBlock.startCell(getFirstItem(definitions), getLastItem(definitions));
      // Padding budget: every commented row ends up with the same cell count before its comment.
      // Example: `x int = 1 // c` gets names, type, assign and one empty cell. `y // d` gets names
      // and three empty cells. Both comments then sit in the fifth cell.
      int extraTabs = 3;
      if (child.getType() != null || keepTypeColumn.getOrDefault(child, false)) {
        rowBlock.startCell(child.getType());
        extraTabs--;
      }
      if (child.getAssign() != null) {
        rowBlock.startCell(child.getAssign(), (PsiElement)getLastItem(child.getExpressionList()));
        extraTabs--;
      }
      PsiComment comment = getCommentOnSameLine(child, rules);
      if (comment != null) {
        while (extraTabs > 0) {
          rowBlock.startCell((PsiElement)null);
          extraTabs--;
        }
        rowBlock.setComment(comment);
        comments.put(child, comment);
      }
      specs.add(child);
      return null;
    });
    rowBlock.collapseEmptyColumns();
    Map<PsiElement, GoChildrenAlignment> result = new HashMap<>();
    for (GoVarOrConstSpec<?> spec : specs) {
      GoRowBlock.Row row = rowBlock.getRow(spec);
      if (row == null) continue;
      // Expected index of the next column after the names column; it advances as the spec's cells
      // are matched.
      int column = 1;
      HashMap<PsiElement, Alignment> voidBlockPredecessors = new HashMap<>();
      Alignment typeAlignment = null;
      Alignment assignAlignment = null;
      Alignment commentAlignment = null;
      GoType type = spec.getType();
      if (type != null) {
        int typeColumn = row.getColumn(type);
        // A multiline type is not aligned directly; its alignment goes to a void block after the
        // element before it.
        if (isMultiline(type, rules)) {
          voidBlockPredecessors.put(row.findLastElementBefore(typeColumn), row.getAlignment(typeColumn));
        }
        else {
          typeAlignment = row.getAlignment(typeColumn);
        }
        column++;
      }
      if (spec.getAssign() != null) {
        int assignColumn = row.getColumn(spec.getAssign());
        // The `=` is in a later column than expected, for example because of an empty kept type
        // cell. The gap column's alignment is attached as a void block after the preceding
        // element.
        if (assignColumn > column) {
          voidBlockPredecessors.put(row.findLastElementBefore(column), row.getAlignment(column));
          column++;
        }
        assignAlignment = row.getAlignment(assignColumn);
        column++;
      }
      PsiComment comment = comments.get(spec);
      if (comment != null) {
        int commentColumn = row.getColumn(comment);
        // Padding cells lie between the last filled cell and the comment, so a void block fills
        // the first missing column.
        if (commentColumn > column) {
          voidBlockPredecessors.put(row.findLastElementBefore(column), row.getAlignment(column));
        }
        commentAlignment = row.getAlignment(commentColumn);
      }
      result.put(spec, new GoVarOrConstSpecAlignment(typeAlignment, assignAlignment, commentAlignment, voidBlockPredecessors));
    }
    return result;
  }

  /**
   * Groups runs of consecutive specs that have expressions. Every spec in a run maps to true if
   * any spec in that run has a type. Specs without expressions end the current run and get no
   * entry, so the lookup defaults to false. Blank lines do not split a run. Example: `a int = 1`
   * followed by `b = 2` maps both to true.
   */
  @NotNull
  private static Map<GoVarOrConstSpec<?>, Boolean> keepTypeColumn(@NotNull GoVarOrConstDeclaration<GoVarOrConstSpec<?>> declaration) {
    Map<GoVarOrConstSpec<?>, Boolean> keepTypeColumn = new HashMap<>();
    Set<GoVarOrConstSpec<?>> run = new HashSet<>();
    boolean keepType = false;
    for (GoVarOrConstSpec<?> spec : declaration.getSpecList()) {
      if (!spec.getExpressionList().isEmpty()) {
        if (run.isEmpty()) {
          keepType = false;
        }
        run.add(spec);
      } else if (!run.isEmpty()) {
        for (GoVarOrConstSpec<?> it : run) {
          keepTypeColumn.put(it, keepType);
        }
        run.clear();
      }
      if (spec.getType() != null) {
        keepType = true;
      }
    }
    // Flushes the last run when the spec list ends inside a run.
    for (GoVarOrConstSpec<?> it : run) {
      keepTypeColumn.put(it, keepType);
    }
    return keepTypeColumn;
  }

  private static boolean hasCommentOnSameLine(@Nullable PsiElement element, @NotNull GoFormattingRules formattingRules) {
    return getCommentOnSameLine(element, formattingRules) != null;
  }

  /**
   * Returns the first comment among the following siblings, skipping single-line non-comment
   * siblings such as commas. It returns null as soon as a sibling is reported multiline, and also
   * for a null element.
   */
  @Nullable
  private static PsiComment getCommentOnSameLine(@Nullable PsiElement element, @NotNull GoFormattingRules formattingRules) {
    for (PsiElement next = element != null ? element.getNextSibling() : null; next != null; next = next.getNextSibling()) {
      if (isMultiline(next, formattingRules)) return null;
      if (next instanceof PsiComment) {
        return (PsiComment)next;
      }
    }
    return null;
  }


  /**
   * True for a field declaration whose getType() is null.
   */
  private static boolean embeddedStruct(@Nullable PsiElement e) {
    return e instanceof GoFieldDeclaration && ((GoFieldDeclaration)e).getType() == null;
  }

  /**
   * Counts newlines between leaves; true for a null prev or a gap wider than one newline, meaning
   * a blank line.
   */
  private static boolean leafsSeparatedWithFewLines(@Nullable PsiElement prevChild, @NotNull PsiElement child) {
    return prevChild == null || countNewLinesBetweenLeafs(prevChild, child) > 1;
  }

  /**
   * Like leafsSeparatedWithFewLines but counts between whole elements. Adjacent lines give one
   * newline (false); a blank line between gives two (true).
   */
  private static boolean separatedWithFewLines(@Nullable PsiElement prevChild, @NotNull PsiElement child) {
    return prevChild == null || countNewLinesBetween(prevChild, child) > 1;
  }

  private static boolean isAfterBracket(@NotNull PsiElement element) {
    ASTNode prev = FormatterUtil.getPreviousNonWhitespaceLeaf(element.getNode());
    return prev != null && LEFT_BRACES_TOKEN_SET.contains(prev.getElementType());
  }

  /**
   * True for a comment such as `if x { ... } // c`, where the previous visible leaf is the `}` of
   * the preceding statement's block on the same line.
   */
  private static boolean isAfterBlockStatementRBrace(@NotNull PsiElement element) {
    GoStatement prev = ObjectUtils.tryCast(PsiTreeUtil.skipSiblingsBackward(element, PsiWhiteSpace.class), GoStatement.class);
    GoBlock block = prev != null ? prev.getBlock() : null;
    PsiElement rbrace = block != null ? block.getRbrace() : null;
    return rbrace != null && PsiTreeUtil.prevVisibleLeaf(element) == rbrace && countNewLinesBetween(rbrace, element) == 0;
  }

  /**
   * True when the comment follows a multiline var/const spec with no blank line between them.
   */
  private static boolean isAfterMultilineVarOrConstSpec(@NotNull PsiElement comment, @NotNull GoFormattingRules rules) {
    if (comment.getParent() instanceof GoVarOrConstDeclaration) {
      GoVarOrConstSpec<?> spec = PsiTreeUtil.getPrevSiblingOfType(comment, GoVarOrConstSpec.class);
      return spec != null && !separatedWithFewLines(spec, comment) && isMultiline(spec, rules);
    }
    return false;
  }

  /**
   * True when the comment follows a typed field with no blank line, and the next field has a type
   * and differs in having a tag. The switch of tag presence starts a new comment group.
   */
  private static boolean isResettingCommentInStruct(@NotNull PsiElement comment) {
    GoStructType structType = ObjectUtils.tryCast(comment.getParent(), GoStructType.class);
    if (structType != null) {
      GoFieldDeclaration field = PsiTreeUtil.getPrevSiblingOfType(comment, GoFieldDeclaration.class);
      if (field != null && field.getType() != null && !separatedWithFewLines(field, comment)) {
        GoFieldDeclaration nextField = PsiTreeUtil.getNextSiblingOfType(field, GoFieldDeclaration.class);
        return nextField != null && (field.getTag() != null ^ nextField.getTag() != null) && nextField.getType() != null;
      }
    }
    return false;
  }

  /**
   * True when the comment trails a top-level declaration, the next declaration begins on the
   * following line, and exactly one of the two is a function.
   */
  private static boolean isResettingCommentInFile(@NotNull PsiElement comment) {
    if (comment.getParent() instanceof GoFile) {
      GoTopLevelDeclaration prevDecl = PsiTreeUtil.getPrevSiblingOfType(comment, GoTopLevelDeclaration.class);
      if (prevDecl != null && countNewLinesBetween(prevDecl, comment) == 0) {
        GoTopLevelDeclaration nextDecl = PsiTreeUtil.getNextSiblingOfType(comment, GoTopLevelDeclaration.class);
        if (nextDecl != null && countNewLinesBetween(comment, nextDecl) == 1) {
          return prevDecl instanceof GoFunctionOrMethodDeclaration ^ nextDecl instanceof GoFunctionOrMethodDeclaration;
        }
      }
    }
    return false;
  }

  /**
   * Scans back along the comment's line inside an argument list. Reaching `(` or passing two
   * commas resets the group. Example: `f(a, // c` sees one comma then `(` and returns true. On a
   * line holding only `a, // c` it hits the whitespace containing a newline and returns false.
   */
  private static boolean isResettingCommentInArgList(@NotNull PsiElement comment) {
    GoArgumentList argList = ObjectUtils.tryCast(comment.getParent(), GoArgumentList.class);
    if (argList != null) {
      int commaCount = 0;
      for (PsiElement element = comment.getPrevSibling(); element != null; element = element.getPrevSibling()) {
        IElementType elementType = element.getNode().getElementType();
        if (elementType == GoTypes.LPAREN) return true;
        if (elementType == GoTypes.COMMA) commaCount++;
        if (commaCount > 1) return true;
        if (StringUtil.countNewLines(element.getText()) > 0) break;
      }
    }
    return false;
  }

  /**
   * In a case clause, resets for a comment directly after `:`, for one after a comma that shares a
   * line with an earlier comma, or for one on the same line as the `case`/`default` keyword.
   */
  private static boolean isResettingCommentInCaseClause(@NotNull PsiElement element) {
    GoCaseClause caseClause = ObjectUtils.tryCast(element.getParent(), GoCaseClause.class);
    if (caseClause != null) {
      PsiElement prev = PsiTreeUtil.prevVisibleLeaf(element);
      if (prev != null) {
        if (prev.textMatches(":") && countNewLinesBetween(prev, element) == 0) return true;
        if (prev.textMatches(",") && countNewLinesBetween(prev, element) == 0) {
          PsiElement prevComma = findPreviousCommaSibling(prev);
          if (prevComma != null && countNewLinesBetween(prevComma, prev) == 0) return true;
        }
      }
      PsiElement firstChild = caseClause.getFirstChild();
      IElementType firstChildType = firstChild != null ? firstChild.getNode().getElementType() : null;
      if ((firstChildType == GoTypes.CASE || firstChildType == GoTypes.DEFAULT) && countNewLinesBetween(firstChild, element) == 0) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  private static PsiElement findPreviousCommaSibling(@NotNull PsiElement start) {
    for (PsiElement element = start.getPrevSibling(); element != null; element = element.getPrevSibling()) {
      if (element.textMatches(",")) return element;
    }
    return null;
  }

  /**
   * True when two Go elements precede the comment before any whitespace or comment containing a
   * newline, as in `a, b, // c`.
   */
  private static boolean isOnLineWithSeveralElements(@NotNull PsiComment comment) {
    int elementCount = 0;
    for (PsiElement e = comment.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if ((e instanceof PsiWhiteSpace || e instanceof PsiComment) && StringUtil.countNewLines(e.getText()) > 0) {
        return false;
      }
      if (e instanceof GoElement && ++elementCount > 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the comment follows `elem,` and the text of elem spans lines.
   */
  private static boolean isAfterMultilineElement(@NotNull PsiComment comment) {
    PsiElement prev = PsiTreeUtil.prevVisibleLeaf(comment);
    if (prev != null && prev.textMatches(",")) {
      GoElement element = ObjectUtils.tryCast(prev.getPrevSibling(), GoElement.class);
      return element != null && element.textContains('\n');
    }
    return false;
  }

  private static boolean isOnLiteralValueStartLine(@NotNull PsiComment comment) {
    GoLiteralValue literalValue = ObjectUtils.tryCast(comment.getParent(), GoLiteralValue.class);
    PsiElement lbrace = literalValue != null ? literalValue.getLbrace() : null;
    return lbrace != null && countNewLinesBetween(lbrace, comment) == 0;
  }

  /**
   * Parents whose children get an alignment map: non-function top-level declarations, literals,
   * files, struct types and type specs.
   */
  private static boolean needAlignmentForGrandChildren(@NotNull PsiElement e) {
    return e instanceof GoTopLevelDeclaration && !(e instanceof GoFunctionOrMethodDeclaration)
           || e instanceof GoLiteralValue
           || e instanceof GoFile
           || e instanceof GoStructType
           || e instanceof GoTypeSpec;
  }
  
  /**
   * Applies one alignment to every child that is an instance of the given class and to nothing
   * else.
   */
  static class GoSingleColumnAlignment<T extends PsiElement> extends GoChildrenAlignment {
    private final Class<T> myClass;
    final Alignment myAlignment;

    GoSingleColumnAlignment(@NotNull Class<T> elementClass, @Nullable Alignment alignment) {
      myClass = elementClass;
      myAlignment = alignment;
    }

    @Nullable
    @Override
    public Alignment getAlignment(@NotNull PsiElement e) {
      return myClass.isInstance(e) ? myAlignment : null;
    }
  }
  
  static class GoValueAlignment extends GoSingleColumnAlignment<GoValue> {
    GoValueAlignment(@Nullable Alignment alignment) {
      super(GoValue.class, alignment);
    }
  }
  
  /**
   * Aligns one chosen element of a type spec. For a multiline spec the alignment moves to a void
   * block before that element.
   */
  static class GoSpecTypeAlignment extends GoChildrenAlignment {
    private final Alignment myAlignment;
    private final PsiElement myElement;
    private final boolean myMultiline;

    GoSpecTypeAlignment(@Nullable Alignment alignment, @NotNull PsiElement element, boolean multiline) {
      myAlignment = alignment;
      myElement = element;
      myMultiline = multiline;
    }

    @Nullable
    @Override
    public Alignment getAlignment(@NotNull PsiElement element) {
      return element == myElement && !myMultiline ? myAlignment : null;
    }

    @Nullable
    @Override
    public Alignment getVoidBlockAlignmentBefore(@NotNull PsiElement element) {
      return myMultiline && element == myElement ? myAlignment : null;
    }
  }

  /**
   * Alignments for a struct field's type and tag. When the type is multiline, no direct alignment
   * is given and the type alignment is used for a void block before the type.
   */
  static class GoStructFieldAlignment extends GoChildrenAlignment {
    private final Alignment myTypeAlignment;
    private final Alignment myTagAlignment;
    private final boolean myMultilineType;
    private final boolean myInsertVoidBlockAfterAnonymousField;

    GoStructFieldAlignment(@Nullable Alignment typeAlignment, @Nullable Alignment tagAlignment, boolean multilineType,
                           boolean insertVoidBlockAfterAnonymousField) {
      myTypeAlignment = typeAlignment;
      myTagAlignment = tagAlignment;
      myMultilineType = multilineType;
      myInsertVoidBlockAfterAnonymousField = insertVoidBlockAfterAnonymousField;
    }

    @Nullable
    @Override
    public Alignment getAlignment(@NotNull PsiElement e) {
      if (myMultilineType) return null;
      if (e instanceof GoType) return myTypeAlignment;
      if (e instanceof GoTag) return myTagAlignment;
      return null;
    }

    @Nullable
    @Override
    public Alignment getVoidBlockAlignmentBefore(@NotNull PsiElement element) {
      return myMultilineType && element instanceof GoType ? myTypeAlignment : null;
    }

    @Nullable
    @Override
    public Alignment getVoidBlockAlignmentAfter(@NotNull PsiElement element) {
      return myInsertVoidBlockAfterAnonymousField && element instanceof GoAnonymousFieldDefinition ? myTypeAlignment : null;
    }
  }

  /**
   * Used for one-line functions: only the function body block gets the alignment, as a void block
   * before it.
   */
  static class GoBlockAlignment extends GoChildrenAlignment {
    private final Alignment myAlignment;

    GoBlockAlignment(@Nullable Alignment alignment) {
      myAlignment = alignment;
    }

    @Override
    @Nullable
    public Alignment getVoidBlockAlignmentBefore(@NotNull PsiElement element) {
      return element instanceof GoBlock ? myAlignment : null;
    }
  }

  /**
   * Per-spec alignments from buildVarOrConstAlignment. myCommentAlignment is not returned by
   * getAlignment; getAlignmentForFirstCommentInGroup reads it directly for the trailing comment.
   */
  static class GoVarOrConstSpecAlignment extends GoChildrenAlignment {
    private final Alignment myTypeAlignment;
    private final Alignment myAssignAlignment;
    private final Alignment myCommentAlignment;
    private final Map<PsiElement, Alignment> myVoidBlockPredecessors;

    GoVarOrConstSpecAlignment(@Nullable Alignment typeAlignment, @Nullable Alignment assignAlignment,
                              @Nullable Alignment commentAlignment, @NotNull Map<PsiElement, Alignment> voidBlockPredecessors) {
      myTypeAlignment = typeAlignment;
      myAssignAlignment = assignAlignment;
      myCommentAlignment = commentAlignment;
      myVoidBlockPredecessors = voidBlockPredecessors;
    }

    @Override
    @Nullable
    public Alignment getAlignment(@NotNull PsiElement e) {
      if (e instanceof GoType) return myTypeAlignment;
      return isAssign(e) ? myAssignAlignment : null;
    }

    @Override
    @Nullable
    public Alignment getVoidBlockAlignmentAfter(@NotNull PsiElement element) {
      // Keyed by the element after which a void block fills a missing column.
      return myVoidBlockPredecessors.get(element);
    }

    private static boolean isAssign(@NotNull PsiElement e) {
      ASTNode node = e.getNode();
      IElementType type = node == null ? null : node.getElementType();
      return type == GoTypes.ASSIGN;
    }
  }

  /**
   * Comment alignments keyed by comment: single-line comments are aligned directly, multiline ones
   * through a void block before them.
   */
  static class GoCommentsAlignment extends GoChildrenAlignment {
    private final GoFormattingRules myFormattingRules;
    private final Map<PsiElement, Alignment> myAlignments = new HashMap<>();
    private final Map<PsiElement, Alignment> myVoidBlockBeforeAlignments = new HashMap<>();

    GoCommentsAlignment(@NotNull GoFormattingRules formattingRules) {
      myFormattingRules = formattingRules;
    }

    @Override
    @Nullable
    public Alignment getAlignment(@NotNull PsiElement e) {
      return myAlignments.get(e);
    }

    @Override
    @Nullable
    public Alignment getVoidBlockAlignmentBefore(@NotNull PsiElement element) {
      return myVoidBlockBeforeAlignments.get(element);
    }

    void addAlignment(@NotNull PsiComment comment, @Nullable Alignment alignment) {
      if (isMultiline(comment, myFormattingRules)) {
        myVoidBlockBeforeAlignments.put(comment, alignment);
      }
      else {
        myAlignments.put(comment, alignment);
      }
    }
  }

  /**
   * Visits the children of element that match childClass and hands each to processor. It passes
   * the previous match, or null if that match was multiline, and passes whether the two are
   * separated by a blank line. The first match always gets true because its previous is null. Null
   * results are not stored.
   */
  @NotNull
  private static <T extends PsiElement> Map<PsiElement, GoChildrenAlignment> processChildren(@NotNull PsiElement element,
                                                                                             @NotNull Class<T> childClass,
                                                                                             @NotNull GoFormattingRules formattingRules,
                                                                                             @NotNull ChildProcessor<T> processor) {
    Map<PsiElement, GoChildrenAlignment> result = new HashMap<>();
    T prev = null;
    for (PsiElement child : element.getChildren()) {
      if (childClass.isInstance(child)) {
        boolean separatedWithFewLines = separatedWithFewLines(prev, child);
        boolean multiline = isMultiline(child, formattingRules);
        GoChildrenAlignment alignment = processor.accept(childClass.cast(child), multiline, prev, separatedWithFewLines);
        ContainerUtil.putIfNotNull(child, alignment, result);
        prev = multiline ? null : childClass.cast(child);
      }
    }
    return result;
  }

  private interface ChildProcessor<T extends PsiElement> {
    @Nullable
    GoChildrenAlignment accept(@NotNull T child, boolean multiline, @Nullable T prevChild, boolean separatedWithSeveralLines);
  }

  /**
   * Returns false when either element is missing; otherwise it asks the threshold whether the two
   * text lengths differ by a small amount.
   */
  private static boolean isSmallLengthChange(@Nullable PsiElement element1, @Nullable PsiElement element2, @NotNull LengthThreshold threshold) {
    return element1 != null && element2 != null && !threshold.isBigLengthChange(element1.getTextLength(), element2.getTextLength());
  }
}
