/*
 * Handles typed characters in Go files inside an IntelliJ-platform editor: it reindents
 * `case`/`default` lines, opens completion after certain tokens, holds back the default handling
 * of a dot that package completion just inserted, and edits text around brackets and commas.
 * GoBraceHandler works in two phases per keystroke. beforeSelectionRemoved inspects the text
 * before the character goes in and records pending edits in its instance fields. charTyped then
 * applies those edits to the document and clears them. The static helpers at the bottom locate
 * declaration specs, their extent on the line and the indentation of the line.
 */
package com.selradex.editor;

import com.selradex.GoTypes;
import com.selradex.completion.GoPackageInsertHandler;
import com.selradex.directiveComment.GoEmbedComment;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtilEx;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.actionSystem.TypedAction;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.editor.impl.TypedActionImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.formatter.IndentRangesCalculator;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.GoParserDefinition.Lazy.ASSIGN_OPERATOR_TYPES;
import static com.selradex.GoParserDefinition.Lazy.COMMENTS;
import static com.selradex.GoParserDefinition.Lazy.LINE_COMMENT;
import static com.selradex.GoParserDefinition.Lazy.NLS;
import static com.selradex.GoParserDefinition.Lazy.WHITESPACES;
import static com.selradex.GoParserDefinition.Lazy.WS;
import static com.selradex.GoTypes.COLON;
import static com.selradex.GoTypes.COMMA;
import static com.selradex.GoTypes.FUNC;
import static com.selradex.GoTypes.IDENTIFIER;
import static com.selradex.GoTypes.LBRACE;
import static com.selradex.GoTypes.LPAREN;
import static com.selradex.GoTypes.RBRACE;
import static com.selradex.GoTypes.RPAREN;
import static com.selradex.completion.GoCompletionUtil.isAtElementValueWithNewLineCheap;
import static com.selradex.editor.GoEditorUtil.commitDocument;
import static com.intellij.util.ObjectUtils.tryCast;

public class GoTypedHandlers {
  /**
   * Token sets live in a nested holder so they are built only when the holder class is first used.
   */
  private static class Lazy {
    private static final TokenSet PAREN_BLOCK_KEYWORDS = TokenSet.create(GoTypes.VAR, GoTypes.CONST, GoTypes.TYPE_, GoTypes.IMPORT);
    /**
     * Keywords whose `{` opens a statement or function block, which rules out a composite literal
     * in mightBeBeforeNewLineInCompositeLiteral.
     */
    private static final TokenSet BRACE_BLOCK_KEYWORDS = TokenSet.create(GoTypes.FOR, GoTypes.IF, GoTypes.ELSE, GoTypes.SELECT, GoTypes.SWITCH, GoTypes.FUNC);
  }
  /**
   * After `:`, a space or a tab, reindents the current line when the word just typed is the `case`
   * or `default` keyword of a case clause.
   */
  public static class GoSwitchCaseIndentationHandler extends TypedHandlerDelegate {
    @NotNull
    @Override
    public Result charTyped(char c, @NotNull final Project project, @NotNull Editor editor, @NotNull PsiFile file) {
      // `default` is tried only when the text before the caret is not `case`, because adjustLine
      // reports a text match even if no reindentation follows.
      if (c == ':' || c == ' ' || c == '\t') {
        boolean success = adjustLine(editor, "case");
        if (!success) {
          adjustLine(editor, "default");
        }
      }
      return Result.CONTINUE;
    }

