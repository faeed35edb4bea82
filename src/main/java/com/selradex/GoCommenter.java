package com.selradex;

import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.generation.SelfManagingCommenter;
import com.intellij.codeInsight.generation.SelfManagingCommenterUtil;
import com.intellij.lang.CodeDocumentationAwareCommenter;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.text.CharArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoCommenter implements CodeDocumentationAwareCommenter, SelfManagingCommenter<GoCommenterDataHolder> {
  private static final String LINE_COMMENT_PREFIX = "//";
  private static final String BLOCK_COMMENT_PREFIX = "/*";
  private static final String BLOCK_COMMENT_SUFFIX = "*/";

  @Override
  public @Nullable String getLineCommentPrefix() {
    return LINE_COMMENT_PREFIX;
  }

  @Override
  public @Nullable String getBlockCommentPrefix() {
    return BLOCK_COMMENT_PREFIX;
  }

  @Override
  public @Nullable String getBlockCommentSuffix() {
    return BLOCK_COMMENT_SUFFIX;
  }

  /**
   * Null here and in the suffix below means no replacement text is supplied for block delimiters
   * already inside a region being commented.
   */
  @Override
  public @Nullable String getCommentedBlockCommentPrefix() {
    return null;
  }

  @Override
  public @Nullable String getCommentedBlockCommentSuffix() {
    return null;
  }

  @Override
  public @Nullable IElementType getLineCommentTokenType() {
    return GoParserDefinition.Lazy.LINE_COMMENT;
  }

  @Override
  public @Nullable IElementType getBlockCommentTokenType() {
    return GoParserDefinition.Lazy.MULTILINE_COMMENT;
  }

  /**
   * Every documentation-comment hook returns null or false, so this commenter treats no Go comment
   * as documentation.
   */
  @Override
  public @Nullable IElementType getDocumentationCommentTokenType() {
    return null;
  }

  @Override
  public @Nullable String getDocumentationCommentPrefix() {
    return null;
  }

  @Override
  public @Nullable String getDocumentationCommentLinePrefix() {
    return null;
  }

  @Override
  public @Nullable String getDocumentationCommentSuffix() {
    return null;
  }

  @Override
  public boolean isDocumentationComment(PsiComment comment) {
    return false;
  }

  /**
   * Both state factories ignore the range and the document and only capture the file, which
   * commentLine later needs for code style lookup; each call makes a new holder.
   */
  @Override
  public @Nullable GoCommenterDataHolder createLineCommentingState(int startLine,
                                                                   int endLine,
                                                                   @NotNull Document document,
                                                                   @NotNull PsiFile file) {
    return new GoCommenterDataHolder(file);
  }

  @Override
  public @Nullable GoCommenterDataHolder createBlockCommentingState(int selectionStart,
                                                                    int selectionEnd,
                                                                    @NotNull Document document,
                                                                    @NotNull PsiFile file) {
    return new GoCommenterDataHolder(file);
  }

  /**
   * Inserts "//" or "// " at offset, depending on the file's ADD_LEADING_SPACE_TO_COMMENTS
   * setting; the line number is not used.
   */
  @Override
  public void commentLine(int line, int offset, @NotNull Document document, @NotNull GoCommenterDataHolder data) {
    document.insertString(offset, getLineCommentPrefix(data));
  }

  /**
   * Does nothing unless "//" starts exactly at offset. The addSpace flag here records whether a
   * space follows the prefix, and at most one such space is removed, whatever the code style says.
   * For "//  x" at offset 0 the range 0..3 is deleted, leaving " x", while for "//x" only the
   * first two characters go.
   */
  @Override
  public void uncommentLine(int line, int offset, @NotNull Document document, @NotNull GoCommenterDataHolder data) {
    if (!CharArrayUtil.regionMatches(document.getCharsSequence(), offset, LINE_COMMENT_PREFIX)) {
      return;
    }
    boolean addSpace = CharArrayUtil.regionMatches(document.getCharsSequence(), offset + LINE_COMMENT_PREFIX.length(), " ");
    document.deleteString(offset, offset + LINE_COMMENT_PREFIX.length() + (addSpace ? 1 : 0));
  }

  @Override
  public boolean isLineCommented(int line, int offset, @NotNull Document document, @NotNull GoCommenterDataHolder data) {
    return CharArrayUtil.regionMatches(document.getCharsSequence(), offset, LINE_COMMENT_PREFIX);
  }

  /**
   * Returns the bare "//" without reading the code style, so it can differ from the "// " that
   * commentLine inserts.
   */
  @Override
  public @Nullable String getCommentPrefix(int line, @NotNull Document document, @NotNull GoCommenterDataHolder data) {
    return getLineCommentPrefix();
  }

  /**
   * This method and the block insert and uncomment methods below delegate to
   * SelfManagingCommenterUtil with the same fixed delimiters and never read the holder.
   */
  @Override
  public @Nullable TextRange getBlockCommentRange(int selectionStart,
                                                  int selectionEnd,
                                                  @NotNull Document document,
                                                  @NotNull GoCommenterDataHolder data) {
    return SelfManagingCommenterUtil.getBlockCommentRange(selectionStart, selectionEnd, document, BLOCK_COMMENT_PREFIX, BLOCK_COMMENT_SUFFIX);
  }

  @Override
  public @Nullable String getBlockCommentPrefix(int selectionStart,
                                                @NotNull Document document,
                                                @NotNull GoCommenterDataHolder data) {
    return getBlockCommentPrefix();
  }

  @Override
  public @Nullable String getBlockCommentSuffix(int selectionEnd,
                                                @NotNull Document document,
                                                @NotNull GoCommenterDataHolder data) {
    return getBlockCommentSuffix();
  }

  @Override
  public void uncommentBlockComment(int startOffset,
                                    int endOffset,
                                    Document document,
                                    GoCommenterDataHolder data) {
    SelfManagingCommenterUtil.uncommentBlockComment(startOffset, endOffset, document, BLOCK_COMMENT_PREFIX,
                                                    BLOCK_COMMENT_SUFFIX);
  }

  @Override
  public @NotNull TextRange insertBlockComment(int startOffset,
                                               int endOffset,
                                               Document document,
                                               GoCommenterDataHolder data) {
    return SelfManagingCommenterUtil.insertBlockComment(startOffset, endOffset, document, BLOCK_COMMENT_PREFIX, BLOCK_COMMENT_SUFFIX);
  }

  /**
   * Reads the setting from the holder's file on every call, so a changed Go code style applies to
   * the next comment action.
   */
  private static @NotNull String getLineCommentPrefix(@NotNull GoCommenterDataHolder data) {
    PsiFile file = data.getPsiFile();
    boolean addSpace = CodeStyle.getCustomSettings(file, GoCodeStyleSettings.class).ADD_LEADING_SPACE_TO_COMMENTS;
    return LINE_COMMENT_PREFIX + (addSpace ? " " : "");
  }
}
