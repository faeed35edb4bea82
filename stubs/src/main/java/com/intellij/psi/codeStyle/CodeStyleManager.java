// Stand-in for the host: reformats and re-indents code through the formatting model that the file's language registers
// (lang.formatter): spaces and line breaks from the blocks' Spacing, line indents from their Indent; then runs the
// registered post-format processors. Blocks that share an Alignment are put in one column; wrapping is not applied.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.CodeStyle;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.psi.impl.source.tree.LeafElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeStyleManager {
  private static final ExtensionPointName<PostFormatProcessor> POST_FORMAT_PROCESSORS =
    ExtensionPointName.create("com.intellij.postFormatProcessor");
  private static final LanguageExtension<FormattingModelBuilder> FORMATTERS = new LanguageExtension<>("com.intellij.lang.formatter");

  private final Project myProject;

  private CodeStyleManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static CodeStyleManager getInstance(@NotNull Project project) {
    return new CodeStyleManager(project);
  }

  @NotNull
  public PsiElement reformat(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return element;
    formatWhitespace(file, List.of(element.getTextRange()), false);
    CodeStyleSettings settings = CodeStyle.getSettings(file);
    PsiElement result = element;
    for (PostFormatProcessor processor : POST_FORMAT_PROCESSORS.getExtensionList()) {
      result = processor.processElement(result, settings);
    }
    return result;
  }

  public void reformatText(@NotNull PsiFile file, @NotNull Collection<? extends TextRange> ranges) {
    List<TextRange> formatted = formatWhitespace(file, new ArrayList<>(ranges), false);
    CodeStyleSettings settings = CodeStyle.getSettings(file);
    // the last range first, so that a change made in one does not move the ones still to come
    formatted.sort(Comparator.comparingInt(TextRange::getStartOffset).reversed());
    for (TextRange range : formatted) {
      for (PostFormatProcessor processor : POST_FORMAT_PROCESSORS.getExtensionList()) {
        range = processor.processText(file, range, settings);
      }
    }
  }

  public void reformatNewlyAddedElement(@NotNull ASTNode parent, @NotNull ASTNode addedElement) {
    PsiFile file = addedElement.getPsi().getContainingFile();
    if (file == null) return;
    formatWhitespace(file, List.of(addedElement.getTextRange()), false);
  }

  public void adjustLineIndent(@NotNull PsiFile file, @NotNull TextRange rangeToAdjust) {
    formatWhitespace(file, List.of(rangeToAdjust), true);
  }

  /** Formats the whitespace that touches the ranges by the formatting model alone (the postponed formatting, see CodeEditUtil). */
  public void reformatWhitespace(@NotNull PsiFile file, @NotNull List<TextRange> ranges) {
    formatWhitespace(file, ranges, false);
  }

  /** A leaf block with the blocks above it, from the root down to the leaf. */
  private record Leaf(@NotNull List<Block> path) {
    @NotNull Block block() {
      return path.get(path.size() - 1);
    }
  }

  /**
   * Rewrites the whitespace between adjacent leaf blocks that touches one of the ranges (only the indents of lines when
   * {@code indentOnly}), in the file's tree (the host writes a tree change of a project file into its document).
   * Returns the ranges as they are afterwards.
   */
  @NotNull
  private List<TextRange> formatWhitespace(@NotNull PsiFile file, @NotNull List<TextRange> ranges, boolean indentOnly) {
    FormattingModelBuilder builder = FORMATTERS.forLanguage(file.getLanguage());
    if (builder == null) return ranges;
    CodeStyleSettings settings = CodeStyle.getSettings(file);
    CommonCodeStyleSettings.IndentOptions options = settings.getIndentOptions(file.getFileType());
    Block root = builder.createModel(FormattingContext.create(file, settings)).getRootBlock();
    String text = file.getText();

    List<Leaf> leaves = new ArrayList<>();
    Map<Block, Integer> firstLeaf = new IdentityHashMap<>();
    collectLeaves(root, new ArrayList<>(), text, leaves, firstLeaf);
    if (leaves.isEmpty()) return ranges;

    // whether each leaf ends up first on its line, the indent (in columns) of that line, and the new whitespace before
    // each leaf (null: kept)
    boolean[] startsLine = new boolean[leaves.size()];
    int[] lineIndent = new int[leaves.size()];
    String[] replacements = new String[leaves.size()];
    startsLine[0] = true;
    lineIndent[0] = lineIndentAt(text, start(leaves.get(0)), options);
    for (int i = 1; i < leaves.size(); i++) {
      int start = end(leaves.get(i - 1));
      int end = start(leaves.get(i));
      if (end < start) {
        // blocks that overlap are left as they are
        lineIndent[i] = lineIndent[i - 1];
        continue;
      }
      String gap = text.substring(start, end);
      int oldLineFeeds = countLineFeeds(gap);
      startsLine[i] = oldLineFeeds > 0;
      lineIndent[i] = startsLine[i] ? lineIndentAt(text, end, options) : lineIndent[i - 1];
      if (!gap.isBlank() || !touches(ranges, start, end)) continue;

      int lineFeeds;
      int spaces;
      Spacing spacing = indentOnly ? null : spacingBetween(leaves.get(i - 1), leaves.get(i));
      if (spacing != null && spacing.isReadOnly()) continue;
      if (spacing == null) {
        // no spacing given: the line breaks stay, a line that starts here gets its indent
        if (oldLineFeeds == 0) continue;
        lineFeeds = oldLineFeeds;
        spaces = 0;
      }
      else {
        int minLineFeeds = spacing.getMinLineFeeds();
        if (spacing instanceof Spacing.DependentSpacing &&
            countLineFeeds(((Spacing.DependentSpacing)spacing).getDependency().substring(text)) > 0) {
          minLineFeeds = Math.max(minLineFeeds, 1);
        }
        int kept = spacing.shouldKeepLineFeeds() ? Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1) : 0;
        lineFeeds = Math.max(minLineFeeds, kept);
        spaces = oldLineFeeds == 0 ? Math.max(spacing.getMinSpaces(), Math.min(gap.length(), spacing.getMaxSpaces()))
                                   : spacing.getMinSpaces();
      }
      startsLine[i] = lineFeeds > 0;
      if (lineFeeds > 0) {
        lineIndent[i] = indentOf(i, leaves, firstLeaf, lineIndent, startsLine, options);
        replacements[i] = "\n".repeat(lineFeeds) + indentText(lineIndent[i], options);
      }
      else {
        lineIndent[i] = lineIndent[i - 1];
        replacements[i] = " ".repeat(spaces);
      }
    }
    align(leaves, firstLeaf, text, replacements, options);

    List<int[]> edits = new ArrayList<>();
    List<String> texts = new ArrayList<>();
    for (int i = 1; i < leaves.size(); i++) {
      int start = end(leaves.get(i - 1));
      int end = start(leaves.get(i));
      if (replacements[i] != null && !replacements[i].equals(text.substring(start, end))) {
        edits.add(new int[]{start, end});
        texts.add(replacements[i]);
      }
    }

    // from the end of the file back, so that the offsets of the edits still to come stay right
    List<int[]> applied = new ArrayList<>();
    List<String> appliedReplacements = new ArrayList<>();
    for (int k = edits.size() - 1; k >= 0; k--) {
      int[] edit = edits.get(k);
      if (!replaceWhitespace(file, edit[0], edit[1], texts.get(k))) continue;
      applied.add(0, edit);
      appliedReplacements.add(0, texts.get(k));
    }
    List<TextRange> result = new ArrayList<>();
    for (TextRange range : ranges) {
      result.add(new TextRange(shift(range.getStartOffset(), applied, appliedReplacements),
                               shift(range.getEndOffset(), applied, appliedReplacements)));
    }
    return result;
  }

  /**
   * The leaf blocks in text order; blocks that hold only whitespace are left out, and so are empty ones unless they carry
   * an alignment.
   */
  private static void collectLeaves(@NotNull Block block, @NotNull List<Block> path, @NotNull String text,
                                    @NotNull List<Leaf> leaves, @NotNull Map<Block, Integer> firstLeaf) {
    path.add(block);
    List<Block> subBlocks = block.getSubBlocks();
    if (subBlocks.isEmpty()) {
      TextRange range = block.getTextRange();
      if (range.isEmpty() ? block.getAlignment() != null : !range.substring(text).isBlank()) {
        for (Block b : path) firstLeaf.putIfAbsent(b, leaves.size());
        leaves.add(new Leaf(List.copyOf(path)));
      }
    }
    else {
      for (Block subBlock : subBlocks) collectLeaves(subBlock, path, text, leaves, firstLeaf);
    }
    path.remove(path.size() - 1);
  }

  private static int start(@NotNull Leaf leaf) {
    return leaf.block().getTextRange().getStartOffset();
  }

  private static int end(@NotNull Leaf leaf) {
    return leaf.block().getTextRange().getEndOffset();
  }

  /**
   * Moves the blocks that share an alignment to the column of the rightmost of them, with spaces added to the whitespace
   * before them (where it is being formatted).
   */
  private static void align(@NotNull List<Leaf> leaves, @NotNull Map<Block, Integer> firstLeaf, @NotNull String text,
                            String @NotNull [] replacements, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    Map<Alignment, List<Integer>> groups = new IdentityHashMap<>();
    for (int i = 0; i < leaves.size(); i++) {
      for (Block block : leaves.get(i).path()) {
        if (block.getAlignment() != null && firstLeaf.get(block) == i) {
          groups.computeIfAbsent(block.getAlignment(), a -> new ArrayList<>()).add(i);
        }
      }
    }
    groups.values().removeIf(members -> members.size() < 2);
    // Left to right: each round lines up the alignment whose block lies leftmost short of its column, as moving a block
    // moves the ones after it on its line. Rounds are bounded in case two alignments keep pushing each other.
    for (int round = 0; round < leaves.size(); round++) {
      int[] column = columns(leaves, text, replacements, options);
      List<Integer> next = null;
      int nextColumn = Integer.MAX_VALUE;
      for (List<Integer> members : groups.values()) {
        int target = 0;
        for (int i : members) target = Math.max(target, column[i]);
        for (int i : members) {
          if (column[i] < target && replacements[i] != null && column[i] < nextColumn) {
            next = members;
            nextColumn = column[i];
          }
        }
      }
      if (next == null) return;
      int target = 0;
      for (int i : next) target = Math.max(target, column[i]);
      for (int i : next) {
        if (replacements[i] != null) replacements[i] += " ".repeat(target - column[i]);
      }
    }
  }

  /** The column each leaf starts at, with the new whitespace. */
  private static int @NotNull [] columns(@NotNull List<Leaf> leaves, @NotNull String text, String @NotNull [] replacements,
                                         @NotNull CommonCodeStyleSettings.IndentOptions options) {
    int[] column = new int[leaves.size()];
    column[0] = lineIndentAt(text, start(leaves.get(0)), options);
    for (int i = 1; i < leaves.size(); i++) {
      String previous = text.substring(start(leaves.get(i - 1)), end(leaves.get(i - 1)));
      int end = end(leaves.get(i - 1));
      String gap = replacements[i] != null ? replacements[i] : text.substring(end, Math.max(end, start(leaves.get(i))));
      column[i] = previous.indexOf('\n') >= 0 ? width(previous.substring(previous.lastIndexOf('\n') + 1), 0, options)
                                              : width(previous, column[i - 1], options);
      column[i] = gap.indexOf('\n') >= 0 ? width(gap.substring(gap.lastIndexOf('\n') + 1), 0, options)
                                         : width(gap, column[i], options);
    }
    return column;
  }

  /** The column after the text (of one line) put at a column. */
  private static int width(@NotNull String text, int column, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    for (int i = 0; i < text.length(); i++) {
      column = text.charAt(i) == '\t' ? (column / options.TAB_SIZE + 1) * options.TAB_SIZE : column + 1;
    }
    return column;
  }

  /** Whether the whitespace is inside a range or just before its first block. */
  private static boolean touches(@NotNull List<TextRange> ranges, int start, int end) {
    for (TextRange range : ranges) {
      if (range.getStartOffset() <= end && start < range.getEndOffset()) return true;
    }
    return false;
  }

  /** The spacing the nearest common parent block gives between its two sub-blocks that hold the leaves. */
  @Nullable
  private static Spacing spacingBetween(@NotNull Leaf left, @NotNull Leaf right) {
    int k = 0;
    while (left.path().get(k) == right.path().get(k)) k++;
    return left.path().get(k - 1).getSpacing(left.path().get(k), right.path().get(k));
  }

  /**
   * The indent of a line that starts with leaf {@code i}: the indent of the nearest block above that starts a line (a block
   * inside a line goes with its parent), and the indents of the blocks that start with the leaf (a continuation-without-
   * first indent counts only for the outermost of them, the others being first in their parent).
   */
  private static int indentOf(int i, @NotNull List<Leaf> leaves, @NotNull Map<Block, Integer> firstLeaf,
                              int @NotNull [] lineIndent, boolean @NotNull [] startsLine,
                              @NotNull CommonCodeStyleSettings.IndentOptions options) {
    List<Block> path = leaves.get(i).path();
    int k = 1;
    while (firstLeaf.get(path.get(k)) != i) k++;
    int p = k - 1;
    while (!startsLine[firstLeaf.get(path.get(p))]) p--;
    int result = lineIndent[firstLeaf.get(path.get(p))];
    for (int j = k; j < path.size(); j++) {
      Indent indent = path.get(j).getIndent();
      if (j == k || indent == null || indent.getType() != Indent.Type.CONTINUATION_WITHOUT_FIRST) {
        result += columns(indent, options);
      }
    }
    return result;
  }

  private static int columns(@Nullable Indent indent, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    if (indent == null) return 0;
    return switch (indent.getType()) {
      case NONE -> 0;
      case NORMAL -> options.INDENT_SIZE;
      case CONTINUATION, CONTINUATION_WITHOUT_FIRST -> options.CONTINUATION_INDENT_SIZE;
      case SPACES -> indent.getSpaces();
    };
  }

  @NotNull
  private static String indentText(int columns, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    if (!options.USE_TAB_CHARACTER) return " ".repeat(columns);
    return "\t".repeat(columns / options.TAB_SIZE) + " ".repeat(columns % options.TAB_SIZE);
  }

  /** The columns of the whitespace that starts the line holding the offset. */
  private static int lineIndentAt(@NotNull String text, int offset, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    int end = lineStart;
    while (end < offset && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return width(text.substring(lineStart, end), 0, options);
  }

  private static int countLineFeeds(@NotNull String text) {
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') count++;
    }
    return count;
  }

  /** Where an offset of the text before the edits (given in text order) is afterwards. */
  private static int shift(int offset, @NotNull List<int[]> edits, @NotNull List<String> replacements) {
    int delta = 0;
    for (int k = 0; k < edits.size(); k++) {
      int[] edit = edits.get(k);
      int length = replacements.get(k).length();
      if (edit[1] <= offset) delta += length - (edit[1] - edit[0]);
      else if (edit[0] < offset) return edit[0] + delta + Math.min(offset - edit[0], length);
    }
    return offset + delta;
  }

  /**
   * Puts whitespace leaves with the new text (as the language's lexer splits it) where the whitespace leaves between
   * the offsets were, or the new text into the leaf that holds the offsets; false, with the tree left as it is, where
   * anything else lies there.
   */
  private boolean replaceWhitespace(@NotNull PsiFile file, int start, int end, @NotNull String whitespace) {
    ASTNode root = file.getNode();
    ASTNode holder = root.findLeafElementAt(start);
    if (holder != null && !(holder.getPsi() instanceof PsiWhiteSpace) && holder.getStartOffset() < start &&
        end <= holder.getTextRange().getEndOffset()) {
      // whitespace between two blocks of one leaf (a comment's slashes and its text) goes into that leaf's text
      String text = holder.getText();
      int offset = holder.getStartOffset();
      String edited = text.substring(0, start - offset) + whitespace + text.substring(end - offset);
      holder.getTreeParent().replaceChild(holder, ASTFactory.leaf(holder.getElementType(), edited));
      return true;
    }
    List<ASTNode> old = new ArrayList<>();
    for (int offset = start; offset < end; ) {
      ASTNode leaf = root.findLeafElementAt(offset);
      if (leaf == null || !(leaf.getPsi() instanceof PsiWhiteSpace)) return false;
      TextRange range = leaf.getTextRange();
      if (range.getStartOffset() < start || range.getEndOffset() > end) return false;
      old.add(leaf);
      offset = range.getEndOffset();
    }
    ASTNode anchor;
    if (!old.isEmpty()) {
      anchor = old.get(0);
    }
    else {
      // the outermost node that starts where the whitespace goes, so the whitespace stays out of it
      anchor = root.findLeafElementAt(end);
      if (anchor == null) return false;
      while (anchor.getTreeParent() != root && anchor.getTreeParent().getStartOffset() == end) anchor = anchor.getTreeParent();
    }
    ASTNode parent = anchor.getTreeParent();
    for (LeafElement leaf : whitespaceLeaves(file, whitespace)) parent.addChild(leaf, anchor);
    for (ASTNode leaf : old) leaf.getTreeParent().removeChild(leaf);
    return true;
  }

  @NotNull
  private List<LeafElement> whitespaceLeaves(@NotNull PsiFile file, @NotNull String whitespace) {
    List<LeafElement> leaves = new ArrayList<>();
    if (whitespace.isEmpty()) return leaves;
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(file.getLanguage());
    if (definition != null) {
      Lexer lexer = definition.createLexer(myProject);
      lexer.start(whitespace);
      for (; lexer.getTokenType() != null; lexer.advance()) {
        if (!definition.getWhitespaceTokens().contains(lexer.getTokenType())) return List.of(ASTFactory.whitespace(whitespace));
        leaves.add(ASTFactory.leaf(lexer.getTokenType(), whitespace.substring(lexer.getTokenStart(), lexer.getTokenEnd())));
      }
      return leaves;
    }
    return List.of(ASTFactory.whitespace(whitespace));
  }
}