    /**
     * Matches the keyword against the characters directly before the typed character. Returns true
     * on a text match even when the PSI check fails. Offsets smaller than the keyword length plus
     * one cannot hold the keyword and return false.
     */
    private static boolean adjustLine(@NotNull final Editor editor, @NotNull String keyword) {
      final int len = keyword.length();
      final Project project = editor.getProject();
      if (project == null) {
        return false;
      }

      final int offset = editor.getCaretModel().getOffset();
      if (offset < len + 1) {
        return false;
      }

      // Example: keyword `case` and caret at 10 give the range 5..9, the four characters ending
      // just before the typed character at 9.
      final TextRange keywordRange = TextRange.from(offset - len - 1, len);
      if (keyword.equals(editor.getDocument().getText(keywordRange))) {
        // The PSI must reflect the current text before findElementAt is used on it.
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
        ApplicationManager.getApplication().runWriteAction(() -> {
          if (project.isDisposed()) {
            return;
          }

          PsiFile file = PsiUtilBase.getPsiFileInEditor(editor, project);
          if (file == null) {
            return;
          }

          PsiElement at = file.findElementAt(keywordRange.getStartOffset());
          // The parent check rejects text that only ends in the keyword, such as an identifier
          // `mycase`, since that leaf's parent is not a GoCaseClause.
          if (at != null && at.getParent() instanceof GoCaseClause) {
            // Registers the indent change as post-processing of the typed character, for undo.
            beginUndoablePostProcessing();
            CodeStyleManager.getInstance(project).adjustLineIndent(file, keywordRange);
          }
        });

        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Decides, per typed character, whether to open member completion, based on the highlighter
   * token just before the caret.
   */
  public static class GoAutoPopupController extends TypedHandlerDelegate {
    @NotNull
    @Override
    public Result checkAutoPopup(char charTyped, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
      // Offset of the character just before the caret, clamped to 0 at the start of the document.
      int offset = Math.max(editor.getCaretModel().getOffset() - 1, 0);
      if (charTyped == ' ') {
        HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
        if (!iterator.atEnd()) {
          IElementType type = iterator.getTokenType();
          // A space after `defer` or `go` opens the lookup.
          if (type == GoTypes.DEFER || type == GoTypes.GO) {
            AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, null);
          }
          else if (type == GoTypes.RAW_STRING && isAfterIdentifier(iterator)) {
            AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, null);
          }
        }
      }
      if (charTyped == ',') {
        HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
        if (!iterator.atEnd() && iterator.getTokenType() == GoTypes.RAW_STRING && isAfterIdentifier(iterator)) {
          AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, null);
        }
      }

      if (charTyped == '`') {
        HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
        // A backquote typed after whitespace that follows an identifier starts such a raw string.
        if (!iterator.atEnd() && iterator.getTokenType() == WS && isAfterIdentifier(iterator)) {
          AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, null);
        }
      }

      // A slash typed inside a line comment opens the lookup when GoEmbedComment recognizes the
      // comment text read so far.
      if (charTyped == '/') {
        HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
        if (!iterator.atEnd() && iterator.getTokenType() == LINE_COMMENT) {
          CharSequence commentPrefix = editor.getDocument().getCharsSequence().subSequence(iterator.getStart(), iterator.getEnd());
          if (GoEmbedComment.isEmbedComment(commentPrefix)) {
            AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, null);
          }
        }
      }

