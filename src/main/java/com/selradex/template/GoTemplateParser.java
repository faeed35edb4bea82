/*
 * Builds the PSI tree from template tokens by recursive descent. parse marks the file, and
 * parseStatementList walks the text and actions. parseStatement looks at the token after "{{" and
 * parses a block, template, break/continue or plain pipeline form. A body recurses into
 * parseStatementList; when nested, that stops at "{{end}}" or "{{else}}" so the caller can parse
 * the else branches and the end. myRangeDepth is the only state shared between calls: it counts
 * enclosing range bodies for the break/continue check. Errors are recorded on the builder and
 * parsing continues, with expectRight and skipAction resuming after "}}".
 */
package com.selradex.template;

import com.selradex.i18n.GoBundle;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Parser of Go templates, following text/template: text and actions make a statement list; if,
 * range and with take a pipeline (or a variable declaration), a body, else branches and {{end}};
 * define and block take a template name and a body; a pipeline is a chain of commands joined by
 * '|', each a run of operands. The operands of all commands of a pipeline are children of the
 * pipeline node.
 */
public class GoTemplateParser implements PsiParser {
  /**
   * A non-zero value means a range body is being parsed, so {{break}} and {{continue}} are
   * allowed.
   */
  private int myRangeDepth;

  @NotNull
  @Override
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    // The count is reset on each parse, so a value left by an earlier call cannot affect this
    // file.
    myRangeDepth = 0;
    PsiBuilder.Marker file = builder.mark();
    // At top level a stray {{end}} or {{else}} is reported instead of ending the list.
    parseStatementList(builder, true);
    file.done(root);
    return builder.getTreeBuilt();
  }

  private void parseStatementList(@NotNull PsiBuilder builder, boolean topLevel) {
    PsiBuilder.Marker list = builder.mark();
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == GoTemplateTypes.LDOUBLE_BRACE) {
        IElementType keyword = builder.lookAhead(1);
        if (keyword == GoTemplateTypes.END || keyword == GoTemplateTypes.ELSE) {
          // A nested list stops here and leaves the "{{" in place for the caller's
          // parseElseBranches or parseEnd.
          if (!topLevel) break;
          // The whole stray action is wrapped in one error node. The loop then continues, which
          // re-checks eof.
          PsiBuilder.Marker error = builder.mark();
          skipAction(builder);
          error.error(GoBundle.message("go.template.error.unexpected.action", "{{" + keyword + "}}"));
          continue;
        }
        parseStatement(builder);
      }
      else {
        // text, or the rest of an action that could not be read
        builder.advanceLexer();
      }
    }
    // The list node is always completed, even when empty, so every body has a STATEMENT_LIST node.
    list.done(GoTemplateTypes.STATEMENT_LIST);
  }

  private void parseStatement(@NotNull PsiBuilder builder) {
    PsiBuilder.Marker statement = builder.mark();
    // This consumes "{{"; the token now under the builder decides the statement kind.
    builder.advanceLexer();
    IElementType type = builder.getTokenType();
    if (type == GoTemplateTypes.RDOUBLE_BRACE || type == null) {
      // "{{/* comment */}}"; without the comment the action misses its pipeline
      if (builder.rawLookup(-1) != GoTemplateParserDefinition.COMMENT &&
          builder.rawLookup(-2) != GoTemplateParserDefinition.COMMENT) {
        builder.error(GoBundle.message("go.error.parser.expected", "pipeline"));
      }
      expectRight(builder);
      statement.done(GoTemplateTypes.EMPTY_STATEMENT);
    }
    else if (type == GoTemplateTypes.IF || type == GoTemplateTypes.WITH) {
      // The steps must come in this order: skip the keyword, read the condition, close the action,
      // parse the body, then else branches, then {{end}}.
      builder.advanceLexer();
      parsePipelineOrDeclaration(builder, false);
      expectRight(builder);
      parseStatementList(builder, false);
      parseElseBranches(builder, type);
      parseEnd(builder);
      statement.done(type == GoTemplateTypes.IF ? GoTemplateTypes.IF_STATEMENT : GoTemplateTypes.WITH_STATEMENT);
    }
    else if (type == GoTemplateTypes.RANGE) {
      builder.advanceLexer();
      parsePipelineOrDeclaration(builder, true);
      expectRight(builder);
      // Only the main body is counted. parseElseBranches runs after the decrement, so {{break}} in
      // a range's {{else}} branch is reported.
      myRangeDepth++;
      parseStatementList(builder, false);
      myRangeDepth--;
      // A null chain keyword means a range accepts only a plain {{else}}, never a chained branch.
      parseElseBranches(builder, null);
      parseEnd(builder);
      statement.done(GoTemplateTypes.RANGE_STATEMENT);
    }
    else if (type == GoTemplateTypes.DEFINE || type == GoTemplateTypes.BLOCK) {
      builder.advanceLexer();
      parseTemplateName(builder);
      // A block requires a pipeline, which parsePipeline reports if it is missing; define takes
      // only the name.
      if (type == GoTemplateTypes.BLOCK) parsePipeline(builder);
      expectRight(builder);
      // a template body is a template of its own: {{break}} does not reach an outer range
      int rangeDepth = myRangeDepth;
      myRangeDepth = 0;
      parseStatementList(builder, false);
      myRangeDepth = rangeDepth;
      parseEnd(builder);
      statement.done(type == GoTemplateTypes.BLOCK ? GoTemplateTypes.BLOCK_STATEMENT : GoTemplateTypes.DEFINE_STATEMENT);
    }
    else if (type == GoTemplateTypes.TEMPLATE) {
      builder.advanceLexer();
      parseTemplateName(builder);
      // For template the pipeline is optional and is parsed only when the action does not close
      // right after the name.
      if (builder.getTokenType() != GoTemplateTypes.RDOUBLE_BRACE) parsePipeline(builder);
      expectRight(builder);
      statement.done(GoTemplateTypes.TEMPLATE_STATEMENT);
    }
    else if (type == GoTemplateTypes.BREAK || type == GoTemplateTypes.CONTINUE) {
      // The error is recorded before the keyword is consumed, so it is placed at the keyword.
      if (myRangeDepth == 0) builder.error(GoBundle.message("go.template.error.outside.range", "{{" + type + "}}"));
      builder.advanceLexer();
      expectRight(builder);
      statement.done(type == GoTemplateTypes.BREAK ? GoTemplateTypes.BREAK_STATEMENT : GoTemplateTypes.CONTINUE_STATEMENT);
    }
    else {
      // Any other action, including a variable declaration or assignment, becomes a pipeline
      // statement.
      parsePipelineOrDeclaration(builder, false);
      expectRight(builder);
      statement.done(GoTemplateTypes.PIPELINE_STATEMENT);
    }
  }

  /**
   * {{else}} and, for if and with, {{else if ...}} / {{else with ...}} branches.
   */
  private void parseElseBranches(@NotNull PsiBuilder builder, IElementType chainKeyword) {
    // Each pass parses one branch. In "{{if a}}x{{else if b}}y{{else}}z{{end}}" two ELSE_STATEMENT
    // nodes are built, and the plain else ends the loop.
    while (builder.getTokenType() == GoTemplateTypes.LDOUBLE_BRACE && builder.lookAhead(1) == GoTemplateTypes.ELSE) {
      PsiBuilder.Marker branch = builder.mark();
      // These two calls consume "{{" and "else".
      builder.advanceLexer();
      builder.advanceLexer();
      // A branch chains only with the statement's own keyword. "{{else with x}}" inside an if is
      // not chained: expectRight reports the "with" and skips the rest of the action.
      boolean chained = chainKeyword != null && builder.getTokenType() == chainKeyword;
      if (chained) {
        builder.advanceLexer();
        parsePipelineOrDeclaration(builder, false);
      }
      expectRight(builder);
      parseStatementList(builder, false);
      branch.done(GoTemplateTypes.ELSE_STATEMENT);
      if (!chained) break;
    }
  }

  private static void parseEnd(@NotNull PsiBuilder builder) {
    if (builder.getTokenType() == GoTemplateTypes.LDOUBLE_BRACE && builder.lookAhead(1) == GoTemplateTypes.END) {
      builder.advanceLexer();
      builder.advanceLexer();
      expectRight(builder);
    }
    else {
      // Nothing is consumed here, so a statement cut off at eof still completes and the outer list
      // carries on.
      builder.error(GoBundle.message("go.error.parser.expected", "{{end}}"));
    }
  }

  private static void parseTemplateName(@NotNull PsiBuilder builder) {
    // Any token in the STRINGS set is accepted as the name.
    if (GoTemplateTypes.STRINGS.contains(builder.getTokenType())) builder.advanceLexer();
    else unexpected(builder, "template name");
  }

  /**
   * "$x := pipeline", "$x = pipeline", in a range also "$i, $e := pipeline", or a pipeline.
   */
  private static void parsePipelineOrDeclaration(@NotNull PsiBuilder builder, boolean range) {
    // Traces: in a range, "$i, $e := .L" matches on the COMMA. Outside a range, "$x = .A" fails
    // this test and becomes an assignment below. In a range, "$x = .A" counts as a declaration,
    // since the check on 835 accepts "=" as well as ":=".
    if (builder.getTokenType() == GoTemplateTypes.VARIABLE) {
      IElementType next = builder.lookAhead(1);
      if (next == GoTemplateTypes.DECLARE || range && (next == GoTemplateTypes.COMMA || next == GoTemplateTypes.ASSIGN)) {
        PsiBuilder.Marker declaration = builder.mark();
        parseVarDefinition(builder);
        if (range && builder.getTokenType() == GoTemplateTypes.COMMA) {
          builder.advanceLexer();
          if (builder.getTokenType() == GoTemplateTypes.VARIABLE) parseVarDefinition(builder);
          else unexpected(builder, "variable");
        }
        if (builder.getTokenType() == GoTemplateTypes.DECLARE || builder.getTokenType() == GoTemplateTypes.ASSIGN) builder.advanceLexer();
        else unexpected(builder, ":=");
        parsePipeline(builder);
        declaration.done(range ? GoTemplateTypes.RANGE_VAR_DECLARATION : GoTemplateTypes.VAR_DECLARATION);
        return;
      }
      if (next == GoTemplateTypes.ASSIGN) {
        PsiBuilder.Marker assignment = builder.mark();
        // The variable is a VARIABLE_EXPR, a use of an existing variable, not a VAR_DEFINITION.
        PsiBuilder.Marker variable = builder.mark();
        builder.advanceLexer();
        variable.done(GoTemplateTypes.VARIABLE_EXPR);
        // This consumes the "=" that lookAhead already confirmed.
        builder.advanceLexer();
        parsePipeline(builder);
        assignment.done(GoTemplateTypes.VAR_ASSIGNMENT);
        return;
      }
    }
    parsePipeline(builder);
  }

  private static void parseVarDefinition(@NotNull PsiBuilder builder) {
    PsiBuilder.Marker definition = builder.mark();
    // The definition node wraps exactly one VARIABLE token.
    builder.advanceLexer();
    definition.done(GoTemplateTypes.VAR_DEFINITION);
  }

  private static void parsePipeline(@NotNull PsiBuilder builder) {
    PsiBuilder.Marker pipeline = builder.mark();
    // With no operand the marker is dropped and nothing is consumed. For "{{if}}" an error is
    // reported and expectRight then finds "}}".
    if (!parseCommand(builder)) {
      pipeline.drop();
      unexpected(builder, "pipeline");
      return;
    }
    while (builder.getTokenType() == GoTemplateTypes.PIPE) {
      builder.advanceLexer();
      // In "a | | b" the second '|' gives an error but the loop goes on, so "b" still joins the
      // pipeline.
      if (!parseCommand(builder)) unexpected(builder, "command");
    }
    pipeline.done(GoTemplateTypes.PIPELINE);
  }

  /**
   * Operands up to '|', ')' or the end of the action; false when there is none.
   */
  private static boolean parseCommand(@NotNull PsiBuilder builder) {
    boolean any = false;
    // The loop ends on any token that cannot start an operand, such as '|', ')', "}}" or ":=".
    while (startsOperand(builder.getTokenType())) {
      parseOperand(builder);
      any = true;
    }
    return any;
  }

  private static boolean startsOperand(IElementType type) {
    return GoTemplateTypes.LITERALS.contains(type) || type == GoTemplateTypes.VARIABLE || type == GoTemplateTypes.LPAREN;
  }

  private static void parseOperand(@NotNull PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    PsiBuilder.Marker term = builder.mark();
    // rawLookup(1) does not skip blanks, so the dot and name must be adjacent. ". Name" does not
    // take this branch.
    if (type == GoTemplateTypes.DOT && builder.rawLookup(1) == GoTemplateTypes.IDENTIFIER) {
      // ".Field"
      builder.advanceLexer();
      builder.advanceLexer();
      term.done(GoTemplateTypes.FIELD_CHAIN_EXPR);
    }
    else if (type == GoTemplateTypes.VARIABLE) {
      builder.advanceLexer();
      term.done(GoTemplateTypes.VARIABLE_EXPR);
    }
    else if (type == GoTemplateTypes.LPAREN) {
      builder.advanceLexer();
      // Parentheses may hold a declaration as well as a pipeline.
      parsePipelineOrDeclaration(builder, false);
      // A missing ')' is reported, but the PARENTHESES_EXPR node is still completed.
      if (builder.getTokenType() == GoTemplateTypes.RPAREN) builder.advanceLexer();
      else unexpected(builder, ")");
      term.done(GoTemplateTypes.PARENTHESES_EXPR);
    }
    else {
      // The token gets a LITERAL node of its own, nested inside the LITERAL_EXPR.
      PsiBuilder.Marker literal = builder.mark();
      builder.advanceLexer();
      literal.done(GoTemplateTypes.LITERAL);
      term.done(GoTemplateTypes.LITERAL_EXPR);
    }
    // ".A.B", "$x.A", "(...).A": a field right after the term, with no blank between
    while (builder.getTokenType() == GoTemplateTypes.DOT &&
           builder.rawLookup(1) == GoTemplateTypes.IDENTIFIER &&
           builder.rawLookup(-1) != TokenType.WHITE_SPACE) {
      // precede wraps the term built so far. ".A.B" becomes FIELD_CHAIN_EXPR(FIELD_CHAIN_EXPR(.A)
      // . B). "$x .A" has a blank before the dot, so ".A" stays a separate operand.
      term = term.precede();
      builder.advanceLexer();
      builder.advanceLexer();
      term.done(GoTemplateTypes.FIELD_CHAIN_EXPR);
    }
  }

  /**
   * The closing "}}"; anything left in the action before it is reported and skipped.
   */
  private static void expectRight(@NotNull PsiBuilder builder) {
    if (builder.getTokenType() == GoTemplateTypes.RDOUBLE_BRACE) {
      builder.advanceLexer();
      return;
    }
    // At eof, at text or at a new "{{" the action is unclosed. The error consumes nothing, so what
    // follows parses normally.
    if (builder.eof() || builder.getTokenType() == GoTemplateTypes.TEXT || builder.getTokenType() == GoTemplateTypes.LDOUBLE_BRACE) {
      builder.error(GoBundle.message("go.error.parser.expected", "}}"));
      return;
    }
    // For "{{.A )}}" one error node covers ") }}". Its message names only the first stray token,
    // ")".
    PsiBuilder.Marker error = builder.mark();
    String unexpected = builder.getTokenText();
    skipAction(builder);
    error.error(GoBundle.message("go.error.parser.expected.got", "}}", unexpected));
  }

  /**
   * Up to and including the next "}}", or up to the text after an unclosed action.
   */
  private static void skipAction(@NotNull PsiBuilder builder) {
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      // TEXT is left unconsumed so the statement list can read it. A "}}" is consumed before
      // returning.
      if (type == GoTemplateTypes.TEXT) return;
      builder.advanceLexer();
      if (type == GoTemplateTypes.RDOUBLE_BRACE) return;
    }
  }

  private static void unexpected(@NotNull PsiBuilder builder, @NotNull String expected) {
    IElementType type = builder.getTokenType();
    // At "}}" or eof the message has no "got" part, only what was expected.
    String actual = type == null || type == GoTemplateTypes.RDOUBLE_BRACE ? null : builder.getTokenText();
    builder.error(actual != null ? GoBundle.message("go.error.parser.expected.got", expected, actual)
                                 : GoBundle.message("go.error.parser.expected", expected));
  }
}
