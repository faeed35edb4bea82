/*
 * Formats a "//" line comment by splitting it into two leaf sub-blocks, the slashes and the
 * comment text, so that the spacing between them can be controlled. getSpacing asks for at least
 * one space when ADD_LEADING_SPACE_TO_COMMENTS is on and the text is non-empty, and sets no upper
 * limit. A comment whose body starts with a tab or reads as a directive gets no sub-blocks and
 * keeps its exact text. The static directive checks are public so that other code, such as the
 * line wrap strategy, can apply the same rules.
 */
package com.selradex.formatter;

import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLineCommentBlock extends GoFormattingBlock {
  /**
   * Built lazily on the first getSubBlocks call and then reused.
   */
  private List<Block> mySubBlocks;

  public GoLineCommentBlock(@NotNull GoFormattingBlock parent,
                      @NotNull ASTNode node,
                      @Nullable Alignment alignment,
                      @Nullable Indent indent,
                      @Nullable GoChildrenAlignment childrenAlignment) {
    super(parent, node, alignment, indent, null, childrenAlignment);
  }

  @Override
  public @NotNull List<Block> getSubBlocks() {
    if (mySubBlocks == null) mySubBlocks = buildSubBlocks();
    return mySubBlocks;
  }

  private @NotNull List<Block> buildSubBlocks() {
    List<Block> result = new SmartList<>();
    TextRange range = getTextRange();
    ASTNode node = getNode();
    String text = node.getText();
    // Strips only the leading slashes, so "//go:generate x" gives "go:generate x" for the
    // directive checks.
    String commentBody = StringUtil.trimStart(text, "//");
    if (canBeFormatted(commentBody, myContext.getGoCodeStyleSettings())) {
      result.add(new SlashesBlock(node, TextRange.from(range.getStartOffset(), 2)));
      // The text block starts after the spaces following the slashes.
      int spaceCount = StringUtil.countChars(text, ' ', 2, true);
      result.add(new CommentTextBlock(node, TextRange.create(range.getStartOffset() + 2 + spaceCount, range.getEndOffset())));
    }

    return result;
  }

  @Override
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    if (child1 instanceof SlashesBlock && child2 instanceof CommentTextBlock) {
      GoCodeStyleSettings settings = myContext.getGoCodeStyleSettings();
      // A non-empty text with the setting on needs one space, turning "//hi" into "// hi"; an
      // empty text needs none.
      int minSpaces = settings.ADD_LEADING_SPACE_TO_COMMENTS && !child2.getTextRange().isEmpty() ? 1 : 0;
      // The maximum is Integer.MAX_VALUE, so comments that already have several spaces keep them;
      // only a gap that is too small is widened.
      return Spacing.createSpacing(minSpaces, Integer.MAX_VALUE, 0,
                                   false, 0);
    }

    return super.getSpacing(child1, child2);
  }

  public static boolean canBeFormatted(@NotNull String commentText,
                                       @NotNull GoCodeStyleSettings settings) {
    // Bodies that start with a tab, and directives, keep their layout because inserting a space
    // after "//" would change them.
    return !commentText.startsWith("\t") && !isDirectiveComment(commentText, settings);
  }

  public static boolean isDirectiveComment(@NotNull String commentText, @Nullable GoCodeStyleSettings settings) {
    return isStandardDirectiveComment(commentText) ||
           isExportDirective(commentText) ||
           isGolandDirectiveComment(commentText) ||
           isUserDefinedDirective(commentText, settings);
  }

  public static boolean isGolandDirectiveComment(@NotNull String commentText) {
    // Markers for IDE-specific suppression and language injection comments.
    return commentText.startsWith("noinspection ") || commentText.startsWith("language=");
  }

  private static boolean isExportDirective(@NotNull String commentText) {
    return commentText.equals("export") || commentText.startsWith("export ");
  }

  private static boolean isUserDefinedDirective(@NotNull String commentText, @Nullable GoCodeStyleSettings settings) {
    // With null settings, as the wrap strategy passes, user-defined directives are not recognised
    // at all.
    return settings != null && !settings.requiresLeadingSpace(commentText);
  }

  public static boolean isStandardDirectiveComment(@NotNull String commentText) {
    if (commentText.startsWith("line ")) return true;
    int colon = commentText.indexOf(":");
    if (colon > 0 && colon + 1 < commentText.length()) {
      for (int i = 0; i <= colon + 1; i++) {
        if (i == colon) continue;
        char c = commentText.charAt(i);
        if ('a' <= c && c <= 'z' ||
            '0' <= c && c <= '9') {
          continue;
        }
        return false;
      }
      return true;
    }

    return false;
  }

  /**
   * Leaf block covering exactly the two slash characters of the comment node.
   */
  private static final class SlashesBlock extends AbstractBlock {
    private final TextRange myTextRange;

    private SlashesBlock(@NotNull ASTNode node, @NotNull TextRange textRange) {
      super(node, null, null);
      myTextRange = textRange;
    }

    @Override
    protected List<Block> buildChildren() {
      return ContainerUtil.emptyList();
    }

    @Override
    public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
      return null;
    }

    @Override
    public boolean isLeaf() {
      return true;
    }

    @Override
    public @NotNull TextRange getTextRange() {
      return myTextRange;
    }

    @Override
    public String toString() {
      // Converts the block's absolute range into an offset within the node's own text.
      int start = myNode.getTextRange().getStartOffset();
      return myNode.getChars().subSequence(myTextRange.getStartOffset() - start, myTextRange.getEndOffset() - start).toString();
    }
  }
  /**
   * Leaf block covering the comment text after the slashes and the spaces that follow them; its
   * range may be empty.
   */
  private static final class CommentTextBlock extends AbstractBlock {
    private final TextRange myTextRange;

    private CommentTextBlock(@NotNull ASTNode node, @NotNull TextRange textRange) {
      super(node, null, null);
      myTextRange = textRange;
    }

    @Override
    protected List<Block> buildChildren() {
      return ContainerUtil.emptyList();
    }

    @Override
    public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
      return null;
    }

    @Override
    public boolean isLeaf() {
      return true;
    }

    @Override
    public @NotNull TextRange getTextRange() {
      return myTextRange;
    }

    public @NotNull String getText() {
      int start = myNode.getTextRange().getStartOffset();
      return myNode.getChars().subSequence(myTextRange.getStartOffset() - start, myTextRange.getEndOffset() - start).toString();
    }

    @Override
    public String toString() {
      return getText();
    }
  }
}
