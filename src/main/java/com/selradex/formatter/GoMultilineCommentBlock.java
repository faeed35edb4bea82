package com.selradex.formatter;

import com.selradex.psi.GoImportList;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMultilineCommentBlock extends GoFormattingBlock {
  private static final String CLOSING = "*/";

  /**
   * Cached line blocks; null until getSubBlocks first builds them.
   */
  @Nullable private List<Block> mySubBlocks;

  public GoMultilineCommentBlock(@NotNull GoFormattingBlock parent,
                                 @NotNull ASTNode node,
                                 @Nullable Alignment alignment,
                                 @Nullable Indent indent,
                                 @Nullable GoChildrenAlignment childrenAlignment) {
    super(parent, node, alignment, indent, null, childrenAlignment);
  }

  @Nullable
  @Override
  public Indent getIndent() {
    Indent indent = super.getIndent();
    // A normal indent is swapped for one that is enforced on children, so the line blocks move
    // with the comment when it is re-indented.
    return indent == Indent.getNormalIndent() ? Indent.getIndent(Indent.Type.NORMAL, false, true) : indent;
  }

  @NotNull
  @Override
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = buildSubBlocks();
    }
    return mySubBlocks;
  }

  @NotNull
  private List<Block> buildSubBlocks() {
    ASTNode node = getNode();
    String text = node.getText();
    // Separators stay on each line, so adding up line lengths later gives exact document offsets;
    // a single-line comment gets no sub-blocks and stays one piece.
    String[] originalLines = StringUtil.splitByLinesKeepSeparators(text);
    if (originalLines.length <= 1) {
      return Collections.emptyList();
    }

    // Working copy that may be shifted or rewritten; originalLines keeps the real text for offsets
    // and lengths.
    String[] lines = originalLines.clone();
    PsiElement parent = node.getPsi().getParent();
    // Comments at file top level or inside an import list are not treated as indented code.
    boolean shouldIndent = !(parent instanceof PsiFile) && !(parent instanceof GoImportList);
    // a comment starting at column 1 inside indented code: shift continuation lines to compute the prefix
    if (getColumn(node) == 1 && shouldIndent) {
      for (int i = 1; i < lines.length; i++) {
        lines[i] = "   " + lines[i];
      }
    }
    // The prefix comes from the lines strictly between the first and the last; when none of them
    // has text, as in a two-line comment, the last line's prefix is used.
    String prefix = getCommonPrefix(ContainerUtil.newArrayList(lines, 1, lines.length - 1));
    if (prefix == null) prefix = getPrefix(lines[lines.length - 1]);
    boolean lineOfStars = prefix.contains("*");
    // For "   * foo" the prefix "   * " is cut back to "  ", one column before the star, so the
    // star keeps its leading space once the prefix is stripped.
    if (lineOfStars) {
      int starIndex = prefix.indexOf('*');
      if (starIndex > 0 && prefix.charAt(starIndex - 1) == ' ') {
        starIndex--;
      }
      prefix = prefix.substring(0, starIndex);
    }
    else {
      String firstLine = lines[0];
      String firstLineText = firstLine.substring(2);
      if (firstLineText.trim().isEmpty()) {
        int i = prefix.length();
        for (int n = 0; n < 3; n++) {
          if (i > 0 && prefix.charAt(i - 1) == ' ') {
            i--;
          }
          else {
            break;
          }
        }
        if (i == prefix.length() && i > 0 && prefix.charAt(i - 1) == '\t') {
          i--;
        }
        prefix = prefix.substring(0, i);
      }
      else {
        StringBuilder suffix = new StringBuilder("  ");
        int whiteSpaceEnd = StringUtil.findFirst(firstLineText, it -> !Character.isWhitespace(it));
        if (whiteSpaceEnd > 0) suffix.append(firstLineText, 0, whiteSpaceEnd);
        int suffixStart = suffix.length() > 2 && suffix.charAt(2) == '\t' ? 2 : 0;
        prefix = StringUtil.trimEnd(prefix, suffix.substring(suffixStart));
      }
    }

    String lastLine = lines[lines.length - 1];
    Indent lastLineIndent = Indent.getNoneIndent();
    if (CLOSING.equals(lastLine.trim())) {
      if (lineOfStars) {
        lastLineIndent = Indent.getSpaceIndent(1);
      }
      lines[lines.length - 1] = prefix + CLOSING;
    }
    else {
      // Text shares the closing line, so the prefix shrinks to what that line also starts with.
      prefix = StringUtil.commonPrefix(prefix, lastLine);
    }

    List<Block> subBlocks = new SmartList<>();
    int lineStartOffset = node.getStartOffset();
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      String originalLine = originalLines[i];
      // Blank lines get no block but still advance the offset below.
      if (!line.trim().isEmpty()) {
        int blockStart = lineStartOffset;
        // The block covers the original line minus its trailing whitespace and separator.
        int blockLength = StringUtil.trimTrailing(originalLine).length();
        Indent indent = Indent.getNoneIndent();
        if (i > 0) {
          String lineNoPrefix = StringUtil.trimStart(line, prefix);
          // This happens only after the three-space shift, when the prefix is shorter than the
          // added spaces: the difference becomes extra indent and the block starts at the line
          // start.
          if (lineNoPrefix.length() > originalLine.length()) {
            indent = Indent.getSpaceIndent(lineNoPrefix.length() - originalLine.length());
          }
          else {
            if (i == lines.length - 1) {
              indent = lastLineIndent;
            }
            // Otherwise the prefix-free text is found in the original line and the block starts
            // there, leaving the prefix outside the block.
            int blockStartInLine = originalLine.indexOf(lineNoPrefix);
            blockStart += blockStartInLine;
            blockLength -= blockStartInLine;
          }
        }
        subBlocks.add(new GoMultilineCommentLineBlock(getNode(), TextRange.from(blockStart, blockLength), indent));
      }
      lineStartOffset += originalLine.length();
    }
    return subBlocks;
  }

  private static int getColumn(@NotNull ASTNode node) {
    String fileText = node.getPsi().getContainingFile().getText();
    int column = 1;
    // One-based column, counting characters back to the previous '\n' in the file text; a tab
    // counts as one.
    for (int i = node.getStartOffset(); i > 0 && fileText.charAt(i - 1) != '\n'; i--) column++;
    return column;
  }

  @Nullable
  private static String getCommonPrefix(@NotNull List<String> lines) {
    String commonPrefix = null;
    for (String line : lines) {
      if (StringUtil.isNotEmpty(line.trim())) {
        commonPrefix = commonPrefix == null ? getPrefix(line) : StringUtil.commonPrefix(commonPrefix, line);
      }
    }
    return commonPrefix;
  }

  @NotNull
  private static String getPrefix(@NotNull String commentLine) {
    // Leading run of whitespace and stars; a line made only of those is returned whole.
    int prefixEnd = StringUtil.findFirst(commentLine, c -> !Character.isWhitespace(c) && c != '*');
    String s = prefixEnd != -1 ? commentLine.substring(0, prefixEnd) : commentLine;
    return s;
  }

  @Override
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    if (child1 instanceof GoMultilineCommentLineBlock && child2 instanceof GoMultilineCommentLineBlock) {
      // Between two line blocks: any number of spaces, at least one line feed, and existing breaks
      // and blank lines kept.
      return Spacing.createSpacing(0, Integer.MAX_VALUE, 1, true, Integer.MAX_VALUE - 1);
    }
    return super.getSpacing(child1, child2);
  }

  /**
   * Leaf block for one comment line, with a fixed range and the indent computed above; it sets no
   * spacing of its own.
   */
  private static final class GoMultilineCommentLineBlock extends AbstractBlock {
    private final TextRange myRange;
    private final Indent myIndent;

    private GoMultilineCommentLineBlock(@NotNull ASTNode node, @NotNull TextRange range, @NotNull Indent indent) {
      super(node, null, null);
      this.myRange = range;
      this.myIndent = indent;
    }

    @NotNull
    @Override
    public TextRange getTextRange() {
      return myRange;
    }

    @Override
    protected List<Block> buildChildren() {
      return Collections.emptyList();
    }

    @Override
    public Indent getIndent() {
      return myIndent;
    }

    @Nullable
    @Override
    public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
      return null;
    }

    @Override
    public boolean isLeaf() {
      return true;
    }
  }
}
