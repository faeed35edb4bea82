/*
 * Builds a Go syntax tree from one PsiBuilder per parse call, starting from a whole file, a lazily
 * parsed block, or a lone expression or type fragment, as the root type decides. The file path
 * runs parseFile, then declarations, then signatures, types and specs; statement parsing starts
 * only under a BLOCK root. Expressions go from precedence climbing down to unary and primary
 * operands, and parseSuffixes chains selectors, calls and indexes onto them with Marker.precede.
 * Two fields carry context through the recursion: myNoCompositeLit is saved and restored around
 * every bracketed region, and myTypeGuardSeen is read by the switch parser right after its guard
 * expression. Lookahead uses either lookAhead or a mark followed by rollbackTo, so each probe
 * leaves the lexer where it started.
 */
package com.selradex.parser;

import com.selradex.GoTypes;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.GoTypes.*;

/**
 * Recursive-descent parser for Go source, generics included. It builds the element types of
 * {@link GoTypes} through a PsiBuilder. Statement blocks are only matched brace to brace and
 * parsed later from their own text (root type BLOCK). Errors leave an error element where the
 * input went wrong, and parsing goes on after the broken statement or declaration.
 */
public class GoParser implements PsiParser {
  /**
   * Written and lexer-inserted semicolons are treated alike wherever a statement, spec or
   * declaration may end.
   */
  private static final TokenSet SEMIS = TokenSet.create(SEMICOLON, SEMICOLON_SYNTHETIC);
  private static final TokenSet LITERALS = TokenSet.create(INT, FLOAT, FLOATI, DECIMALI, HEX, OCT, BIN, CHAR);
  private static final TokenSet STRINGS = TokenSet.create(STRING, RAW_STRING);
  /**
   * In parseFile these keywords, when they start a line, are where recovery after a broken
   * declaration starts again, and right after a declaration they mark a missing separator.
   */
  private static final TokenSet TOP_LEVEL_KEYWORDS = TokenSet.create(FUNC, TYPE_, VAR, CONST, IMPORT, PACKAGE);
  /**
   * recoverToSemi stops before one of these when it begins a line, so a broken statement does not
   * swallow the next one.
   */
  private static final TokenSet STATEMENT_KEYWORDS = TokenSet.create(
    VAR, CONST, TYPE_, RETURN, BREAK, CONTINUE, GOTO, FALLTHROUGH, GO, DEFER, IF, FOR, SWITCH, SELECT);
  /**
   * Tokens that can only start a type, never an expression operand.
   */
  private static final TokenSet TYPE_ONLY_STARTS = TokenSet.create(LBRACK, MAP, CHAN, STRUCT, INTERFACE);
  /**
   * LPAREN is here for parenthesized types. That is why parseResult tests for '(' first: there it
   * opens a result list, not a type.
   */
  private static final TokenSet TYPE_STARTS = TokenSet.create(
    IDENTIFIER, LBRACK, MAP, CHAN, STRUCT, INTERFACE, FUNC, MUL, ARROW, LPAREN);
  /**
   * Tokens that, at the level of a type spec's '[', only a type parameter list holds.
   */
  private static final TokenSet TYPE_PARAMETER_MARKS = TokenSet.create(
    COMMA, TILDE, LBRACK, MAP, CHAN, STRUCT, INTERFACE, FUNC);
  /**
   * ARROW is the receive operator here. parseUnary sends '<-' followed by 'chan' to the type path
   * instead.
   */
  private static final TokenSet UNARY_OPERATORS = TokenSet.create(PLUS, MINUS, NOT, BIT_XOR, MUL, BIT_AND, ARROW);
  /**
   * Any of these after a left-hand list makes an ASSIGNMENT_STATEMENT; ':=' (VAR_ASSIGN) is
   * handled on its own path.
   */
  private static final TokenSet ASSIGN_OPERATORS = TokenSet.create(
    ASSIGN, PLUS_ASSIGN, MINUS_ASSIGN, MUL_ASSIGN, QUOTIENT_ASSIGN, REMAINDER_ASSIGN, BIT_AND_ASSIGN, BIT_OR_ASSIGN,
    BIT_XOR_ASSIGN, SHIFT_LEFT_ASSIGN, SHIFT_RIGHT_ASSIGN, BIT_CLEAR_ASSIGN);

  /**
   * Every helper reads the builder from this field, which parse sets at its start.
   */
  private PsiBuilder b;
  /**
   * Set while parsing the header of if, for and switch, where '{' opens the body and not a
   * composite literal.
   */
  private boolean myNoCompositeLit;
  /**
   * Set when the last type assertion parsed was the {@code .(type)} of a type switch.
   */
  private boolean myTypeGuardSeen;

