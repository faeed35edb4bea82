package com.selradex;

import com.selradex.lexer.GoLexer;
import com.selradex.parser.GoParser;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoTokenType;
import com.selradex.psi.GoTokenTypeFactory;
import com.selradex.stubs.types.GoFileElementType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

import static com.selradex.GoTypes.*;

public class GoParserDefinition implements ParserDefinition {
  /**
   * Token types and token sets that are not element types of the grammar. They live in a nested
   * class so that reading them does not initialize the parser definition.
   */
  public static final class Lazy {
    public static final IElementType LINE_COMMENT = new GoTokenType("GO_LINE_COMMENT");
    public static final IElementType MULTILINE_COMMENT = new GoTokenType("GO_MULTILINE_COMMENT");
    /**
     * Spaces, tabs and carriage returns; a line break starts an NLS token instead.
     */
    public static final IElementType WS = TokenType.WHITE_SPACE;
    /**
     * A line break together with the white space that follows it.
     */
    public static final IElementType NLS = GoTokenTypeFactory.createToken("new line");

    public static final TokenSet WHITESPACES = TokenSet.create(WS, NLS);
    public static final TokenSet COMMENTS = TokenSet.create(LINE_COMMENT, MULTILINE_COMMENT);
    public static final TokenSet STRING_LITERALS = TokenSet.create(STRING, RAW_STRING, CHAR);
    public static final TokenSet NUMBERS = TokenSet.create(INT, FLOAT, FLOATI, DECIMALI, HEX, OCT, BIN);
    public static final TokenSet KEYWORDS = TokenSet.create(
      BREAK, CASE, CHAN, CONST, CONTINUE, DEFAULT, DEFER, ELSE, FALLTHROUGH, FOR, FUNC, GO, GOTO, IF, IMPORT, INTERFACE, MAP,
      PACKAGE, RANGE, RETURN, SELECT, STRUCT, SWITCH, TYPE_, VAR);
    /**
     * Operators of binary expressions.
     */
    public static final TokenSet OPERATORS = TokenSet.create(
      COND_OR, COND_AND, EQ, NOT_EQ, LESS, LESS_OR_EQUAL, GREATER, GREATER_OR_EQUAL, PLUS, MINUS, BIT_OR, BIT_XOR, MUL,
      QUOTIENT, REMAINDER, SHIFT_LEFT, SHIFT_RIGHT, BIT_AND, BIT_CLEAR);
    public static final TokenSet ASSIGN_OPERATOR_TYPES = TokenSet.create(
      ASSIGN, VAR_ASSIGN, PLUS_ASSIGN, MINUS_ASSIGN, MUL_ASSIGN, QUOTIENT_ASSIGN, REMAINDER_ASSIGN, BIT_AND_ASSIGN,
      BIT_OR_ASSIGN, BIT_XOR_ASSIGN, SHIFT_LEFT_ASSIGN, SHIFT_RIGHT_ASSIGN, BIT_CLEAR_ASSIGN);
    /**
     * Keywords that open a braced body on their own line.
     */
    public static final TokenSet BRACE_BLOCK_KEYWORDS = TokenSet.create(
      FUNC, IF, ELSE, FOR, SWITCH, SELECT, STRUCT, INTERFACE);
    /**
     * Keywords that may be followed by a parenthesized group of specs.
     */
    public static final TokenSet PAREN_BLOCK_KEYWORDS = TokenSet.create(IMPORT, VAR, CONST, TYPE_);
  }

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new GoLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new GoParser();
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return GoFileElementType.INSTANCE;
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    return Lazy.WHITESPACES;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return Lazy.COMMENTS;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return Lazy.STRING_LITERALS;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    return GoTypes.Factory.createElement(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new GoFile(viewProvider);
  }
}