      return super.checkAutoPopup(charTyped, project, editor, file);
    }

    /**
     * Moves the iterator back one token and skips whitespace and comments. The caller's iterator
     * is left at that earlier position, so callers do not use it afterwards.
     */
    private static boolean isAfterIdentifier(@NotNull HighlighterIterator iterator) {
      iterator.retreat();
      IElementType prevToken = GoEditorUtil.skipWhitespacesAndCommentsBackward(iterator);
      return prevToken == IDENTIFIER;
    }
  }

  public static class GoDotHandler extends TypedHandlerDelegate {
    @Override
    public boolean isImmediatePaintingEnabled(@NotNull Editor editor, char c, @NotNull DataContext dataContext) {
      if (c == '.') {
        // Immediate painting of a dot is turned off when package completion has just put a dot
        // right before the caret.
        return !hasRecentlyInsertedDotAfterPackage(dataContext.getData(CommonDataKeys.PSI_FILE), editor.getCaretModel().getOffset());
      }
      return super.isImmediatePaintingEnabled(editor, c, dataContext);
    }

    @NotNull
    @Override
    public Result beforeSelectionRemoved(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
      // STOP ends further handling of this character when such a dot was just inserted.
      return hasRecentlyInsertedDotAfterPackage(file, editor.getCaretModel().getOffset()) ? Result.STOP
                                                                                          : super.beforeSelectionRemoved(c, project,
                                                                                                                        editor, file);
    }

    private static boolean hasRecentlyInsertedDotAfterPackage(@Nullable PsiFile file, int offset) {
      // Only Go files are checked, and the dot position is the offset before the caret.
      return file instanceof GoFile && GoPackageInsertHandler.hasRecentlyInsertedDotAfterPackage(file, offset - 1);
    }
  }

  /**
   * The three fields carry decisions from beforeSelectionRemoved to charTyped of the same
   * keystroke. charTyped clears all three on every call.
   */
  public static class GoBraceHandler extends TypedHandlerDelegate {
    /**
     * Set when the opening bracket starts an element on a new line of a composite literal, so
     * charTyped adds a comma after the closing bracket.
     */
    private boolean myNeedComma = false;
    /**
     * Non-null only when `(` is typed after a declaration keyword that is followed by a single
     * spec.
     */
    private ParenBlockInfo myParenBlockInfo;
    /**
     * Start offset of a single unnamed result type that should be wrapped in parentheses when a
     * comma is typed after it.
     */
    private Integer myLParenBeforeTypeOffset;

    @NotNull
    @Override
    public Result beforeSelectionRemoved(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
      SelectionModel selectionModel = editor.getSelectionModel();
      // With a selection in a Go file and surround-on-quote enabled, a `<` is inserted directly
      // and STOP is returned. The exception is a selection lying entirely inside the value of a
      // string literal or comment, where CONTINUE leaves the default handling.
      if (c == '<' && file instanceof GoFile && CodeInsightSettings.getInstance().SURROUND_SELECTION_ON_QUOTE_TYPED && selectionModel.hasSelection()) {
        commitDocument(project, editor.getDocument());

        PsiElement element = PsiTreeUtil.getNonStrictParentOfType(file.findElementAt(selectionModel.getSelectionStart()),
                                                                  GoStringLiteral.class, PsiComment.class);
        TextRange elementValueRange = elementValueRange(element);

        if (elementValueRange.contains(selectionModel.getSelectionStart()) &&
            elementValueRange.contains(selectionModel.getSelectionEnd())) {
          return Result.CONTINUE;
        }

        EditorModificationUtilEx.insertStringAtCaret(editor, String.valueOf(c));
        return Result.STOP;
      }

      // All bracket logic depends on pair-bracket auto-insertion, which charTyped relies on when
      // it steps over the closing bracket.
      if (isBracket(c) && CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
        int offset = editor.getCaretModel().getOffset();
        Document document = editor.getDocument();
        if (isAfterBlockKeyword(editor, offset)) {
          if (c == '(') {
            commitDocument(project, document);
            // The spec must start at or after the caret, so a caret placed inside a spec is
            // ignored.
            PsiElement spec = getSpecAfter(file, offset);
            LeafPsiElement prevLeaf = tryCast(PsiTreeUtil.skipWhitespacesBackward(spec), LeafPsiElement.class);
            IElementType prevType = prevLeaf != null ? prevLeaf.getElementType() : null;
            // Example: `var x int` with the caret between `var` and `x`. The leaf before the spec
            // is `var`, so the conversion is prepared.
            if (Lazy.PAREN_BLOCK_KEYWORDS.contains(prevType)) {
              CharSequence indent = getIndent(document, prevLeaf);
              // A null indent means the keyword does not start right after the indentation of its
              // line, and nothing is recorded.
              if (indent != null) {
                PsiElement lastElementToInclude = getLastElementToIncludeIntoParens(spec);
                // No conversion when a `)` already follows the spec and its trailing comments.
                if (!hasRParenAfter(lastElementToInclude)) {
                  // Covers the spec plus same-line spaces and comments. For `var x int // c` the
                  // spec starts at 4 and the comment ends at 14, so the length is 10.
                  int length = lastElementToInclude.getTextRange().getEndOffset() - spec.getTextRange().getStartOffset();
                  int keywordEndOffset = prevLeaf.getTextRange().getEndOffset();
                  myParenBlockInfo = new ParenBlockInfo(keywordEndOffset, spec.getTextRange().getStartOffset(), length, indent);
                }
              }
            }
          }
          // The `(` itself is typed normally; the rewrite happens later in charTyped.
          return Result.CONTINUE;
        }
        else if (mightBeBeforeNewLineInCompositeLiteral(editor, offset)) {
          commitDocument(project, document);
          // A comma is needed either when the completion helper reports an element value ending at
          // a line break, or when the caret sits in whitespace directly inside a GoLiteralValue
          // that does not follow a line comment.
          if (isAtElementValueWithNewLineCheap(file, document, offset)) {
            myNeedComma = true;
          }
          else {
            PsiWhiteSpace space = tryCast(file.findElementAt(offset), PsiWhiteSpace.class);
            if (space != null && space.getParent() instanceof GoLiteralValue && !isAtNewlineAfterLineComment(space)) {
              myNeedComma = true;
            }
          }
        }
      }

      if (c == ',') {
        int offset = editor.getCaretModel().getOffset();
        // Only when a `{` or a line break follows the caret, and the text before it looks like a
        // function header ending in a result type.
        if (isPossiblyAfterFuncResultType(editor, offset)) {
          commitDocument(project, editor.getDocument());
          GoResult result = PsiTreeUtil.getParentOfType(file.findElementAt(offset - 1), GoResult.class);
          // A result with no parameter list is a single bare type. Its start is remembered so
          // charTyped can open a parenthesis there.
          if (result != null && !result.isVoid() && result.getParameters() == null) {
            myLParenBeforeTypeOffset = result.getTextRange().getStartOffset();
          }
        }
      }
      return Result.CONTINUE;
    }

    private static boolean isAtNewlineAfterLineComment(@NotNull PsiWhiteSpace space) {
      PsiElement prev = space.getPrevSibling();
      return prev != null && prev.getNode().getElementType() == LINE_COMMENT;
    }

    /**
     * True when the caret sits at the end of a line and starts a new element of a composite
     * literal. Scans backward and counts nested brace pairs: `}` raises the depth and `{` lowers
     * it. At depth 0, the first token past a line break must be `:` or `,`. An unmatched `{`
     * counts only if no block keyword precedes it on its line. An assignment operator found first
     * at depth 0 means a statement.
     */
    private static boolean mightBeBeforeNewLineInCompositeLiteral(@NotNull Editor editor, int offset) {
      if (!isBeforeNewline(editor, offset)) {
        return false;
      }
      HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
      // The line break right at the caret is stepped over, so it does not count as a line already
      // crossed.
      if (!iterator.atEnd() && iterator.getTokenType() == NLS) {
        iterator.retreat();
      }

      boolean seenNewLine = false;
      int braceBlockCount = 0;
      while (!iterator.atEnd()) {
        IElementType token = iterator.getTokenType();
        if (token == NLS) {
          seenNewLine = true;
        }
        else if (token == LBRACE) {
          if (braceBlockCount > 0) {
            braceBlockCount--;
          }
          else {
            // Example: `x := []int{` followed by a newline yields true, while `if a {` finds `if`
            // and yields false.
            return GoEditorUtil.findTokenBackwardOnSameLine(iterator, Lazy.BRACE_BLOCK_KEYWORDS) == null;
          }
        }
        else {
          if (seenNewLine && braceBlockCount == 0 && !WHITESPACES.contains(token) && !COMMENTS.contains(token)) {
            // Example: after a line ending in `"a": 1,` the comma is found, so the caret begins a
            // new element.
            return token == COLON || token == COMMA;
          }
          if (braceBlockCount == 0 && ASSIGN_OPERATOR_TYPES.contains(token)) {
            return false;
          }
          if (token == RBRACE) {
            braceBlockCount++;
          }
        }

        iterator.retreat();
      }
      return false;
    }

    /**
     * True only if a line break follows the caret with nothing but spaces and comments in between.
     * Reaching the end of the document gives false.
     */
    private static boolean isBeforeNewline(@NotNull Editor editor, int offset) {
      HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
      while (!iterator.atEnd()) {
        IElementType token = iterator.getTokenType();
        if (token == NLS) {
          return true;
        }
        else if (token == WS || COMMENTS.contains(token)) {
          iterator.advance();
        }
        else {
          break;
        }
      }
      return false;
    }

    /**
     * Scans backward from the character before the caret over whitespace to a `var`, `const`,
     * `type` or `import` keyword. The caret at offset 0 never qualifies.
     */
    private static boolean isAfterBlockKeyword(@NotNull Editor editor, int offset) {
      if (offset == 0) return false;
      int start = offset - 1;
      HighlighterIterator iterator = editor.getHighlighter().createIterator(start);
      while (!iterator.atEnd()) {
        IElementType token = iterator.getTokenType();
        if (Lazy.PAREN_BLOCK_KEYWORDS.contains(token)) {
          return true;
        }
        if (WHITESPACES.contains(token)) {
          iterator.retreat();
        }
        else {
          break;
        }
      }
      return false;
    }

    /**
     * Requires that a `{` or line break follows the caret, unless the caret is at the end of the
     * document. Scanning backward, a `)` directly before the caret means the result is already
     * parenthesized, and an unmatched `(` means the caret is inside a parameter list. Reaching
     * `func` or a line break succeeds only if a balanced parenthesis group was skipped. Example:
     * `func f(a int) string` passes.
     */
    private static boolean isPossiblyAfterFuncResultType(@NotNull Editor editor, int offset) {
      if (offset == 0) return false;

      if (offset < editor.getDocument().getTextLength()) {
        HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
        IElementType token = GoEditorUtil.skipWhitespacesForward(iterator);
        if (token != LBRACE && token != NLS) return false;
      }

      HighlighterIterator iterator = editor.getHighlighter().createIterator(offset - 1);
      boolean inFrontOfComma = true;
      boolean hasBalancedParens = false;
      while (!iterator.atEnd()) {
        IElementType token = iterator.getTokenType();
        if (token == NLS) {
          return hasBalancedParens;
        }
        else if (token == FUNC) {
          return hasBalancedParens;
        }
        else if (token == LPAREN) {
          return false;
        }
        else if (token == RPAREN) {
          if (inFrontOfComma) return false;
          hasBalancedParens = true;
          GoEditorUtil.moveBeforeParentheses(iterator, LPAREN, RPAREN);
        }
        iterator.retreat();
        inFrontOfComma = false;
      }

      return false;
    }

    @NotNull
    private static TextRange elementValueRange(@Nullable PsiElement element) {
      // Maps the manipulator's value range, which is relative to the element, to file offsets. A
      // null element yields an empty range.
      return element != null ? ElementManipulators.getValueTextRange(element).shiftRight(element.getTextRange().getStartOffset()) : TextRange.EMPTY_RANGE;
    }

    @NotNull
    @Override
    public Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
      if (file instanceof GoFile && myNeedComma && isBracket(c)) {
        beginUndoablePostProcessing();
        // The caret is just after the opening bracket, so +1 lands after the auto-inserted closing
        // bracket: `{}` becomes `{},`.
        int afterClosingBracket = editor.getCaretModel().getOffset() + 1;
        editor.getDocument().insertString(afterClosingBracket, ",");
      }
      if (file instanceof GoFile && myParenBlockInfo != null && c == '(') {
        // turn "keyword spec" into a parenthesized block with the spec on its own indented line
        beginUndoablePostProcessing();
        Document document = editor.getDocument();
        int offset = editor.getCaretModel().getOffset();
        // A closing `)` auto-inserted after the caret is swallowed too, as it also sits before the
        // spec.
        boolean hasRparen = document.getImmutableCharSequence().charAt(offset) == ')';
        // Example: `var x int` with the caret at 4 gives `var ()x int`, so the spec moved from 4
        // to 6. Replacing 3..6 and appending after the spec yields `var (`, a tab-indented `x int`
        // and `)` on three lines, with the caret before `x`.
        int newSpecOffset = myParenBlockInfo.specOffset + 1 + (hasRparen ? 1 : 0);
        String textBeforeCaret = " (\n" + myParenBlockInfo.indent + "\t";
        document.replaceString(myParenBlockInfo.keywordEndOffset, newSpecOffset, textBeforeCaret);
        // contentLength is still valid here because the spec text itself was not changed, only
        // shifted.
        int specEnd = myParenBlockInfo.keywordEndOffset + textBeforeCaret.length() + myParenBlockInfo.contentLength;
        document.insertString(specEnd, "\n" + myParenBlockInfo.indent + ")");
        editor.getCaretModel().moveToOffset(myParenBlockInfo.keywordEndOffset + textBeforeCaret.length());
      }
      if (file instanceof GoFile && myLParenBeforeTypeOffset != null && c == ',') {
        // wrap a single unnamed result type into parentheses
        beginUndoablePostProcessing();
        Document document = editor.getDocument();
        document.insertString(myLParenBeforeTypeOffset, "(");
        // The caret now sits after the typed comma, so `func f() int` becomes `func f() (int,)`.
        document.insertString(editor.getCaretModel().getOffset(), ")");
      }
      // Resetting the fields keeps a decision from leaking into a later keystroke that skipped
      // beforeSelectionRemoved.
      myNeedComma = false;
      myParenBlockInfo = null;
      myLParenBeforeTypeOffset = null;
      // For `{` in a Go file, STOP ends further charTyped processing.
      if (c == '{' && file instanceof GoFile) {
        return Result.STOP;
      }
      return super.charTyped(c, project, editor, file);
    }
  }

  /**
   * The cast assumes the platform's TypedAction is a TypedActionImpl.
   */
  private static void beginUndoablePostProcessing() {
    TypedAction action = TypedAction.getInstance();
    ((TypedActionImpl)action).getDefaultRawTypedHandler().beginUndoablePostProcessing();
  }

  /**
   * True when the first leaf after the element, skipping whitespace and comments, is `)`.
   */
  private static boolean hasRParenAfter(@NotNull PsiElement element) {
    PsiElement next = PsiTreeUtil.nextLeaf(element);
    while (next != null) {
      if (next instanceof PsiWhiteSpace || next instanceof PsiComment) {
        next = PsiTreeUtil.nextLeaf(next);
      }
      else {
        return next.getNode().getElementType() == RPAREN;
      }
    }
    return false;
  }

  @NotNull
  private static PsiElement getLastElementToIncludeIntoParens(@NotNull PsiElement spec) {
    PsiElement result = null;
    PsiElement nextLeaf = PsiTreeUtil.nextLeaf(spec);
    while (nextLeaf != null) {
      if (nextLeaf instanceof PsiComment) {
        result = nextLeaf;
        if (!nextLeaf.textContains('\n')) {
          nextLeaf = PsiTreeUtil.nextLeaf(nextLeaf);
          continue;
        }
      }
      else if (nextLeaf instanceof PsiWhiteSpace && !nextLeaf.textContains('\n')) {
        result = nextLeaf;
        nextLeaf = PsiTreeUtil.nextLeaf(nextLeaf);
        continue;
      }

      break;
    }
    return result != null ? result : spec;
  }

  @Nullable
  private static CharSequence getIndent(@NotNull Document document, @Nullable PsiElement element) {
    if (element == null) return null;
    int startOffset = element.getTextRange().getStartOffset();
    List<TextRange> indentRanges = new IndentRangesCalculator(document, TextRange.from(startOffset, 0)).calcIndentRanges();
    TextRange indentRange = ContainerUtil.getOnlyItem(indentRanges);
    return indentRange != null && indentRange.getEndOffset() == startOffset ? document.getText(indentRange) : null;
  }

  @Nullable
  private static PsiElement getSpecAfter(@NotNull PsiFile file, int offset) {
    PsiElement result = getSpecAt(file, offset);
    return result != null && offset <= result.getTextRange().getStartOffset() ? result : null;
  }

  @Nullable
  private static PsiElement getSpecAt(@NotNull PsiFile file, int offset) {
    PsiElement at = file.findElementAt(offset);
    if (at == null) return null;
    PsiElement parent = at.getParent();
    if (parent instanceof GoVarOrConstDefinition) {
      GoVarOrConstSpec<?> spec = tryCast(parent.getParent(), GoVarOrConstSpec.class);
      return isLastElementOnLine(spec) ? spec : null;
    }
    else if (parent instanceof GoSpecType) {
      GoTypeSpec spec = tryCast(parent.getParent(), GoTypeSpec.class);
      return isLastElementOnLine(spec) ? spec : null;
    }
    else if (parent instanceof GoImportSpec || parent instanceof GoStringLiteral && parent.getParent() instanceof GoImportSpec) {
      return PsiTreeUtil.getParentOfType(at, GoImportSpec.class);
    }
    else if (at instanceof PsiWhiteSpace) {
      if (parent instanceof GoVarOrConstDeclaration) {
        // Whitespace that already contains a line break means the spec is not on the keyword's
        // line.
        PsiElement next = !at.textContains('\n') ? skipSpacesForwardOnSameLine(at) : null;
        GoVarOrConstSpec<?> spec = tryCast(next, GoVarOrConstSpec.class);
        return isLastElementOnLine(spec) ? spec : null;
      }
      else if (parent instanceof GoTypeDeclaration) {
        PsiElement next = !at.textContains('\n') ? skipSpacesForwardOnSameLine(at) : null;
        GoTypeSpec spec = tryCast(next, GoTypeSpec.class);
        return isLastElementOnLine(spec) ? spec : null;
      }
      else if (parent instanceof GoImportDeclaration) {
        PsiElement next = PsiTreeUtil.skipWhitespacesForward(at);
        return tryCast(next, GoImportSpec.class);
      }
    }
    return null;
  }


  /**
   * True when only whitespace and comments follow up to one containing a line break, or up to the
   * end of the file.
   */
  private static boolean isLastElementOnLine(@Nullable PsiElement element) {
    if (element == null) return false;
    PsiElement result = PsiTreeUtil.nextLeaf(element);
    while (result != null) {
      if (result instanceof PsiWhiteSpace || result instanceof PsiComment) {
        if (result.textContains('\n')) {
          return true;
        }
        result = PsiTreeUtil.nextLeaf(result);
      }
      else {
        return false;
      }
    }
    return true;
  }

  @Nullable
  private static PsiElement skipSpacesForwardOnSameLine(@Nullable PsiElement element) {
    PsiElement result = element != null ? element.getNextSibling() : null;
    while (result != null && result instanceof PsiWhiteSpace) {
      if (result.textContains('\n')) {
        return null;
      }
      result = result.getNextSibling();
    }
    return result;
  }

  // Remembers where a declaration keyword ends and which spec has to be moved into the new parenthesized block
  private final static class ParenBlockInfo {
    /**
     * Offset right after the keyword, where the replaced text begins.
     */
    private final int keywordEndOffset;
    /**
     * Start of the spec before the `(` was typed.
     */
    private final int specOffset;
    /**
     * Length of the spec plus its same-line trailing spaces and comments.
     */
    private final int contentLength;
    /**
     * Indentation of the keyword's line, reused for the inner line (plus a tab) and for the
     * closing parenthesis.
     */
    private final CharSequence indent;

    private ParenBlockInfo(int keywordEndOffset, int specOffset, int contentLength, @NotNull CharSequence indent) {
      this.keywordEndOffset = keywordEndOffset;
      this.specOffset = specOffset;
      this.contentLength = contentLength;
      this.indent = indent;
    }
  }

  /**
   * Only opening brackets count; closing ones are never matched here.
   */
  private static boolean isBracket(char c) {
    return c == '{' || c == '(' || c == '[';
  }
}