  @NotNull
  @Override
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    // Both flags are reset so a value left by an earlier call on this instance cannot change how
    // this input is read.
    b = builder;
    myNoCompositeLit = false;
    myTypeGuardSeen = false;
    PsiBuilder.Marker rootMarker = b.mark();
    // Under the BLOCK root the text is exactly one block, braces included, so only statements are
    // parsed here.
    if (root == BLOCK) {
      parseBlockContents();
    }
    else if (root == EXPRESSION_CODE_FRAGMENT) {
      // A fragment holds one expression; whatever follows is wrapped by skipRest, so the whole
      // input ends up inside the tree.
      if (!parseExpression()) b.error("Expression expected");
      skipRest("Unexpected tokens after the expression");
    }
    else if (root == TYPE_CODE_FRAGMENT) {
      if (!parseType()) b.error("Type expected");
      skipRest("Unexpected tokens after the type");
    }
    else {
      parseFile();
    }
    // The root marker is completed last, after every inner marker has been closed, and only then
    // is the tree taken from the builder.
    rootMarker.done(root);
    return b.getTreeBuilt();
  }

  // ---------------------------------------------------------------- helpers

  private boolean at(IElementType type) {
    // The current token is null at the end of input, so this is false there for any real token
    // type.
    return b.getTokenType() == type;
  }

  private boolean at(TokenSet set) {
    return set.contains(b.getTokenType());
  }

  private boolean consume(IElementType type) {
    if (b.getTokenType() == type) {
      b.advanceLexer();
      return true;
    }
    return false;
  }

  /**
   * The error is placed at the current position without advancing, so the caller goes on as if the
   * token had been there.
   */
  private boolean expect(IElementType type, String what) {
    if (consume(type)) return true;
    b.error(what + " expected");
    return false;
  }

  private void advance(int count) {
    for (int i = 0; i < count; i++) b.advanceLexer();
  }

  @Nullable
  private IElementType ahead(int steps) {
    // Step 0 is the current token. lookAhead counts only the tokens the builder does not skip and
    // gives null past the end, which several callers test for.
    return steps == 0 ? b.getTokenType() : b.lookAhead(steps);
  }

  /**
   * Marks the places where an optional part, such as the type of a var spec or the values of a
   * return, is left out.
   */
  private boolean atSemiOrEnd() {
    return at(SEMIS) || at(RBRACE) || at(RPAREN) || b.eof();
  }

  /**
   * Ends a statement, declaration or spec: a semicolon (written or inserted) is taken; before a
   * closing brace or parenthesis or at the end none is needed.
   */
  private void expectSemi() {
    if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) return;
    if (at(RBRACE) || at(RPAREN) || b.eof()) return;
    b.error("';' or new line expected");
  }

  /**
   * Wraps the tokens up to the end of the line (or a closing brace of this level) into one error
   * element.
   */
  private void recoverToSemi(String message) {
    // The error marker is dropped when no token was taken, so no empty error element is made.
    // Bracketed groups are skipped whole, so a '}' inside "f(func() { }) x" does not end the
    // recovery early.
    PsiBuilder.Marker error = b.mark();
    boolean any = false;
    while (!b.eof() && !at(SEMIS) && !at(RBRACE) && !at(RPAREN)) {
      // a statement keyword that starts a line begins the next statement
      if (at(STATEMENT_KEYWORDS) && atLineStart()) break;
      if (!skipBalanced()) b.advanceLexer();
      any = true;
    }
    if (any) error.error(message);
    else error.drop();
  }

  /**
   * Skips a bracketed group starting at the current token, if there is one.
   */
  private boolean skipBalanced() {
    // A single depth counter covers all three bracket kinds, and any closer lowers it. For
    // "(a[b])c" the depth goes 1, 2, 1, 0 and the lexer stops at c. The result is true whenever
    // the current token opens a group, even if the end of input comes first.
    IElementType open = b.getTokenType();
    IElementType close = open == LPAREN ? RPAREN : open == LBRACK ? RBRACK : open == LBRACE ? RBRACE : null;
    if (close == null) return false;
    int depth = 0;
    while (!b.eof()) {
      IElementType t = b.getTokenType();
      if (t == LPAREN || t == LBRACK || t == LBRACE) depth++;
      else if (t == RPAREN || t == RBRACK || t == RBRACE) depth--;
      b.advanceLexer();
      if (depth == 0) break;
    }
    return true;
  }

  /**
   * Wraps everything up to the end of input into one error element; nothing is marked when the
   * input is already used up.
   */
  private void skipRest(String message) {
    if (b.eof()) return;
    PsiBuilder.Marker error = b.mark();
    while (!b.eof()) b.advanceLexer();
    error.error(message);
  }

  /**
   * Whether only spaces and tabs stand between the current token and the start of its line.
   */
  private boolean atLineStart() {
    // Scans the original text backwards from the token's offset. The min keeps the index in range
    // when the offset equals the text length at the end. For "\n\tfunc" the tab is skipped and the
    // newline gives true; any other character before the token, a comment's text for instance,
    // gives false.
    CharSequence text = b.getOriginalText();
    int i = Math.min(b.getCurrentOffset(), text.length()) - 1;
    while (i >= 0 && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) i--;
    return i < 0 || text.charAt(i) == '\n';
  }

  // ---------------------------------------------------------------- file and declarations

  private void parseFile() {
    while (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) ;
    // Leading semicolons were skipped first, so the package clause may follow blank lines.
    if (at(PACKAGE)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      expect(IDENTIFIER, "Package name");
      m.done(PACKAGE_CLAUSE);
      expectSemi();
    }
    else if (!b.eof()) {
      // An empty file reports nothing; any other file without a package clause is flagged once and
      // parsing goes on.
      b.error("'package' expected");
    }
    // The IMPORT_LIST is completed on every file parse, even when it is empty, and it holds only
    // the imports that come before the first other declaration.
    PsiBuilder.Marker imports = b.mark();
    while (at(IMPORT) || at(SEMIS)) {
      if (at(SEMIS)) {
        b.advanceLexer();
        continue;
      }
      parseImportDeclaration();
      expectSemi();
    }
    imports.done(IMPORT_LIST);
    // Each pass takes one declaration and then checks that it ended properly.
    while (!b.eof()) {
      if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) continue;
      if (!parseTopLevelDeclaration()) {
        // At least one token or group is taken before the scan for the next line-starting
        // declaration keyword, so the loop always moves forward.
        PsiBuilder.Marker error = b.mark();
        if (!skipBalanced()) b.advanceLexer();
        while (!b.eof() && !(at(TOP_LEVEL_KEYWORDS) && atLineStart())) {
          if (!skipBalanced()) b.advanceLexer();
        }
        error.error("Declaration expected");
        continue;
      }
      // a declaration keyword right after a declaration (a template put at its end) starts the next one
      if (at(TOP_LEVEL_KEYWORDS)) b.error("';' or new line expected");
      else if (!b.eof() && !at(SEMIS)) {
        // recoverToSemi stops before a ')' or '}' without taking it. At file level nothing else
        // takes such a token, so it gets its own error here and the loop moves on.
        recoverToSemi("';' or new line expected");
        if (at(RBRACE) || at(RPAREN)) {
          PsiBuilder.Marker error = b.mark();
          String text = b.getTokenText();
          b.advanceLexer();
          error.error("Unexpected '" + text + "'");
        }
      }
    }
  }

  /**
   * Called at the 'import' keyword, which the marker includes; the result is either a
   * parenthesized group of specs or a single spec.
   */
  private void parseImportDeclaration() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (consume(LPAREN)) {
      while (!b.eof() && !at(RPAREN)) {
        if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) continue;
        if (!parseImportSpec()) {
          recoverToSemi("Import path expected");
          // recoverToSemi stops at a '}' that no import spec can take, so the group ends here and
          // the missing ')' is reported.
          if (at(RBRACE)) break;
          continue;
        }
        expectSemi();
      }
      expect(RPAREN, "')'");
    }
    else if (!parseImportSpec()) {
      b.error("Import path expected");
    }
    m.done(IMPORT_DECLARATION);
  }

  /**
   * Returns false without taking anything when no name, '.' or string starts here, which leaves
   * recovery to the caller. Once a name or '.' is taken the result is true, even if the path is
   * missing.
   */
  private boolean parseImportSpec() {
    if (!at(IDENTIFIER) && !at(DOT) && !at(STRINGS)) return false;
    PsiBuilder.Marker m = b.mark();
    if (at(IDENTIFIER) || at(DOT)) b.advanceLexer();
    if (at(STRINGS)) parseStringLiteral();
    else b.error("Import path expected");
    m.done(IMPORT_SPEC);
    return true;
  }

  private boolean parseTopLevelDeclaration() {
    IElementType t = b.getTokenType();
    if (t == FUNC) {
      parseFunctionOrMethodDeclaration();
      return true;
    }
    if (t == VAR || t == CONST || t == TYPE_) {
      parseDeclaration();
      return true;
    }
    if (t == IMPORT) {
      // imports after other declarations are kept in the tree, but flagged
      PsiBuilder.Marker error = b.mark();
      parseImportDeclaration();
      error.error("Imports must come before other declarations");
      return true;
    }
    return false;
  }

  /**
   * A '(' after 'func' means a receiver, and then a method. Only plain functions may declare type
   * parameters, and the body is optional, so a signature alone ends the declaration.
   */
  private void parseFunctionOrMethodDeclaration() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    IElementType type = FUNCTION_DECLARATION;
    if (at(LPAREN)) {
      parseReceiver();
      type = METHOD_DECLARATION;
    }
    expect(IDENTIFIER, "Function name");
    parseSignature(type == FUNCTION_DECLARATION);
    if (at(LBRACE)) parseBlock();
    m.done(type);
  }

  /**
   * A first identifier followed by ')', '[', '.' or ',' is the receiver type itself. So "(s *S)"
   * has the name s, while "(S)", "(S[T])" and "(pkg.T)" have none, and "(s S[T])" has the name s
   * because an identifier follows it.
   */
  private void parseReceiver() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (at(IDENTIFIER)) {
      IElementType next = ahead(1);
      boolean named = next != RPAREN && next != LBRACK && next != DOT && next != COMMA;
      if (named) b.advanceLexer();
    }
    if (!parseType()) b.error("Receiver type expected");
    if (at(COMMA)) {
      // Extra receivers up to ')' or the body's '{' go into one error element, so the receiver
      // still closes normally.
      PsiBuilder.Marker error = b.mark();
      while (!b.eof() && !at(RPAREN) && !at(LBRACE)) b.advanceLexer();
      error.error("Method has multiple receivers");
    }
    expect(RPAREN, "')'");
    m.done(RECEIVER);
  }

  /**
   * var, const and type declarations, alone or as a parenthesized group of specs.
   */
  private void parseDeclaration() {
    // The keyword decides both the declaration type and which kind of spec each entry is.
    IElementType keyword = b.getTokenType();
    IElementType declaration = keyword == VAR ? VAR_DECLARATION : keyword == CONST ? CONST_DECLARATION : TYPE_DECLARATION;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (consume(LPAREN)) {
      while (!b.eof() && !at(RPAREN)) {
        if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) continue;
        if (!parseSpec(keyword)) {
          recoverToSemi("Identifier expected");
          // A '}' left by recoverToSemi cannot belong to the group, so the loop stops and the
          // missing ')' is reported.
          if (at(RBRACE)) break;
          continue;
        }
        // The last spec before ')' needs no separator; any other spec must be followed by one, or
        // the rest of its line becomes an error.
        if (!at(RPAREN)) {
          if (!consume(SEMICOLON) && !consume(SEMICOLON_SYNTHETIC)) {
            recoverToSemi("';' or new line expected");
            if (at(RBRACE)) break;
          }
        }
      }
      expect(RPAREN, "')'");
    }
    else if (!parseSpec(keyword)) {
      b.error("Identifier expected");
    }
    m.done(declaration);
  }

  /**
   * Returns false without taking anything unless a name starts here, so callers can tell that no
   * spec began.
   */
  private boolean parseSpec(IElementType keyword) {
    if (!at(IDENTIFIER)) return false;
    if (keyword == TYPE_) {
      parseTypeSpec();
    }
    else {
      parseVarOrConstSpec(keyword == VAR ? VAR_SPEC : CONST_SPEC, keyword == VAR ? VAR_DEFINITION : CONST_DEFINITION);
    }
    return true;
  }

  /**
   * A type is parsed only when something other than '=' follows the names. So "var x int" gets a
   * type, "const a, b = 1, 2" gets values, and a bare "const X" inside a group takes neither and
   * reports nothing.
   */
  private void parseVarOrConstSpec(IElementType spec, IElementType definition) {
    PsiBuilder.Marker m = b.mark();
    parseDefinition(definition);
    while (at(COMMA)) {
      b.advanceLexer();
      if (at(IDENTIFIER)) parseDefinition(definition);
      else {
        b.error("Identifier expected");
        break;
      }
    }
    if (!at(ASSIGN) && !atSemiOrEnd()) {
      if (!parseType()) b.error("Type or '=' expected");
    }
    if (consume(ASSIGN)) {
      if (!parseExpressionList()) b.error("Expression expected");
    }
    m.done(spec);
  }

  /**
   * Wraps exactly the current token. Callers make sure it is an identifier, except where they know
   * the grammar puts one there.
   */
  private void parseDefinition(IElementType definition) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    m.done(definition);
  }

  private void parseTypeSpec() {
    // SPEC_TYPE opens at the name, so it spans the name, any type parameters, an alias '=' and the
    // type, and it sits inside TYPE_SPEC.
    PsiBuilder.Marker spec = b.mark();
    PsiBuilder.Marker specType = b.mark();
    b.advanceLexer();
    if (at(LBRACK) && isTypeParametersAhead()) {
      parseTypeParameters();
    }
    // An optional '=' makes an alias, which gets the same tree shape as a definition.
    consume(ASSIGN);
    if (!parseType()) b.error("Type expected");
    specType.done(SPEC_TYPE);
    spec.done(TYPE_SPEC);
  }

  /**
   * After the name of a type spec: {@code [P any]} declares type parameters, {@code [N]int} is an
   * array type. As go/parser reads them, a name followed by '.', '(' or a binary operator starts an
   * array length ({@code [pkg.N]}, {@code [N / 8]}, also {@code [P *T]}) unless a ',', a '~' or a
   * type literal follows at the bracket's own level ({@code [P *T,]}, {@code [P *[]T]}).
   */
  private boolean isTypeParametersAhead() {
    // Offsets are counted from the '['. A literal or '[]' right after it means an array or slice.
    if (ahead(1) != IDENTIFIER) return false;
    IElementType next = ahead(2);
    // A plain second name, as in "[P any]" or "[T interface{...}]", means type parameters, while
    // "[N]" means an array.
    if (next != DOT && next != LPAREN && precedence(next) == 0) return next != RBRACK && next != null;
    // The scan checks marks before it updates the depth, so a '[' at depth 0 counts as a mark, and
    // the closing ']' makes the depth -1 and ends the loop. "[N * 8]" ends without a mark and
    // gives false; "[P *T,]" finds the ',' and gives true.
    for (int i = 2, depth = 0; depth >= 0 && ahead(i) != null; i++) {
      IElementType t = ahead(i);
      if (depth == 0 && TYPE_PARAMETER_MARKS.contains(t)) return true;
      if (t == LPAREN || t == LBRACK || t == LBRACE) depth++;
      else if (t == RPAREN || t == RBRACK || t == RBRACE) depth--;
    }
    return false;
  }

  private void parseTypeParameters() {
    PsiBuilder.Marker m = b.mark();
    // The loop stops at the first entry with no ',' after it; a trailing ',' before ']' is
    // accepted because the loop test runs after the comma is taken.
    b.advanceLexer();
    while (!b.eof() && !at(RBRACK)) {
      if (!at(IDENTIFIER)) {
        b.error("Type parameter expected");
        break;
      }
      PsiBuilder.Marker declaration = b.mark();
      parseDefinition(TYPE_PARAM_DEFINITION);
      // a name directly followed by ',' shares the constraint of the next one, as in [K, V any]
      while (at(COMMA) && ahead(1) == IDENTIFIER) {
        b.advanceLexer();
        parseDefinition(TYPE_PARAM_DEFINITION);
      }
      // A constraint is required for each group of names, and parseConstraint(true) wraps a union
      // or '~' term in a TYPE.
      if (!parseConstraint(true)) b.error("Type constraint expected");
      declaration.done(TYPE_PARAMETER_DECLARATION);
      if (!consume(COMMA)) break;
    }
    expect(RBRACK, "']'");
    m.done(TYPE_PARAMETERS);
  }

  /**
   * A type constraint: a type, or a union of terms with optional '~'. A union or a '~' term is a
   * CONSTRAINT_ELEM; in a type parameter list it is wrapped into a TYPE.
   */
  private boolean parseConstraint(boolean wrapInType) {
    // The three markers all start at the same token. For a plain type they are all dropped, so the
    // type itself is the result. For "~int | string" each side becomes a CONSTRAINT_TERM inside
    // one CONSTRAINT_ELEM.
    PsiBuilder.Marker outer = b.mark();
    PsiBuilder.Marker elem = b.mark();
    PsiBuilder.Marker term = b.mark();
    boolean tilde = consume(TILDE);
    if (!parseType()) {
      term.drop();
      elem.drop();
      outer.drop();
      if (tilde) b.error("Type expected");
      // A lone '~' with no type after it has still taken a token, so the result is true together
      // with the error.
      return tilde;
    }
    if (!tilde && !at(BIT_OR)) {
      term.drop();
      elem.drop();
      outer.drop();
      return true;
    }
    term.done(CONSTRAINT_TERM);
    while (consume(BIT_OR)) {
      term = b.mark();
      consume(TILDE);
      if (!parseType()) b.error("Type expected");
      term.done(CONSTRAINT_TERM);
    }
    elem.done(CONSTRAINT_ELEM);
    if (wrapInType) outer.done(TYPE);
    else outer.drop();
    return true;
  }

  private void parseSignature(boolean allowTypeParameters) {
    PsiBuilder.Marker m = b.mark();
    if (at(LBRACK)) {
      // Type parameters where they are not allowed are reported but parsed anyway, so their tokens
      // stay in the tree.
      if (!allowTypeParameters) b.error("Type parameters are not allowed here");
      parseTypeParameters();
    }
    if (!at(LPAREN)) {
      // a signature holds its parameters: without them the owner has none, as a parameter without
      // its type is left out
      m.drop();
      b.error("'(' expected");
      return;
    }
    parseParameters();
    parseResult();
    m.done(SIGNATURE);
  }

  private void parseResult() {
    // A result is either a parenthesized list, parsed like parameters, or one unparenthesized
    // type. When neither starts here, as before a body's '{', there is no result.
    if (at(LPAREN)) {
      PsiBuilder.Marker m = b.mark();
      parseParameters();
      m.done(RESULT);
    }
    else if (at(TYPE_STARTS) && !at(LPAREN)) {
      PsiBuilder.Marker m = b.mark();
      parseType();
      m.done(RESULT);
    }
  }

  private void parseParameters() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // The list is decided as named or unnamed once, before any entry is parsed, so a bare
    // identifier is a name in a named list and a type in an unnamed one.
    boolean named = areParametersNamed();
    boolean saved = myNoCompositeLit;
    // Inside parentheses a '{' cannot open an if or for body, so composite literals are allowed
    // again until ')'.
    myNoCompositeLit = false;
    while (!b.eof() && !at(RPAREN)) {
      PsiBuilder.Marker declaration = b.mark();
      if (named && at(IDENTIFIER)) {
        parseDefinition(PARAM_DEFINITION);
        // a name directly followed by ',' shares the type of the next one, as in (a, b int)
        while (at(COMMA) && ahead(1) == IDENTIFIER) {
          b.advanceLexer();
          parseDefinition(PARAM_DEFINITION);
        }
      }
      // A '...' before the type marks a variadic parameter.
      consume(TRIPLE_DOT);
      if (!parseType()) {
        declaration.drop();
        PsiBuilder.Marker error = b.mark();
        // The skip stops at '{' too, so a missing ')' does not swallow the function body.
        while (!b.eof() && !at(COMMA) && !at(RPAREN) && !at(LBRACE) && !at(SEMIS)) {
          if (!skipBalanced()) b.advanceLexer();
        }
        error.error("Parameter type expected");
        if (!consume(COMMA)) break;
        continue;
      }
      declaration.done(PARAMETER_DECLARATION);
      if (!consume(COMMA)) break;
    }
    myNoCompositeLit = saved;
    expect(RPAREN, "')'");
    m.done(PARAMETERS);
  }

  /**
   * Whether the parameter list names its parameters: one entry that is a name followed by a type
   * makes every entry named.
   */
  private boolean areParametersNamed() {
    // A probe: the finally block rolls the lexer back whatever the loop did. For "(a, b int)" the
    // name a is followed by ',', the scan moves on, and b followed by int makes the list named.
    // For "(int, string)" and "(pkg.T)" no entry qualifies, so the list is unnamed.
    PsiBuilder.Marker start = b.mark();
    boolean named = false;
    try {
      while (!b.eof() && !at(RPAREN) && !at(LBRACE)) {
        if (at(IDENTIFIER)) {
          IElementType next = ahead(1);
          if (next == LBRACK) {
            b.advanceLexer();
            // After the '[' group, a token that can start a type means the group was an array or
            // slice type after a name, as in "x []int".
            skipBalanced();
            // a [N]T or []T after the name makes it named; T[A] followed by ',' or ')' is a type
            if (at(TYPE_STARTS) || at(TRIPLE_DOT)) {
              named = true;
              break;
            }
          }
          else if (next != COMMA && next != RPAREN && next != DOT && next != null) {
            named = true;
            break;
          }
        }
        // skip to the next entry
        while (!b.eof() && !at(COMMA) && !at(RPAREN) && !at(LBRACE)) {
          // Skips the rest of this entry, nested groups included, to reach the next ',' or the end
          // of the list.
          if (!skipBalanced()) b.advanceLexer();
        }
        if (!consume(COMMA)) break;
      }
    }
    finally {
      start.rollbackTo();
    }
    return named;
  }

  // ---------------------------------------------------------------- types

  private boolean parseType() {
    IElementType t = b.getTokenType();
    // A name followed by '[' takes type arguments, unless ']' follows at once.
    if (t == IDENTIFIER) {
      PsiBuilder.Marker m = b.mark();
      parseTypeName();
      if (at(LBRACK) && ahead(1) != RBRACK) parseTypeArguments();
      m.done(TYPE);
      return true;
    }
    if (t == LPAREN) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (!parseType()) b.error("Type expected");
      expect(RPAREN, "')'");
      m.done(PAR_TYPE);
      return true;
    }
    if (t == LBRACK) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      // The length inside '[' ']' is an expression and may hold composite literals, even in an if
      // or for header.
      boolean saved = myNoCompositeLit;
      myNoCompositeLit = false;
      // "[...]T" takes the ellipsis, and "[]T" has nothing before ']'; any other content is parsed
      // as the length.
      if (!consume(TRIPLE_DOT) && !at(RBRACK)) {
        if (!parseExpression()) b.error("Array length expected");
      }
      myNoCompositeLit = saved;
      expect(RBRACK, "']'");
      if (!parseType()) b.error("Type expected");
      m.done(ARRAY_OR_SLICE_TYPE);
      return true;
    }
    if (t == MUL) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (!parseType()) b.error("Type expected");
      m.done(POINTER_TYPE);
      return true;
    }
    if (t == MAP) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (expect(LBRACK, "'['")) {
        if (!parseType()) b.error("Key type expected");
        expect(RBRACK, "']'");
      }
      if (!parseType()) b.error("Value type expected");
      m.done(MAP_TYPE);
      return true;
    }
    // After 'chan' a '<-' is taken at once, so "chan<- chan int" reads as a send-only channel
    // whose elements are of type "chan int". A leading "<-chan" is a receive-only channel.
    if (t == CHAN || t == ARROW && ahead(1) == CHAN) {
      PsiBuilder.Marker m = b.mark();
      if (consume(ARROW)) b.advanceLexer();
      else {
        b.advanceLexer();
        consume(ARROW);
      }
      if (!parseType()) b.error("Element type expected");
      m.done(CHANNEL_TYPE);
      return true;
    }
    if (t == FUNC) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      // Function types never take type parameters, so asking for them is reported.
      parseSignature(false);
      m.done(FUNCTION_TYPE);
      return true;
    }
    if (t == STRUCT) {
      parseStructType();
      return true;
    }
    if (t == INTERFACE) {
      parseInterfaceType();
      return true;
    }
    // Returns false without taking a token, so callers can try something else or report.
    return false;
  }

  /**
   * A type name, qualified or not, as TYPE_REFERENCE_EXPRESSION; the qualifier is a nested one.
   */
  private void parseTypeName() {
    // For "pkg.T" the first marker is completed over pkg, and precede opens a new one before it
    // that then covers "pkg.T", so the qualifier nests inside the full name.
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (at(DOT) && ahead(1) == IDENTIFIER) {
      m.done(TYPE_REFERENCE_EXPRESSION);
      m = m.precede();
      advance(2);
    }
    m.done(TYPE_REFERENCE_EXPRESSION);
  }

  private void parseTypeArguments() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // Type arguments are always wrapped in a TYPE_LIST, even when there is only one.
    parseTypeOrTypeList(true);
    expect(RBRACK, "']'");
    m.done(TYPE_ARGUMENTS);
  }

  private boolean parseTypeOrTypeList() {
    return parseTypeOrTypeList(false);
  }

  /**
   * One type, or several as a TYPE_LIST; with {@code alwaysList} (type arguments) even one type
   * is wrapped in a TYPE_LIST.
   */
  private boolean parseTypeOrTypeList(boolean alwaysList) {
    // The error for a missing first type is reported here, so callers do not report it again.
    PsiBuilder.Marker list = b.mark();
    if (!parseType()) {
      list.drop();
      b.error("Type expected");
      return false;
    }
    if (!at(COMMA)) {
      if (alwaysList) list.done(TYPE_LIST);
      else list.drop();
      return true;
    }
    while (consume(COMMA)) {
      // A ',' right before ']' ends the list, which allows a trailing comma in type arguments.
      if (at(RBRACK)) break;
      if (!parseType()) {
        b.error("Type expected");
        break;
      }
    }
    list.done(TYPE_LIST);
    return true;
  }

  private void parseStructType() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (expect(LBRACE, "'{'")) {
      boolean saved = myNoCompositeLit;
      // Field types may hold array lengths with composite literals, even when the struct appears
      // in an if or for header.
      myNoCompositeLit = false;
      while (!b.eof() && !at(RBRACE)) {
        if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) continue;
        if (!parseFieldDeclaration()) {
          recoverToSemi("Field declaration expected");
          // recoverToSemi stops at a ')' that cannot belong to the struct; the loop ends, and the
          // missing '}' is reported.
          if (at(RPAREN)) break;
          continue;
        }
        // The last field before '}' needs no separator.
        if (!at(RBRACE) && !consume(SEMICOLON) && !consume(SEMICOLON_SYNTHETIC)) {
          recoverToSemi("';' or new line expected");
          if (at(RPAREN)) break;
        }
      }
      myNoCompositeLit = saved;
      expect(RBRACE, "'}'");
    }
    m.done(STRUCT_TYPE);
  }

  private boolean parseFieldDeclaration() {
    // Returns false without taking anything unless a name or '*' starts the line, which leaves
    // recovery to the caller.
    if (!at(IDENTIFIER) && !at(MUL)) return false;
    PsiBuilder.Marker m = b.mark();
    if (at(IDENTIFIER) && isNamedFieldAhead()) {
      parseDefinition(FIELD_DEFINITION);
      while (consume(COMMA)) {
        if (at(IDENTIFIER)) parseDefinition(FIELD_DEFINITION);
        else {
          b.error("Field name expected");
          break;
        }
      }
      if (!parseType()) b.error("Field type expected");
    }
    else {
      // An embedded field wraps its type, plain or behind '*', in ANONYMOUS_FIELD_DEFINITION, and
      // the field gets no name.
      PsiBuilder.Marker anonymous = b.mark();
      if (at(MUL)) {
        PsiBuilder.Marker pointer = b.mark();
        b.advanceLexer();
        if (!parseType()) b.error("Type name expected");
        pointer.done(POINTER_TYPE);
      }
      else {
        parseType();
      }
      anonymous.done(ANONYMOUS_FIELD_DEFINITION);
    }
    // A string right after the field is its tag.
    if (at(STRINGS)) {
      PsiBuilder.Marker tag = b.mark();
      parseStringLiteral();
      tag.done(TAG);
    }
    m.done(FIELD_DECLARATION);
    return true;
  }

  /**
   * At a field name: true for {@code a, b int} and {@code a [4]int}, false for an embedded
   * {@code T}, {@code pkg.T} or {@code T[int]}.
   */
  private boolean isNamedFieldAhead() {
    // Only a '[' needs a probe: "a [4]int" skips "[4]", finds int, which starts a type, and counts
    // as named; "T[int]" followed by a newline finds a semicolon and counts as embedded.
    IElementType next = ahead(1);
    if (next == COMMA) return true;
    if (next == DOT || next == null || next == STRING || next == RAW_STRING || SEMIS.contains(next) || next == RBRACE) {
      return false;
    }
    if (next != LBRACK) return true;
    PsiBuilder.Marker start = b.mark();
    b.advanceLexer();
    skipBalanced();
    boolean named = at(TYPE_STARTS);
    start.rollbackTo();
    return named;
  }

  private void parseInterfaceType() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (expect(LBRACE, "'{'")) {
      boolean saved = myNoCompositeLit;
      // Method signatures may hold array lengths with composite literals, even inside an if or for
      // header.
      myNoCompositeLit = false;
      while (!b.eof() && !at(RBRACE)) {
        if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) continue;
        if (!parseInterfaceElement()) {
          recoverToSemi("Method or embedded type expected");
          if (at(RPAREN)) break;
          continue;
        }
        if (!at(RBRACE) && !consume(SEMICOLON) && !consume(SEMICOLON_SYNTHETIC)) {
          recoverToSemi("';' or new line expected");
          if (at(RPAREN)) break;
        }
      }
      myNoCompositeLit = saved;
      expect(RBRACE, "'}'");
    }
    m.done(INTERFACE_TYPE);
  }

  private boolean parseInterfaceElement() {
    // A name followed by '(' is a method.
    if (at(IDENTIFIER) && ahead(1) == LPAREN) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      parseSignature(false);
      m.done(METHOD_SPEC);
      return true;
    }
    // A type name alone, qualified or instantiated, is also stored as a METHOD_SPEC.
    if (at(IDENTIFIER) && isEmbeddedTypeNameAhead()) {
      PsiBuilder.Marker m = b.mark();
      parseTypeName();
      if (at(LBRACK)) parseTypeArguments();
      m.done(METHOD_SPEC);
      return true;
    }
    // Anything else that starts with '~' or a type becomes a CONSTRAINT_ELEM, even a single term
    // such as "[]int".
    if (!at(TILDE) && !at(TYPE_STARTS)) return false;
    PsiBuilder.Marker elem = b.mark();
    while (true) {
      PsiBuilder.Marker term = b.mark();
      consume(TILDE);
      if (!parseType()) b.error("Type expected");
      term.done(CONSTRAINT_TERM);
      if (!consume(BIT_OR)) break;
    }
    elem.done(CONSTRAINT_ELEM);
    return true;
  }

  /**
   * Whether the line is just a (qualified, maybe instantiated) type name, with no union.
   */
  private boolean isEmbeddedTypeNameAhead() {
    // A probe that is always rolled back: for "Stringer" or "pkg.T[int]" the line ends without '|'
    // and the result is true; for "int | string" it is false.
    PsiBuilder.Marker start = b.mark();
    b.advanceLexer();
    if (at(DOT) && ahead(1) == IDENTIFIER) advance(2);
    if (at(LBRACK)) skipBalanced();
    boolean result = !at(BIT_OR);
    start.rollbackTo();
    return result;
  }

  // ---------------------------------------------------------------- blocks and statements

  /**
   * A block in the file: only the braces are matched here, the block parses its own text later.
   */
  private void parseBlock() {
    // The first token is '{', so the depth is 1 after it and comes back to 0 after the matching
    // '}'. collapse then turns the whole span into one BLOCK leaf.
    PsiBuilder.Marker m = b.mark();
    int depth = 0;
    while (!b.eof()) {
      IElementType t = b.getTokenType();
      if (t == LBRACE) depth++;
      else if (t == RBRACE) depth--;
      else if (depth > 0 && (t == IMPORT || t == PACKAGE || t == FUNC && ahead(1) == IDENTIFIER) && atLineStart()) {
        // an unclosed block stops before the next declaration of the file
        break;
      }
      b.advanceLexer();
      if (depth == 0) break;
    }
    m.collapse(BLOCK);
  }

  /**
   * The root of a lazily parsed block: '{' statements '}'.
   */
  private void parseBlockContents() {
    // The text of a lazily parsed block must start with '{'; otherwise the whole text becomes one
    // error.
    if (!expect(LBRACE, "'{'")) {
      skipRest("'{' expected");
      return;
    }
    parseStatementList(false);
    expect(RBRACE, "'}'");
    while (consume(SEMICOLON_SYNTHETIC)) ;
    skipRest("Unexpected tokens after the block");
  }

  /**
   * Statements with their semicolons, up to the closing brace (or the next case of a switch).
   */
  private void parseStatementList(boolean inClause) {
    // With inClause the list also stops before the next 'case' or 'default'.
    while (!b.eof() && !at(RBRACE)) {
      if (inClause && (at(CASE) || at(DEFAULT))) break;
      if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) continue;
      if (!parseStatement()) {
        // parseStatement gives false only when it took nothing, so the loop below always takes at
        // least one token before the next pass.
        PsiBuilder.Marker error = b.mark();
        if (at(RPAREN) || at(RBRACK) || at(CASE) || at(DEFAULT)) b.advanceLexer();
        while (!b.eof() && !at(SEMIS) && !at(RBRACE)) {
          if (!skipBalanced()) b.advanceLexer();
        }
        error.error("Statement expected");
        continue;
      }
      // No separator is needed before '}', at the end of input, or before the next case of a
      // clause.
      if (!at(RBRACE) && !b.eof() && !(inClause && (at(CASE) || at(DEFAULT)))) {
        if (!consume(SEMICOLON) && !consume(SEMICOLON_SYNTHETIC)) {
          recoverToSemi("';' or new line expected");
          // A stray ')' left by recoverToSemi gets its own error instead of becoming the start of
          // a failed statement.
          if (at(RPAREN)) {
            PsiBuilder.Marker error = b.mark();
            b.advanceLexer();
            error.error("Unexpected ')'");
          }
        }
      }
    }
  }

  private boolean parseStatement() {
    IElementType t = b.getTokenType();
    // Declarations inside a body are wrapped in STATEMENT, which sets them apart from file-level
    // ones.
    if (t == VAR || t == CONST || t == TYPE_) {
      PsiBuilder.Marker m = b.mark();
      parseDeclaration();
      m.done(STATEMENT);
      return true;
    }
    // A nested block is collapsed like a function body and is parsed lazily too.
    if (t == LBRACE) {
      PsiBuilder.Marker m = b.mark();
      parseBlock();
      m.done(STATEMENT);
      return true;
    }
    if (t == RETURN) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      // A return with nothing before the end of the line, a closing brace or the next case has no
      // values.
      if (!atSemiOrEnd() && !at(CASE) && !at(DEFAULT)) {
        if (!parseExpressionList()) b.error("Expression expected");
      }
      m.done(RETURN_STATEMENT);
      return true;
    }
    if (t == BREAK || t == CONTINUE || t == GOTO) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      // A label is optional for break and continue, but goto must have one.
      if (at(IDENTIFIER)) {
        PsiBuilder.Marker label = b.mark();
        b.advanceLexer();
        label.done(LABEL_REF);
      }
      else if (t == GOTO) {
        b.error("Label expected");
      }
      m.done(t == BREAK ? BREAK_STATEMENT : t == CONTINUE ? CONTINUE_STATEMENT : GOTO_STATEMENT);
      return true;
    }
    if (t == FALLTHROUGH) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      m.done(FALLTHROUGH_STATEMENT);
      return true;
    }
    if (t == GO || t == DEFER) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      // Any expression is accepted here; nothing checks that it is a call.
      if (!parseExpression()) b.error("Function call expected");
      m.done(t == GO ? GO_STATEMENT : DEFER_STATEMENT);
      return true;
    }
    if (t == IF) {
      parseIfStatement();
      return true;
    }
    if (t == FOR) {
      parseForStatement();
      return true;
    }
    if (t == SWITCH) {
      parseSwitchStatement();
      return true;
    }
    if (t == SELECT) {
      parseSelectStatement();
      return true;
    }
    if (t == IDENTIFIER && ahead(1) == COLON) {
      PsiBuilder.Marker m = b.mark();
      parseDefinition(LABEL_DEFINITION);
      b.advanceLexer();
      // The label keeps an EMPTY_STATEMENT when the block, line or clause ends after it, or when
      // the next statement fails without taking tokens.
      if (at(RBRACE) || at(SEMICOLON) || b.eof() || at(CASE) || at(DEFAULT) || !parseStatement()) {
        PsiBuilder.Marker empty = b.mark();
        empty.done(EMPTY_STATEMENT);
      }
      m.done(LABELED_STATEMENT);
      return true;
    }
    // This is also the only branch that can give false, and only when no token was taken.
    return parseSimpleStatement(false) != SimpleKind.NONE;
  }

  /**
   * Tells for-loop headers whether a range clause, an ordinary simple statement, or nothing was
   * parsed.
   */
  private enum SimpleKind { NONE, STATEMENT, RANGE }

  /**
   * Expression statement, send, inc/dec, assignment or short variable declaration; with
   * {@code rangeAllowed}, a {@code range} after ':=' or '=' makes a RANGE_CLAUSE.
   */
  private SimpleKind parseSimpleStatement(boolean rangeAllowed) {
    // A bare "range ch" with no variables.
    if (rangeAllowed && at(RANGE)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (!parseExpression()) b.error("Expression expected");
      m.done(RANGE_CLAUSE);
      return SimpleKind.RANGE;
    }
    // The short declaration is detected by pure lookahead before any marker opens.
    if (at(IDENTIFIER) && isShortVarDeclarationAhead()) {
      PsiBuilder.Marker statement = b.mark();
      PsiBuilder.Marker m = b.mark();
      parseDefinitionList(VAR_DEFINITION);
      b.advanceLexer(); // :=
      if (rangeAllowed && at(RANGE)) {
        // For "k, v := range m" the statement marker is dropped, so RANGE_CLAUSE replaces the
        // SIMPLE_STATEMENT.
        statement.drop();
        b.advanceLexer();
        if (!parseExpression()) b.error("Expression expected");
        m.done(RANGE_CLAUSE);
        return SimpleKind.RANGE;
      }
      if (!parseExpressionList()) b.error("Expression expected");
      // SHORT_VAR_DECLARATION sits inside SIMPLE_STATEMENT, while the assignment, inc/dec and send
      // forms below use the outer marker directly.
      m.done(SHORT_VAR_DECLARATION);
      statement.done(SIMPLE_STATEMENT);
      return SimpleKind.STATEMENT;
    }
    PsiBuilder.Marker m = b.mark();
    PsiBuilder.Marker left = b.mark();
    if (!parseExpressionList()) {
      left.drop();
      m.drop();
      return SimpleKind.NONE;
    }
    if (at(ASSIGN_OPERATORS)) {
      // For "k, v = range m" the left-hand marker is dropped, so the expressions are direct
      // children of the RANGE_CLAUSE.
      if (rangeAllowed && at(ASSIGN) && ahead(1) == RANGE) {
        left.drop();
        advance(2);
        if (!parseExpression()) b.error("Expression expected");
        m.done(RANGE_CLAUSE);
        return SimpleKind.RANGE;
      }
      left.done(LEFT_HAND_EXPR_LIST);
      PsiBuilder.Marker op = b.mark();
      b.advanceLexer();
      op.done(ASSIGN_OP);
      if (!parseExpressionList()) b.error("Expression expected");
      m.done(ASSIGNMENT_STATEMENT);
      return SimpleKind.STATEMENT;
    }
    if (at(PLUS_PLUS) || at(MINUS_MINUS)) {
      left.drop();
      b.advanceLexer();
      m.done(INC_DEC_STATEMENT);
      return SimpleKind.STATEMENT;
    }
    if (at(ARROW)) {
      left.drop();
      b.advanceLexer();
      if (!parseExpression()) b.error("Expression expected");
      m.done(SEND_STATEMENT);
      return SimpleKind.STATEMENT;
    }
    // In "a.b := 1" the lookahead saw the '.' and refused a declaration. Only the ':=' token is
    // flagged, and the right side is still parsed.
    if (at(VAR_ASSIGN)) {
      // := after something that is not a list of names
      left.done(LEFT_HAND_EXPR_LIST);
      PsiBuilder.Marker error = b.mark();
      b.advanceLexer();
      error.error("Non-name on left side of ':='");
      parseExpressionList();
      m.done(SIMPLE_STATEMENT);
      return SimpleKind.STATEMENT;
    }
    // A plain expression statement such as "f(x)" still gets a LEFT_HAND_EXPR_LIST inside its
    // SIMPLE_STATEMENT.
    left.done(LEFT_HAND_EXPR_LIST);
    m.done(SIMPLE_STATEMENT);
    return SimpleKind.STATEMENT;
  }

  /**
   * {@code a, b :=}: names separated by commas, then ':='.
   */
  private boolean isShortVarDeclarationAhead() {
    // Checks name and comma in turn without moving the lexer. For "a, b :=" it looks at a, then
    // ',', then b, then ':=' and gives true; "a, b.c :=" fails at the '.'.
    int i = 0;
    while (true) {
      if (ahead(i) != IDENTIFIER) return false;
      IElementType next = ahead(i + 1);
      if (next == VAR_ASSIGN) return true;
      if (next != COMMA) return false;
      i += 2;
    }
  }

  /**
   * Stops when no name follows a ','. Callers then step over ':=' without looking, because the
   * lookahead has already checked it.
   */
  private void parseDefinitionList(IElementType definition) {
    parseDefinition(definition);
    while (at(COMMA) && ahead(1) == IDENTIFIER) {
      b.advanceLexer();
      parseDefinition(definition);
    }
  }

  private void parseIfStatement() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    boolean saved = myNoCompositeLit;
    // In the header "if v {" the '{' must open the body, not a composite literal of type v; the
    // saved value comes back before the body.
    myNoCompositeLit = true;
    parseHeader();
    myNoCompositeLit = saved;
    if (at(LBRACE)) parseBlock();
    else b.error("'{' expected");
    if (at(ELSE)) {
      PsiBuilder.Marker elseMarker = b.mark();
      b.advanceLexer();
      // An else branch is a nested if or a block, wrapped in ELSE_STATEMENT, so an if-else chain
      // is recursive.
      if (at(IF)) parseIfStatement();
      else if (at(LBRACE)) parseBlock();
      else b.error("'if' or '{' expected");
      elseMarker.done(ELSE_STATEMENT);
    }
    m.done(IF_STATEMENT);
  }

  /**
   * The header of if: an optional simple statement with ';', then the condition.
   */
  private void parseHeader() {
    if (at(LBRACE)) {
      b.error("Condition expected");
      return;
    }
    // Without an init statement the condition stands alone as a simple statement; the condition
    // after a ';' is a plain expression.
    if (!at(SEMIS)) parseSimpleStatement(false);
    if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) {
      if (!parseExpression()) b.error("Condition expected");
    }
    else if (!at(LBRACE)) {
      // Anything left between the condition and the body is reported here, and the body check in
      // parseIfStatement still runs.
      b.error("';' or '{' expected");
    }
  }

  private void parseForStatement() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    boolean saved = myNoCompositeLit;
    myNoCompositeLit = true;
    // The header "for cond {" is tried first; anything else is rolled back and parsed again as a
    // three-part clause or a range clause.
    if (!at(LBRACE)) {
      PsiBuilder.Marker start = b.mark();
      // "i := 0" stops at ':=' and "k, v" stops at ',', so neither is followed by '{' and both are
      // rolled back; a lone condition is kept as a direct child of FOR_STATEMENT.
      if (!at(RANGE) && parseExpression() && at(LBRACE)) {
        start.drop();
      }
      else {
        start.rollbackTo();
        PsiBuilder.Marker clause = b.mark();
        // A header that starts with ';' has no init statement.
        SimpleKind kind = at(SEMICOLON) ? SimpleKind.NONE : parseSimpleStatement(true);
        if (kind == SimpleKind.RANGE) {
          // A range clause is not wrapped in FOR_CLAUSE.
          clause.drop();
        }
        else {
          // Only a written ';' separates the parts of a for clause; the condition and post
          // statement are optional.
          if (expect(SEMICOLON, "';'")) {
            if (!at(SEMICOLON)) parseExpression();
            if (expect(SEMICOLON, "';'")) {
              if (!at(LBRACE)) parseSimpleStatement(false);
            }
          }
          clause.done(FOR_CLAUSE);
        }
      }
    }
    myNoCompositeLit = saved;
    if (at(LBRACE)) parseBlock();
    else b.error("'{' expected");
    m.done(FOR_STATEMENT);
  }

  private void parseSwitchStatement() {
    PsiBuilder.Marker m = b.mark();
    PsiBuilder.Marker start = b.mark();
    b.advanceLexer();
    // SWITCH_START wraps the keyword alone.
    start.done(SWITCH_START);
    boolean saved = myNoCompositeLit;
    myNoCompositeLit = true;
    // an init statement is followed by ';'
    if (!at(LBRACE)) {
      PsiBuilder.Marker init = b.mark();
      // The simple statement is kept only when a semicolon follows, and advanceLexer then takes
      // that semicolon. For "switch x {" the parse is rolled back, so x is read again below as the
      // tag.
      if (at(SEMICOLON) || parseSimpleStatement(false) != SimpleKind.NONE && at(SEMIS)) {
        init.drop();
        b.advanceLexer();
      }
      else {
        init.rollbackTo();
      }
    }
    boolean typeSwitch = false;
    if (!at(LBRACE)) {
      PsiBuilder.Marker guard = b.mark();
      // parseSuffixes sets the flag at a ".(type)" and clears it at any other assertion, so after
      // the expression it tells whether the last assertion was a type guard.
      myTypeGuardSeen = false;
      // In "switch v := x.(type) {" the name becomes a definition and ':=' is stepped over, so
      // TYPE_SWITCH_GUARD covers all of "v := x.(type)".
      if (at(IDENTIFIER) && ahead(1) == VAR_ASSIGN) {
        parseDefinition(VAR_DEFINITION);
        b.advanceLexer();
      }
      if (!parseExpression()) b.error("Expression expected");
      typeSwitch = myTypeGuardSeen;
      if (typeSwitch) guard.done(TYPE_SWITCH_GUARD);
      else guard.drop();
    }
    // The flag is restored before the body, whose '{' is expected here.
    myNoCompositeLit = saved;
    if (expect(LBRACE, "'{'")) {
      while (!b.eof() && !at(RBRACE)) {
        if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) continue;
        if (!at(CASE) && !at(DEFAULT)) {
          // Tokens before the first 'case' or 'default' are skipped as one error, up to the next
          // case or the closing '}'.
          PsiBuilder.Marker error = b.mark();
          while (!b.eof() && !at(CASE) && !at(DEFAULT) && !at(RBRACE)) {
            if (!skipBalanced()) b.advanceLexer();
          }
          error.error("'case' or 'default' expected");
          continue;
        }
        parseCaseClause(typeSwitch);
      }
      expect(RBRACE, "'}'");
    }
    m.done(typeSwitch ? TYPE_SWITCH_STATEMENT : EXPR_SWITCH_STATEMENT);
  }

  private void parseCaseClause(boolean typeSwitch) {
    PsiBuilder.Marker m = b.mark();
    // The caller stops only at 'case' or 'default', so the else branch takes 'default'.
    if (consume(CASE)) {
      if (typeSwitch) {
        // A type switch lists types; parseTypeOrTypeList reports its own errors.
        parseTypeOrTypeList();
      }
      else if (!parseExpressionList()) {
        b.error("Expression expected");
      }
    }
    else {
      b.advanceLexer(); // default
    }
    expect(COLON, "':'");
    parseStatementList(true);
    m.done(typeSwitch ? TYPE_CASE_CLAUSE : EXPR_CASE_CLAUSE);
  }

  private void parseSelectStatement() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (expect(LBRACE, "'{'")) {
      while (!b.eof() && !at(RBRACE)) {
        if (consume(SEMICOLON) || consume(SEMICOLON_SYNTHETIC)) continue;
        if (!at(CASE) && !at(DEFAULT)) {
          PsiBuilder.Marker error = b.mark();
          while (!b.eof() && !at(CASE) && !at(DEFAULT) && !at(RBRACE)) {
            if (!skipBalanced()) b.advanceLexer();
          }
          error.error("'case' or 'default' expected");
          continue;
        }
        PsiBuilder.Marker clause = b.mark();
        if (at(CASE)) {
          // COMM_CASE wraps 'case' and its send or receive; a default clause has none.
          PsiBuilder.Marker commCase = b.mark();
          b.advanceLexer();
          parseCommCase();
          commCase.done(COMM_CASE);
        }
        else {
          b.advanceLexer();
        }
        expect(COLON, "':'");
        parseStatementList(true);
        clause.done(COMM_CLAUSE);
      }
      expect(RBRACE, "'}'");
    }
    m.done(SELECT_STATEMENT);
  }

  /**
   * After 'case' in select: a send, or a receive with optional assignment or declaration.
   */
  private void parseCommCase() {
    PsiBuilder.Marker m = b.mark();
    // "v, ok := <-ch" declares the names, steps over ':=' and reads the receive.
    if (at(IDENTIFIER) && isShortVarDeclarationAhead()) {
      parseDefinitionList(VAR_DEFINITION);
      b.advanceLexer();
      if (!parseExpression()) b.error("Receive expression expected");
      m.done(RECV_STATEMENT);
      return;
    }
    // parseExpressionList stops before '<-', because it has no binary precedence. So "ch <- v"
    // leaves the channel parsed and then finds the arrow.
    if (!parseExpressionList()) {
      m.drop();
      b.error("Send or receive expected");
      return;
    }
    if (consume(ASSIGN)) {
      if (!parseExpression()) b.error("Receive expression expected");
      m.done(RECV_STATEMENT);
    }
    else if (consume(ARROW)) {
      if (!parseExpression()) b.error("Expression expected");
      m.done(SEND_STATEMENT);
    }
    else {
      // A bare "<-ch" is a receive with nothing assigned.
      m.done(RECV_STATEMENT);
    }
  }

  // ---------------------------------------------------------------- expressions

  private boolean parseExpressionList() {
    // False only when the first expression fails, which takes nothing; a later missing expression
    // is reported and the list still counts as parsed.
    if (!parseExpression()) return false;
    while (at(COMMA)) {
      b.advanceLexer();
      if (!parseExpression()) {
        b.error("Expression expected");
        break;
      }
    }
    return true;
  }

  private boolean parseExpression() {
    return parseBinary(1);
  }

  /**
   * Go's five binary levels. Zero means "not a binary operator", so '<-', ':=' and the assignment
   * operators end an expression.
   */
  private static int precedence(@Nullable IElementType t) {
    if (t == COND_OR) return 1;
    if (t == COND_AND) return 2;
    if (t == EQ || t == NOT_EQ || t == LESS || t == LESS_OR_EQUAL || t == GREATER || t == GREATER_OR_EQUAL) return 3;
    if (t == PLUS || t == MINUS || t == BIT_OR || t == BIT_XOR) return 4;
    if (t == MUL || t == QUOTIENT || t == REMAINDER || t == SHIFT_LEFT || t == SHIFT_RIGHT || t == BIT_AND ||
        t == BIT_CLEAR) {
      return 5;
    }
    return 0;
  }

  /**
   * Only levels 1 to 5 reach this, and 5 falls to the default.
   */
  private static IElementType binaryType(int precedence) {
    switch (precedence) {
      case 1:
        return OR_EXPR;
      case 2:
        return AND_EXPR;
      case 3:
        return CONDITIONAL_EXPR;
      case 4:
        return ADD_EXPR;
      default:
        return MUL_EXPR;
    }
  }

  /**
   * Precedence climbing: the right side is parsed at level p + 1, so same-level operators group to
   * the left. For "a + b * c - d" the b * c joins first as a MUL_EXPR, then a + (b * c) becomes an
   * ADD_EXPR, and precede wraps that with "- d" in a second ADD_EXPR.
   */
  private boolean parseBinary(int minPrecedence) {
    PsiBuilder.Marker left = b.mark();
    if (!parseUnary()) {
      left.drop();
      return false;
    }
    while (true) {
      int p = precedence(b.getTokenType());
      if (p == 0 || p < minPrecedence) break;
      b.advanceLexer();
      if (!parseBinary(p + 1)) b.error("Expression expected");
      left.done(binaryType(p));
      left = left.precede();
    }
    left.drop();
    return true;
  }

  private boolean parseUnary() {
    if (at(UNARY_OPERATORS)) {
      // '<-' before 'chan' is a channel type, not a receive, so parsePrimary treats it as a type
      // operand.
      if (at(ARROW) && ahead(1) == CHAN) return parsePrimary();
      // Unary operators nest and bind tighter than binary ones. Operands parse their suffixes
      // first, so "-a.b" negates the whole selector.
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (!parseUnary()) b.error("Expression expected");
      m.done(UNARY_EXPR);
      return true;
    }
    return parsePrimary();
  }

  private boolean parsePrimary() {
    PsiBuilder.Marker m = b.mark();
    IElementType t = b.getTokenType();
    boolean builtinName = false;
    if (at(LITERALS)) {
      b.advanceLexer();
      m.done(LITERAL);
    }
    else if (at(STRINGS)) {
      b.advanceLexer();
      m.done(STRING_LITERAL);
    }
    else if (t == IDENTIFIER) {
      // Under myNoCompositeLit a name is never a literal type, so "if x == T {" reads T as a
      // reference and the '{' as the body.
      if (!myNoCompositeLit && isCompositeLitAhead()) {
        parseTypeName();
        if (at(LBRACK)) parseTypeArguments();
        parseLiteralValue();
        m.done(COMPOSITE_LIT);
      }
      else {
        String name = b.getTokenText();
        // Only a make or new name directly followed by '(' makes a builtin call, because
        // parseSuffixes clears the flag after the first suffix.
        builtinName = "make".equals(name) || "new".equals(name);
        b.advanceLexer();
        m.done(REFERENCE_EXPRESSION);
      }
    }
    else if (t == LPAREN && (TYPE_ONLY_STARTS.contains(ahead(1)) && !isParenthesizedExpressionAhead() ||
                             ahead(1) == ARROW && ahead(2) == CHAN)) {
      // a parenthesized type, as in ([]int)(x)
      parseType();
      // The parenthesized type becomes a PAR_TYPE, and finishTypeOperand then decides between a
      // conversion, a literal and a method expression.
      return finishTypeOperand(m);
    }
    else if (t == LPAREN) {
      b.advanceLexer();
      boolean saved = myNoCompositeLit;
      // Inside parentheses a '{' starts a composite literal again, even in an if or for header.
      myNoCompositeLit = false;
      if (!parseExpressionOrType()) b.error("Expression expected");
      myNoCompositeLit = saved;
      expect(RPAREN, "')'");
      m.done(PARENTHESES_EXPR);
    }
    else if (t == FUNC) {
      // This branch does not look at myNoCompositeLit, so a '{' after the signature is always the
      // body of a function literal.
      b.advanceLexer();
      parseSignature(false);
      if (!at(LBRACE)) {
        // a function type as an operand, as in func()(x)
        m.done(FUNCTION_TYPE);
        // m is already completed as FUNCTION_TYPE, so a marker opened before it wraps the operand
        // that follows.
        return finishTypeOperand(m.precede());
      }
      parseBlock();
      m.done(FUNCTION_LIT);
    }
    else if (TYPE_ONLY_STARTS.contains(t) || t == ARROW && ahead(1) == CHAN) {
      // Covers bare type starts such as "[]int{1}", "map[K]V{}" and "chan int(nil)".
      parseType();
      return finishTypeOperand(m);
    }
    else {
      m.drop();
      return false;
    }
    // m is completed as one operand by now, so precede opens the marker that each suffix will
    // close.
    parseSuffixes(m.precede(), builtinName);
    return true;
  }

  /**
   * At '(' before a type-only token: true when the parentheses hold an expression such as
   * {@code ([]int{1})[0]} rather than a type.
   */
  private boolean isParenthesizedExpressionAhead() {
    // A probe that is always rolled back: "([]int{1})[0]" finds '{' after the type and gives true;
    // "([]int)(x)" finds ')' and gives false.
    PsiBuilder.Marker start = b.mark();
    b.advanceLexer();
    parseType();
    boolean result = at(LBRACE);
    start.rollbackTo();
    return result;
  }

  /**
   * After a type that stands as an operand, {@code m} being open before it: a composite literal
   * {@code T{...}}, a conversion {@code T(x)} or a method expression {@code T.Method}; otherwise
   * the type itself is the operand.
   */
  private boolean finishTypeOperand(PsiBuilder.Marker m) {
    // myNoCompositeLit is not consulted here, so a '{' after a type operand is always taken as its
    // literal value.
    if (at(LBRACE)) {
      parseLiteralValue();
      m.done(COMPOSITE_LIT);
    }
    else if (at(LPAREN)) {
      parseConversionArguments();
      m.done(CONVERSION_EXPR);
    }
    else if (at(DOT) && ahead(1) == IDENTIFIER) {
      advance(2);
      m.done(REFERENCE_EXPRESSION);
    }
    else {
      // With no suffix the type alone is the operand, and nothing more is wrapped.
      m.drop();
      return true;
    }
    parseSuffixes(m.precede(), false);
    return true;
  }

  private void parseConversionArguments() {
    b.advanceLexer();
    boolean saved = myNoCompositeLit;
    myNoCompositeLit = false;
    if (!parseExpression()) b.error("Expression expected");
    // One argument with an optional trailing comma, as in "T(x,)".
    consume(COMMA);
    myNoCompositeLit = saved;
    expect(RPAREN, "')'");
  }

  /**
   * Inside parentheses an operand may also be a type, as in {@code (*T).Method}; it is parsed as
   * an expression when it can be one.
   */
  private boolean parseExpressionOrType() {
    if (parseExpression()) return true;
    return parseType();
  }

  /**
   * Selectors, type assertions, index or slice, and calls after an operand; {@code m} is an open
   * marker before the operand.
   */
  private void parseSuffixes(PsiBuilder.Marker m, boolean builtinName) {
    while (true) {
      // Each suffix completes m and precede opens the next one, so "a.b(c)[d]" nests from the
      // left: the selector sits inside the call, which sits inside the index.
      if (at(DOT)) {
        if (ahead(1) == IDENTIFIER) {
          advance(2);
          m.done(REFERENCE_EXPRESSION);
        }
        else if (ahead(1) == LPAREN) {
          advance(2);
          // At ".(type)" the flag is set; any other assertion clears it, so only the last
          // assertion parsed counts.
          if (at(TYPE_)) {
            b.advanceLexer();
            myTypeGuardSeen = true;
          }
          else {
            myTypeGuardSeen = false;
            if (!parseType()) b.error("Type expected");
          }
          expect(RPAREN, "')'");
          m.done(TYPE_ASSERTION_EXPR);
        }
        else {
          // A '.' with nothing usable after it is taken and flagged, and the operand still ends as
          // a REFERENCE_EXPRESSION.
          b.advanceLexer();
          b.error("Identifier expected");
          m.done(REFERENCE_EXPRESSION);
        }
      }
      else if (at(LPAREN)) {
        if (builtinName) {
          parseBuiltinArguments();
          m.done(BUILTIN_CALL_EXPR);
        }
        else {
          parseArguments();
          m.done(CALL_EXPR);
        }
      }
      else if (at(LBRACK)) {
        parseIndexOrSlice();
        m.done(INDEX_OR_SLICE_EXPR);
      }
      else {
        break;
      }
      builtinName = false;
      m = m.precede();
    }
    m.drop();
  }

  private void parseArguments() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    boolean saved = myNoCompositeLit;
    // Arguments may hold composite literals even inside an if or for header.
    myNoCompositeLit = false;
    parseArgumentExpressions();
    myNoCompositeLit = saved;
    expect(RPAREN, "')'");
    m.done(ARGUMENT_LIST);
  }

  private void parseArgumentExpressions() {
    while (!b.eof() && !at(RPAREN)) {
      // A type is accepted where no expression parses. A broken argument is skipped up to the next
      // ',' or the end of the list, and the loop goes on only if a ',' follows.
      if (!parseExpression() && !parseType()) {
        PsiBuilder.Marker error = b.mark();
        while (!b.eof() && !at(COMMA) && !at(RPAREN) && !at(SEMIS) && !at(RBRACE)) {
          if (!skipBalanced()) b.advanceLexer();
        }
        error.error("Expression expected");
        if (!at(COMMA)) break;
      }
      // An optional '...' after an argument, as in "f(xs...)"; a ',' right before ')' is also
      // accepted.
      consume(TRIPLE_DOT);
      if (!consume(COMMA)) break;
    }
  }

  private void parseBuiltinArguments() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    boolean saved = myNoCompositeLit;
    myNoCompositeLit = false;
    PsiBuilder.Marker start = b.mark();
    // The first argument is a type only when it starts like one (but not with '(' and not as a
    // func literal) and the type ends at ',' or ')'. "make([]int, n)" and "new(T)" pass; for
    // "make(f(x))" the type f is followed by '(' and is rolled back.
    if (at(TYPE_STARTS) && !at(LPAREN) && !(at(FUNC) && isFunctionLiteralAhead()) && parseType() &&
        (at(COMMA) || at(RPAREN))) {
      start.drop();
      if (consume(COMMA)) parseArgumentExpressions();
    }
    else {
      // the first argument is not a type: make or new is not the builtin here, or it is misused
      start.rollbackTo();
      parseArgumentExpressions();
    }
    myNoCompositeLit = saved;
    expect(RPAREN, "')'");
    m.done(BUILTIN_ARGUMENT_LIST);
  }

  /**
   * A probe that is always rolled back: it skips the parameter group, then scans to a '{', ',',
   * ')' or semicolon. "func() { }" gives true, "func(int) bool" gives false.
   */
  private boolean isFunctionLiteralAhead() {
    PsiBuilder.Marker start = b.mark();
    b.advanceLexer();
    if (at(LPAREN)) skipBalanced();
    while (!b.eof() && !at(LBRACE) && !at(COMMA) && !at(RPAREN) && !at(SEMIS)) {
      if (!skipBalanced()) b.advanceLexer();
    }
    boolean result = at(LBRACE);
    start.rollbackTo();
    return result;
  }

  /**
   * {@code [i]}, {@code [lo:hi:max]}, or type arguments {@code [T1, T2]} of a generic function.
   */
  private void parseIndexOrSlice() {
    b.advanceLexer();
    boolean saved = myNoCompositeLit;
    myNoCompositeLit = false;
    // Mixed || and && group as (type-only start and no literal) or (func and no literal); either
    // way the brackets hold type arguments.
    if (TYPE_ONLY_STARTS.contains(b.getTokenType()) && !isCompositeLiteralOfTypeAhead() || at(FUNC) && !isFunctionLiteralAhead()) {
      parseTypeOrTypeList();
    }
    else {
      PsiBuilder.Marker start = b.mark();
      // A leading ':' means the low bound is left out, so no expression is parsed for it.
      boolean first = at(COLON) || parseExpression();
      if (first && at(COMMA)) {
        // several entries: the type arguments of a generic function or type
        start.rollbackTo();
        parseTypeOrTypeList();
      }
      else {
        start.drop();
        if (!first) b.error("Expression expected");
        int colons = 0;
        // At most two colons are read, the limit of "[lo:hi:max]"; each bound may be empty, as in
        // "a[:]".
        while (at(COLON) && colons < 2) {
          b.advanceLexer();
          colons++;
          if (!at(COLON) && !at(RBRACK)) {
            if (!parseExpression()) b.error("Expression expected");
          }
        }
      }
    }
    myNoCompositeLit = saved;
    expect(RBRACK, "']'");
  }

  /**
   * At a type-only token inside brackets: true when it starts a composite literal such as
   * {@code []int{1}} (an expression), false for a bare type.
   */
  private boolean isCompositeLiteralOfTypeAhead() {
    // A probe that is always rolled back: "[]int{1}" sees '{' after the type and gives true; a
    // bare "[]int" gives false.
    PsiBuilder.Marker start = b.mark();
    parseType();
    boolean result = at(LBRACE);
    start.rollbackTo();
    return result;
  }

  /**
   * At a name in an expression: is this the type of a composite literal, as in {@code T{...}},
   * {@code pkg.T{...}} or {@code T[int]{...}}?
   */
  private boolean isCompositeLitAhead() {
    // "T{" gives true at once. For "pkg.T{" and "T[int]{" the qualifier and bracket group are
    // skipped on a probe before the check for '{'. A '.' without a name after it gives false.
    IElementType next = ahead(1);
    if (next == LBRACE) return true;
    if (next != DOT && next != LBRACK) return false;
    PsiBuilder.Marker start = b.mark();
    b.advanceLexer();
    if (at(DOT)) {
      b.advanceLexer();
      if (!consume(IDENTIFIER)) {
        start.rollbackTo();
        return false;
      }
    }
    if (at(LBRACK)) skipBalanced();
    boolean result = at(LBRACE);
    start.rollbackTo();
    return result;
  }

  private void parseLiteralValue() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer(); // {
    boolean saved = myNoCompositeLit;
    myNoCompositeLit = false;
    while (!b.eof() && !at(RBRACE)) {
      // A newline after an element with no ',' leaves a semicolon, which is flagged and skipped.
      if (at(SEMIS)) {
        PsiBuilder.Marker error = b.mark();
        b.advanceLexer();
        error.error("',' expected before new line");
        continue;
      }
      PsiBuilder.Marker element = b.mark();
      if (!parseElementPart(true)) {
        element.drop();
        PsiBuilder.Marker error = b.mark();
        while (!b.eof() && !at(COMMA) && !at(RBRACE) && !at(SEMIS)) {
          if (!skipBalanced()) b.advanceLexer();
        }
        error.error("Expression expected");
        if (!consume(COMMA)) {
          // After a skipped element a semicolon or '}' keeps the loop going, so the semicolon gets
          // its own error or the literal closes.
          if (at(SEMIS) || at(RBRACE)) continue;
          break;
        }
        continue;
      }
      element.done(ELEMENT);
      if (!consume(COMMA)) {
        if (!at(RBRACE) && !at(SEMIS)) {
          b.error("',' or '}' expected");
          // The literal stops at the first element followed by neither ',', '}' nor a line end;
          // the '}' check below then reports what is missing.
          break;
        }
      }
    }
    myNoCompositeLit = saved;
    expect(RBRACE, "'}'");
    m.done(LITERAL_VALUE);
  }

  /**
   * One element of a literal value: an optional key with ':' and then the value.
   */
  private boolean parseElementPart(boolean keyAllowed) {
    PsiBuilder.Marker part = b.mark();
    // A name followed by ':' is a field key: FIELD_NAME inside KEY, then the value.
    if (keyAllowed && at(IDENTIFIER) && ahead(1) == COLON) {
      PsiBuilder.Marker field = b.mark();
      b.advanceLexer();
      field.done(FIELD_NAME);
      part.done(KEY);
      b.advanceLexer();
      return parseValue();
    }
    // An element may be a nested "{...}" with no type, as in "[][]int{{1}}".
    if (at(LBRACE)) {
      parseLiteralValue();
    }
    else if (!parseExpression()) {
      part.drop();
      return false;
    }
    // Any other expression or nested literal followed by ':' is a key, as in a map literal.
    if (keyAllowed && at(COLON)) {
      part.done(KEY);
      b.advanceLexer();
      return parseValue();
    }
    part.done(VALUE);
    return true;
  }

  /**
   * Always true, so an element with a missing value is still completed by its caller; the error is
   * reported here.
   */
  private boolean parseValue() {
    PsiBuilder.Marker value = b.mark();
    if (at(LBRACE)) {
      parseLiteralValue();
    }
    else if (!parseExpression()) {
      value.drop();
      b.error("Value expected");
      return true;
    }
    value.done(VALUE);
    return true;
  }

  /**
   * Callers check that the current token is a string before calling.
   */
  private void parseStringLiteral() {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    m.done(STRING_LITERAL);
  }
}
