/*
 * Reflows the Go comment paragraph under the caret so that its words fit a width taken from the
 * code style. Line comments are handled through PSI siblings: neighbouring standalone `//` lines
 * with the same spacing after the slashes are joined into one string, and the caret is mapped into
 * that string. Block comments are handled through raw document lines inside the comment that share
 * the caret line's indentation. Both paths feed the text to a greedy word wrapper, re-indent or
 * re-prefix every wrapped line, and replace the original lines in one command that also moves the
 * caret to its mapped offset. Both entry points first run `adjustElement`, because a caret at the
 * end of a line comment lands on the following newline.
 */
package com.selradex.editor;

import com.selradex.GoFileType;
import com.selradex.GoLanguage;
import com.selradex.GoParserDefinition;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.formatter.GoLineCommentBlock;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.editorActions.fillParagraph.ParagraphFillHandler;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFillParagraphHandler extends ParagraphFillHandler {
  @Override
  public boolean isAvailableForElement(@Nullable PsiElement element) {
    return isAvailable(element);
  }

  /**
   * A line comment qualifies only if it is first on its line and is neither a directive nor a
   * build tag. A block comment qualifies only if it is alone on its lines. Anything else,
   * including null, yields false.
   */
  public static boolean isAvailable(@Nullable PsiElement element) {
    element = adjustElement(element);
    if (isLineComment(element)) {
      // Skip non-standalone line comments.
      return GoFormatterUtil.isFirstElementOnLine(element)
             // Skip directive comments.
             && !isDirective(element)
             // Skip build tags.
             && !GoPsiUtil.isBuildTagComment(element);
    }
    else if (isBlockComment(element)) {
      // Handle only standalone block comments
      return GoFormatterUtil.isFirstElementOnLine(element) && GoFormatterUtil.isLastElementOnLine(element);
    }
    return false;
  }

  /**
   * Strips one leading "//" and passes the rest to the directive check. The file's Go style
   * settings go with it, or null when the element has no containing file.
   */
  private static boolean isDirective(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    GoCodeStyleSettings settings = file != null ? GoCodeStyleSettings.getSettings(file) : null;
    return GoLineCommentBlock.isDirectiveComment(StringUtil.trimStart(element.getText(), "//"), settings);
  }

  @Override
  protected boolean isAvailableForFile(@Nullable PsiFile psiFile) {
    return psiFile instanceof GoFile;
  }

  @Override
  public void performOnElement(@NotNull PsiElement element, @NotNull Editor editor) {
    perform(element, editor);
  }

  public static void perform(@NotNull PsiElement element, @NotNull Editor editor) {
    element = adjustElement(element);
    if (isLineComment(element)) {
      handleLineComment(element, editor);
    }
    else if (isBlockComment(element)) {
      handleBlockComment(element, editor);
    }
  }

  /**
   * Returns the leading run of spaces and tabs, so "\t  x" gives "\t  ". A string that is entirely
   * blank gives "" rather than itself, because the return inside the loop is never reached.
   */
  private static String getIndent(@NotNull String text) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c != ' ' && c != '\t') {
        return text.substring(0, i);
      }
    }
    return "";
  }

  private static void handleLineComment(@NotNull PsiElement element, @NotNull Editor editor) {
    // Blank comments such as "//" are never filled; the neighbour searches also stop at them, so
    // they separate paragraphs.
    if (isEmptyLineComment(element)) {
      return;
    }

    // The whitespace right after "//" decides which lines join: "// a" and "//   b" have different
    // spacing, so they stay in separate paragraphs.
    String indentAfterSlashes = getIndent(StringUtil.trimStart(element.getText(), "//"));
    PsiFile file = element.getContainingFile();

    PsiComment firstComment = findFirstCommentInParagraph((PsiComment)element, indentAfterSlashes);
    PsiComment lastComment = findLastCommentInParagraph((PsiComment)element, indentAfterSlashes);
    TextAndCaret paragraphTextAndCaret = extractTextAndCaret(firstComment, lastComment, editor.getCaretModel().getOffset());

    Document document = editor.getDocument();
    // Whatever precedes the first comment on its line is kept verbatim, tabs included, and
    // repeated before every rebuilt line.
    String indent = getLineCommentIndent(document, firstComment);
    // The width is reduced by the configured prefix length, not the actual one, so "//" or "// "
    // costs 2 or 3 columns.
    int paragraphWidth = getParagraphWidth(file, editor, indent, getLineCommentPrefix(file));
    Paragraph paragraph = Paragraph.create(paragraphTextAndCaret, paragraphWidth);

    // Comments written with no space after the slashes get the configured prefix; otherwise the
    // existing spacing, for example "//\t", is reused on every line.
    String prefixWithSlashes = indentAfterSlashes.isEmpty() ? getLineCommentPrefix(file) : "//" + indentAfterSlashes;
    TextAndCaret indentedParagraph = paragraph.addIndent(indent + prefixWithSlashes);

    // The replaced range covers whole lines, from the first comment's line start to the last
    // comment's line end.
    int paragraphStart = document.getLineStartOffset(document.getLineNumber(firstComment.getTextRange().getStartOffset()));
    int paragraphEnd = document.getLineEndOffset(document.getLineNumber(lastComment.getTextRange().getEndOffset()));
    // Every rebuilt line ends with "\n", so the old trailing newline is consumed as well; at the
    // very end of the document there is none to consume.
    if (paragraphEnd < document.getTextLength()) {
      // Include the trailing new line
      paragraphEnd++;
    }

    replaceParagraph(element.getProject(), editor, paragraphStart, paragraphEnd, indentedParagraph);
  }

  @NotNull
  private static PsiComment findFirstCommentInParagraph(@NotNull PsiComment currentComment, @NotNull String indent) {
    // Find first comment
    PsiComment result = currentComment;
    // Walks backwards over siblings. Whitespace is skipped unless it holds a blank line, and any
    // non-comment element stops the walk. A line comment joins only if it is non-blank, first on
    // its line, not a directive and spaced the same after its slashes.
    PsiElement e = currentComment;
    while (true) {
      PsiElement prev = e.getPrevSibling();
      if (prev instanceof PsiWhiteSpace) {
        // Two newlines in one whitespace element mean at least one blank line between the
        // comments.
        if (StringUtil.countChars(prev.getText(), '\n') > 1) {
          // Stop at an empty line
          break;
        }
      }
      else if (isLineComment(prev)) {
        String prevIndent = getIndent(StringUtil.trimStart(prev.getText(), "//"));
        if (!isEmptyLineComment(prev) && GoFormatterUtil.isFirstElementOnLine(prev) && !isDirective(prev) && indent.equals(prevIndent)) {
          result = (PsiComment)prev;
        }
        else {
          break;
        }
      }
      else {
        break;
      }
      e = prev;
    }
    return result;
  }
  
  @NotNull
  private static PsiComment findLastCommentInParagraph(@NotNull PsiComment currentComment, @NotNull String indent) {
    PsiComment result = currentComment;
    // Mirrors the backward walk but without the first-on-line test. Past a line comment, only
    // whitespace can be crossed, so a later line comment reached this way already starts a new
    // line.
    PsiElement e = currentComment;
    while (true) {
      PsiElement next = e.getNextSibling();
      if (next instanceof PsiWhiteSpace) {
        if (StringUtil.countChars(next.getText(), '\n') > 1) {
          break;
        }
      }
      else if (isLineComment(next)) {
        String nextIndent = getIndent(StringUtil.trimStart(next.getText(), "//"));
        if (!isEmptyLineComment(next) && !isDirective(next) && indent.equals(nextIndent)) {
          result = (PsiComment)next;
        }
        else {
          break;
        }
      }
      else {
        break;
      }
      e = next;
    }
    return result;
  }

  @NotNull
  private static TextAndCaret extractTextAndCaret(@NotNull PsiComment first, @NotNull PsiComment last, int caretInDocument) {
    // Joins the comment bodies without their "//" and turns each whitespace sibling between them
    // into a single space. Paragraph later splits the result into words, so the old line breaks
    // disappear.
    StringBuilder text = new StringBuilder();
    // -1 means the caret has not yet been found in any piece.
    int caretInText = -1;
    PsiElement e = first;
    while (true) {
      if (e instanceof PsiComment) {
        TextRange commentRange = e.getTextRange();
        if (commentRange.contains(caretInDocument)) {
          int offsetInComment = caretInDocument - commentRange.getStartOffset();
          caretInText = text.length() + offsetInComment;
          // Example: caret 5 characters into "// hello" when 10 characters are already collected
          // gives 10 + 5 - 2 = 13, the position of the second "l" in the joined text.
          if (offsetInComment >= 2) {
            caretInText -= 2;     // do not count in comment characters, like //
          }
        }
        text.append(StringUtil.trimStart(e.getText(), "//"));
      }
      else if (e instanceof PsiWhiteSpace) {
        if (e.getTextRange().contains(caretInDocument)) {
          caretInText = text.length();
        }
        text.append(" ");
      }
      if (e == last) {
        // A caret outside every piece is placed at the end of the joined text.
        if (caretInText == -1) {
          caretInText = text.length();
        }
        break;
      }
      
      e = e.getNextSibling();
    }
    return new TextAndCaret(text.toString(), caretInText);
  }

  @NotNull
  private static String getLineCommentIndent(@NotNull Document document, @NotNull PsiComment comment) {
    int commentStartOffset = comment.getTextRange().getStartOffset();
    int lineStartOffset = document.getLineStartOffset(document.getLineNumber(commentStartOffset));
    return document.getText().substring(lineStartOffset, commentStartOffset);  // either empty line or line with spaces before the comment
  }
  
  @NotNull
  private static String getNormalizedIndent(@NotNull Editor editor, @NotNull String indent) {
    // Each tab counts as a full tab width, so "\t  " with tab size 4 measures 6 columns.
    int tabSize = CodeStyle.getSettings(editor).getTabSize(GoFileType.INSTANCE);
    String tabSpaces = StringUtil.repeat(" ", tabSize);
    return indent.replaceAll("\t", tabSpaces);
  }

  @NotNull
  private static String getLineCommentPrefix(@NotNull PsiFile file) {
    // The custom Go settings decide whether new comment lines get a space after "//".
    String leadingSpace = CodeStyle.getCustomSettings(file, GoCodeStyleSettings.class).ADD_LEADING_SPACE_TO_COMMENTS ? " " : "";
    return "//" + leadingSpace;
  }

  private static boolean isEmptyLineComment(@NotNull PsiElement element) {
    return StringUtil.trimStart(element.getText(), "//").trim().isEmpty();
  }

  /**
   * Works on document text rather than PSI: the paragraph is the run of lines around the caret
   * line that lie in the comment and share the caret line's indentation.
   */
  private static void handleBlockComment(@NotNull PsiElement element, @NotNull Editor editor) {
    PsiFile file = element.getContainingFile();
    Document document = editor.getDocument();

    int caretInDocument = editor.getCaretModel().getOffset();
    int caretLine = document.getLineNumber(caretInDocument);
    int caretLineStart = document.getLineStartOffset(caretLine);
    int caretLineEnd = document.getLineEndOffset(caretLine);
    
    TextRange commentRange = element.getTextRange();
    
    String currentLineText = document.getText().substring(caretLineStart, caretLineEnd);
    String currentLineTextTrimmed = currentLineText.trim();
    if (currentLineTextTrimmed.isEmpty() || 
        (caretLineStart <= commentRange.getStartOffset() && currentLineTextTrimmed.equals("/*")) ||
        (caretLineEnd >= commentRange.getEndOffset() && currentLineTextTrimmed.equals("*/"))) {
      // Empty line or comment starter or closer. Do not perform anything.
      return;
    }
    
    String currentLineIndent = getIndent(currentLineText);
    int paragraphStart = getBlockCommentParagraphStartOffset(document, commentRange, caretLine, currentLineIndent);
    int paragraphEnd = getBlockCommentParagraphEndOffset(document, commentRange, caretLine, currentLineIndent);
    // Replacing each newline with one space keeps the length unchanged, so the caret offset taken
    // relative to `paragraphStart` still points at the same character.
    String text = document.getText().substring(paragraphStart, paragraphEnd).replace('\n', ' ');
    int caretInText = caretInDocument - paragraphStart;

    String indent = getFirstLineIndent(document, paragraphStart);
    // Block comment lines carry no per-line marker, so no prefix width is subtracted.
    int paragraphWidth = getParagraphWidth(file, editor, indent, "");
    Paragraph paragraph = Paragraph.create(new TextAndCaret(text, caretInText), paragraphWidth);

    TextAndCaret indentedParagraph = paragraph.addIndent(indent);

    replaceParagraph(element.getProject(), editor, paragraphStart, paragraphEnd, indentedParagraph);
  }
  
  private static int getBlockCommentParagraphStartOffset(@NotNull Document document, @NotNull TextRange commentRange, int caretLine, @NotNull String indent) {
    String documentText = document.getText();
    int result = document.getLineStartOffset(caretLine);
    for (int prevLine = caretLine - 1; prevLine >= 0 && result > commentRange.getStartOffset(); prevLine--) {
      int prevLineStart = document.getLineStartOffset(prevLine);
      int prevLineEnd = document.getLineEndOffset(prevLine);
      String prevLineText = documentText.substring(prevLineStart, prevLineEnd);
      String prevLineTextTrimmed = prevLineText.trim();
      if (prevLineTextTrimmed.isEmpty() ||
          (prevLineStart <= commentRange.getStartOffset() && 
           prevLineTextTrimmed.equals("/*")) ||
          !indent.equals(getIndent(prevLineText))) {
        break;
      }
      result = prevLineStart;
    }
    return result;
  }

  private static int getBlockCommentParagraphEndOffset(@NotNull Document document, @NotNull TextRange commentRange, int caretLine, @NotNull String indent) {
    String documentText = document.getText();
    int lineCount = document.getLineCount();
    // The result is exclusive. If the caret line is the document's last line, the paragraph ends
    // at its line end.
    int result = document.getLineEndOffset(caretLine);

    int nextLine = caretLine + 1;
    if (nextLine == lineCount) {
      return result;
    }

    for (; nextLine < lineCount; nextLine++) {
      // Otherwise the end becomes the start of the line that stops the walk, which takes in the
      // newline of the paragraph's last line, just as the rebuilt text ends with one.
      result = document.getLineStartOffset(nextLine);
      if (result > commentRange.getEndOffset()) {
        break;
      }
      int nextLineStart = document.getLineStartOffset(nextLine);
      int nextLineEnd = document.getLineEndOffset(nextLine);
      String nextLineText = documentText.substring(nextLineStart, nextLineEnd);
      String nextLineTextTrimmed = nextLineText.trim();
      if (nextLineTextTrimmed.isEmpty() ||
          (nextLineEnd >= commentRange.getEndOffset() && 
           nextLineTextTrimmed.equals("*/")) ||
          !indent.equals(getIndent(nextLineText))) {
        break;
      }
    }
    return result;
  }

  @NotNull
  private static String getFirstLineIndent(@NotNull Document document, int indentStart) {
    String documentText = document.getText();
    int end = indentStart;
    // The paragraph's first line is never blank: it is either the non-blank caret line or a line
    // that passed the non-blank test. The scan therefore stops inside that line.
    while (StringUtil.isWhiteSpace(documentText.charAt(end))) {
      end++;
    }
    return documentText.substring(indentStart, end);
  }

  private static int getParagraphWidth(@NotNull PsiFile file, @NotNull Editor editor, @NotNull String indent, @NotNull String eachLinePrefix) {
    // Example: fill width 80, right margin 120, indent 4 columns and prefix "// " give 80 - 3 =
    // 77. With a 50-column indent, 50 + 80 exceeds 120, so the width becomes 70 - 3 = 67.
    int result = CodeStyle.getCustomSettings(file, GoCodeStyleSettings.class).FILL_PARAGRAPH_WIDTH;
    int rightMargin = CodeStyle.getSettings(editor).getRightMargin(GoLanguage.INSTANCE);
    int indentWidth = getNormalizedIndent(editor, indent).length();
    if (indentWidth + result > rightMargin) {
      result = rightMargin - indentWidth;
    }
    return result - eachLinePrefix.length();
  }

  private static void replaceParagraph(@NotNull Project project,
                                       @NotNull Editor editor,
                                       int paragraphStart,
                                       int paragraphEnd,
                                       @NotNull TextAndCaret indentedParagraph) {
    Document document = editor.getDocument();
    // Deletion, insertion and the caret move run as one named command on this document, so a
    // single undo reverts the whole fill.
    CommandProcessor.getInstance().executeCommand(project, () -> {
      document.deleteString(paragraphStart, paragraphEnd);
      document.insertString(paragraphStart, indentedParagraph.getText());
      editor.getCaretModel().moveToOffset(paragraphStart + indentedParagraph.getCaret());
    }, GoBundle.message("action.go.fill.paragraph"), null, document);
  }

  @Nullable
  @Contract("!null -> !null")
  private static PsiElement adjustElement(@Nullable PsiElement element) {
    // A caret at the end of a line comment points to the following newline
    if (element instanceof PsiWhiteSpace && element.textMatches("\n")) {
      PsiElement prev = element.getPrevSibling();
      if (isLineComment(prev)) {
        element = prev;
      }
    }
    return element;
  }

  private static boolean isLineComment(@Nullable PsiElement element) {
    // Both kinds are told apart by the node's token type from the Go parser definition, not by
    // text.
    return element instanceof PsiComment && element.getNode().getElementType() == GoParserDefinition.Lazy.LINE_COMMENT;
  }

  private static boolean isBlockComment(@Nullable PsiElement element) {
    return element instanceof PsiComment && element.getNode().getElementType() == GoParserDefinition.Lazy.MULTILINE_COMMENT;
  }

  /**
   * Holds a text together with a caret offset measured inside that text.
   */
  private static final class TextAndCaret extends Pair<String, Integer> {
    private TextAndCaret(@NotNull String text, int caretOffsetInText) {
      super(text, caretOffsetInText);
    }
    
    @NotNull
    String getText() {
      return first;
    }
    
    int getCaret() {
      return second;
    }
  }
  
  /**
   * Greedy word wrapper. Lines are built in `myCurrentLine` and moved to `myLines` when full, and
   * the caret's line and column are fixed once, at the first word they fall before or inside.
   */
  private static final class Paragraph {
    @NotNull
    private static Paragraph create(@NotNull TextAndCaret textAndCaret, int desiredWidth) {
      Paragraph result = new Paragraph(desiredWidth, textAndCaret.getCaret());
      for (TextRange word : StringUtil.getWordIndicesIn(textAndCaret.getText(), Set.of(' ', '\t'))) {
        result.addWord(textAndCaret.getText(), word);
      }
      result.finishParagraph();
      return result;
    }
    
    private final int myDesiredWidth;
    private final int myCaretOffsetInText;
    private final StringBuilder myCurrentLine = new StringBuilder();
    private boolean myCaretInParagraphComputed = false;
    private final List<String> myLines = new ArrayList<>();
    private int myCaretLine = 0;
    private int myCaretOffsetInLine = 0;

    private Paragraph(int desiredWidth, int caretOffsetInText) {
      myDesiredWidth = desiredWidth;
      myCaretOffsetInText = caretOffsetInText;
    }
    
    private void addWord(@NotNull String text, @NotNull TextRange word) {
      boolean needSpace = myCurrentLine.length() > 0;
      // Example: width 10, current line "hello" and word "world" give 5 + 1 + 5 = 11 > 10. "hello"
      // is flushed and "world" starts a new line. A word longer than the width still gets a line
      // of its own.
      int lineLengthWithWord = myCurrentLine.length() + (needSpace ? 1 : 0) + word.getLength();
      if (lineLengthWithWord > myDesiredWidth && !isEmpty()) {
        // Submit current line and start a new one
        myLines.add(myCurrentLine.toString());
        myCurrentLine.setLength(0);
      }
      else if (needSpace) {
        // Add preceding space character
        myCurrentLine.append(' ');
      }
      
      // A caret in the gap before this word lands at the current line length: after the added
      // space, or at column 0 when a new line was just started.
      if (!myCaretInParagraphComputed && myCaretOffsetInText < word.getStartOffset()) {
        // Caret between words or before paragraph start
        myCaretLine = myLines.size();
        myCaretOffsetInLine = myCurrentLine.length();
        myCaretInParagraphComputed = true;
      }
      
      // Add word itself
      myCurrentLine.append(text, word.getStartOffset(), word.getEndOffset());
      
      if (!myCaretInParagraphComputed && myCaretOffsetInText <= word.getEndOffset()) {
        // Caret inside word
        myCaretLine = myLines.size();
        // Example: line "hello world" (length 11), word end 11, caret 8 gives 11 - (11 - 8) = 8,
        // inside "world".
        myCaretOffsetInLine = myCurrentLine.length() - (word.getEndOffset() - myCaretOffsetInText);
        myCaretInParagraphComputed = true;
      }
    }
    
    private void finishParagraph() {
      // A caret after the last word goes to the end of the last line. For empty text no line is
      // produced and the caret stays at 0.
      if (!myCaretInParagraphComputed) {
        myCaretLine = myLines.size();
        myCaretOffsetInLine = myCurrentLine.length();
      }
      if (myCurrentLine.length() > 0) {
        myLines.add(myCurrentLine.toString());
      }
    }
    
    private boolean isEmpty() {
      return myLines.isEmpty() && myCurrentLine.length() == 0;
    }
    
    @NotNull
    TextAndCaret addIndent(@NotNull String indent) {
      StringBuilder indentedParagraph = new StringBuilder();
      int newCaretOffset = 0;
      
      for (int i = 0; i < myLines.size(); i++) {
        String line = myLines.get(i);
        // For line comments `indent` already contains the slashes, so every wrapped line becomes a
        // full comment line ending in "\n".
        String commentLine = indent + line + "\n";
        
        if (i == myCaretLine) {
          newCaretOffset += indentedParagraph.length() + indent.length() + myCaretOffsetInLine;
        }
        indentedParagraph.append(commentLine);
      }
      
      return new TextAndCaret(indentedParagraph.toString(), newCaretOffset);
    }
  }
}
