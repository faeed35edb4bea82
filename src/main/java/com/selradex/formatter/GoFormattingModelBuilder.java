/*
 * Builds the Go formatting model: a fixed set of spacing rules, plus wrap and line-feed settings
 * for bracketed lists, are read from the current code style settings and handed to a tree of
 * GoFormattingBlock objects rooted at the node being formatted. createModel is the entry point. It
 * asks the SDK service for the formatting rules of the element's module, builds a fresh
 * SpacingBuilder and the dependent line-feed list, and bundles them into one GoFormattingContext
 * that the root block receives. Everything is rebuilt on each call, so edited settings take effect
 * on the next format without any cached state.
 */
package com.selradex.formatter;

import com.selradex.GoLanguage;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.formatting.SpacingBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.WrappingUtil;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.GoParserDefinition.Lazy.*;
import static com.selradex.GoTypes.*;

/**
 * Stateless builder; every piece of state it produces lives in the GoFormattingContext made per
 * call, so one instance can serve any number of formatting requests.
 */
public class GoFormattingModelBuilder implements FormattingModelBuilder {

  /**
   * Returns a SpacingBuilder for the Go language whose rules are tried top to bottom, with the
   * first match deciding the spacing between two adjacent blocks.
   */
  @NotNull
  static SpacingBuilder createSpacingBuilder(@NotNull CodeStyleSettings settings) {
    // Rule order matters because SpacingBuilder stops at the first match, so narrow parent-scoped
    // rules sit above the general ones they override. For example, a semicolon inside a BLOCK hits
    // afterInside(SEMICOLON, BLOCK) first and gets spacing(0, 0, 1, true, 2): zero spaces, at
    // least one line feed, keep line breaks, at most two blank lines. Outside such parents it
    // falls through to after(SEMICOLON).spaceIf(true) and gets one space. Likewise,
    // betweenInside(SEMICOLON, SEMICOLON, FOR_CLAUSE) must precede
    // before(SEMICOLON).spaceIf(false), or an empty for-clause part would lose its single space.
    return new SpacingBuilder(settings, GoLanguage.INSTANCE)
      .beforeInside(LITERAL_VALUE, COMPOSITE_LIT).none()
      .betweenInside(LBRACE, LINE_COMMENT, LITERAL_VALUE).spacing(1, 1, 0, true, 1)
      .betweenInside(LBRACE, MULTILINE_COMMENT, LITERAL_VALUE).spacing(1, 1, 0, true, 1)
      .betweenInside(LBRACE, RBRACE, LITERAL_VALUE).spacing(0, 0, 0, false, 0)
      .afterInside(LBRACE, LITERAL_VALUE).spacing(0, 0, 0, true, 1)
      .beforeInside(LBRACE, LITERAL_VALUE).none()
      .betweenInside(LINE_COMMENT, RBRACE, LITERAL_VALUE).spacing(0, 0, 1, true, 1)
      .betweenInside(COMMA, ELEMENT, LITERAL_VALUE).spacing(1, 1, 0, true, 1)
      .beforeInside(RBRACE, LITERAL_VALUE).spacing(0, 0, 0, true, 0)
      .betweenInside(SIMPLE_STATEMENT, BLOCK, IF_STATEMENT).spacing(1, 1, 0, false, 0)
      .betweenInside(SEMICOLON, BLOCK, IF_STATEMENT).spacing(1, 1, 0, false, 0)
      .before(COMMA).spaceIf(false).after(COMMA).spaceIf(true)
      .between(LPAREN, RPAREN).spacing(0, 0, 0, false, 0)
      .between(LPAREN, LINE_COMMENT).spacing(1, 1, 0, true, 1)
      .between(LPAREN, MULTILINE_COMMENT).spacing(1, 1, 0, true, 1)
      .after(LINE_COMMENT).spacing(1, 0, 1, true, 1)
      .before(LINE_COMMENT).spacing(1, 1, 0, true, 1)
      .between(MULTILINE_COMMENT, RPAREN).none()
      .around(MULTILINE_COMMENT).spacing(1, 1, 0, true, 1)
      .before(COLON).spacing(0, 0, 0, false, 0)
      .betweenInside(SEMICOLON, SEMICOLON, FOR_CLAUSE).spaces(1)
      .before(SEMICOLON).spaceIf(false)
      .afterInside(SEMICOLON, BLOCK).spacing(0, 0, 1, true, 2)
      .afterInside(SEMICOLON, COMM_CLAUSE).spacing(0, 0, 1, false, 0)
      .afterInside(SEMICOLON, EXPR_CASE_CLAUSE).spacing(0, 0, 1, false, 0)
      .afterInside(SEMICOLON, TYPE_CASE_CLAUSE).spacing(0, 0, 1, false, 0)
      .afterInside(SEMICOLON, INTERFACE_TYPE).spacing(0, 0, 1, false, 0)
      .afterInside(SEMICOLON, STRUCT_TYPE).spacing(0, 0, 1, false, 0)
      .afterInside(SEMICOLON, IMPORT_DECLARATION).spacing(0, 0, 1, false, 0)
      .afterInside(SEMICOLON, TYPE_DECLARATION).spacing(0, 0, 1, false, 0)
      .afterInside(SEMICOLON, VAR_DECLARATION).spacing(0, 0, 1, false, 0)
      .afterInside(SEMICOLON, CONST_DECLARATION).spacing(0, 0, 1, false, 0)
      .after(SEMICOLON).spaceIf(true)
      .beforeInside(DOT, IMPORT_SPEC).none()
      .afterInside(DOT, IMPORT_SPEC).spaces(1)
      .afterInside(IDENTIFIER, IMPORT_SPEC).spaces(1)
      .afterInside(DOT, REFERENCE_EXPRESSION).spacing(0, 0, 0, true, 0)
      .around(DOT).none()
      .aroundInside(ASSIGN, CONST_SPEC).spacing(1, 1, 0, false, 0)
      .aroundInside(ASSIGN, VAR_SPEC).spacing(1, 1, 0, false, 0)
      .around(ASSIGN).spaces(1)
      .around(VAR_ASSIGN).spaces(1)
      .afterInside(MUL, POINTER_TYPE).none()
      .before(ARGUMENT_LIST).none()
      .before(BUILTIN_ARGUMENT_LIST).none()
      .afterInside(LPAREN, ARGUMENT_LIST).none()
      .beforeInside(RPAREN, ARGUMENT_LIST).none()
      .afterInside(LPAREN, PARENTHESES_EXPR).none()
      .beforeInside(RPAREN, PARENTHESES_EXPR).none()
      .afterInside(LPAREN, BUILTIN_ARGUMENT_LIST).none()
      .beforeInside(RPAREN, BUILTIN_ARGUMENT_LIST).none()
      .before(SIGNATURE).none()
      .afterInside(LPAREN, TYPE_ASSERTION_EXPR).none()
      .beforeInside(RPAREN, TYPE_ASSERTION_EXPR).none()
      .beforeInside(LPAREN, CONVERSION_EXPR).none()
      .afterInside(LPAREN, CONVERSION_EXPR).none()
      .beforeInside(RPAREN, CONVERSION_EXPR).none()
      .afterInside(LPAREN, PARAMETERS).none()
      .beforeInside(RPAREN, PARAMETERS).none()
      .beforeInside(TRIPLE_DOT, PARAMETER_DECLARATION).spaces(1)
      .afterInside(TRIPLE_DOT, PARAMETER_DECLARATION).none()
      .beforeInside(TRIPLE_DOT, ARGUMENT_LIST).none()
      .afterInside(LPAREN, RESULT).none()
      .beforeInside(RPAREN, RESULT).none()
      .between(PARAMETERS, RESULT).spaces(1)
      .betweenInside(LBRACE, RBRACE, SELECT_STATEMENT).spacing(0, 0, 0, false, 0)
      .before(BLOCK).spaces(1)
      .after(FUNC).spacing(1, 1, 0, false, 0)
      .after(PACKAGE).spaces(1)
      .after(IMPORT).spacing(1, 1, 0, false, 0)
      .after(CONST).spacing(1, 1, 0, false, 0)
      .after(VAR).spacing(1, 1, 0, false, 0)
      .after(STRUCT).spaces(1)
      .after(INTERFACE).spaces(1)
      .after(RETURN).spaces(1)
      .after(GO).spaces(1)
      .after(DEFER).spaces(1)
      .after(FALLTHROUGH).spaces(1)
      .after(GOTO).spaces(1)
      .after(CONTINUE).spaces(1)
      .after(BREAK).spaces(1)
      .after(SELECT).spaces(1)
      .after(FOR).spaces(1)
      .after(IF).spaces(1)
      .after(ELSE).spaces(1)
      .before(ELSE_STATEMENT).spaces(1)
      .afterInside(CASE, COMM_CASE).spacing(1, 1, 0, false, 0)
      .after(CASE).spaces(1)
      .after(RANGE).spaces(1)
      .after(SWITCH).spaces(1)
      .after(SWITCH_START).spacing(1, 1, 0, false, 0)
      .around(COND_AND).spaces(1)
      .around(COND_OR).spaces(1)
      .afterInside(ARROW, UNARY_EXPR).none()
      .aroundInside(ARROW, SEND_STATEMENT).spaces(1)
      .between(CHAN, ARROW).none()
      .betweenInside(ARROW, CHAN, CHANNEL_TYPE).none()
      .afterInside(CHAN, CHANNEL_TYPE).spaces(1)
      .afterInside(ARROW, CHANNEL_TYPE).spaces(1)
      .afterInside(MAP, MAP_TYPE).none()
      .aroundInside(LBRACK, MAP_TYPE).none()
      .aroundInside(RBRACK, MAP_TYPE).none()
      .afterInside(BIT_AND, UNARY_EXPR).none()
      .afterInside(BIT_XOR, UNARY_EXPR).none()
      .afterInside(NOT, UNARY_EXPR).none()
      .afterInside(PLUS, UNARY_EXPR).none()
      .afterInside(MINUS, UNARY_EXPR).none()
      .afterInside(MUL, UNARY_EXPR).none()
      .afterInside(COLON, COMM_CLAUSE).lineBreakInCode()
      .betweenInside(FIELD_DECLARATION, LINE_COMMENT, STRUCT_TYPE).spaces(1)
      .betweenInside(FIELD_DECLARATION, MULTILINE_COMMENT, STRUCT_TYPE).spaces(1)
      .aroundInside(LBRACK, ARRAY_OR_SLICE_TYPE).none()
      .aroundInside(RBRACK, ARRAY_OR_SLICE_TYPE).none()
      .around(ASSIGN_OP).spaces(1)
      .aroundInside(OPERATORS, TokenSet.create(
        // The list of elements whose operators need to be spaced.
        MUL_EXPR, ADD_EXPR, OR_EXPR, CONDITIONAL_EXPR
      ))
      .spaces(1)
      .beforeInside(PLUS_PLUS, INC_DEC_STATEMENT).spacing(0, 0, 0, false, 0)
      .beforeInside(MINUS_MINUS, INC_DEC_STATEMENT).spacing(0, 0, 0, false, 0)
      .aroundInside(LBRACK, INDEX_OR_SLICE_EXPR).none()
      .aroundInside(RBRACK, INDEX_OR_SLICE_EXPR).none()
      .betweenInside(LBRACE, RBRACE, BLOCK).spacing(0, 0, 0, true, 1)
      .afterInside(LBRACE, BLOCK).spacing(0, 0, 1, true, 1)
      .beforeInside(RBRACE, BLOCK).spacing(0, 0, 1, true, 1)
      .betweenInside(LPAREN, RPAREN, IMPORT_DECLARATION).spacing(0, 0, 0, false, 0)
      .afterInside(LPAREN, IMPORT_DECLARATION).spacing(0, 0, 1, false, 0)
      .beforeInside(RPAREN, IMPORT_DECLARATION).spacing(0, 0, 1, false, 0)
      .around(IMPORT_DECLARATION).spacing(0, 0, 1, false, 1)
      .around(IMPORT_LIST).spacing(0, 0, 1, false, 1)
      .between(IMPORT_SPEC, IMPORT_SPEC).spacing(0, 0, 1, true, 1)
      .betweenInside(LPAREN, RPAREN, VAR_DECLARATION).spacing(0, 0, 0, false, 0)
      .afterInside(LPAREN, VAR_DECLARATION).spacing(0, 0, 1, false, 0)
      .beforeInside(RPAREN, VAR_DECLARATION).spacing(0, 0, 1, false, 0)
      .beforeInside(TYPE, VAR_SPEC).spaces(1)
      .between(VAR_SPEC, VAR_SPEC).spacing(0, 0, 1, true, 1)
      .betweenInside(LPAREN, RPAREN, CONST_DECLARATION).spacing(0, 0, 0, false, 0)
      .afterInside(LPAREN, CONST_DECLARATION).spacing(0, 0, 1, false, 0)
      .beforeInside(RPAREN, CONST_DECLARATION).spacing(0, 0, 1, false, 0)
      .beforeInside(TYPE, CONST_SPEC).spaces(1)
      .between(CONST_SPEC, CONST_SPEC).spacing(0, 0, 1, true, 1)
      .after(CONST).spacing(1, 1, 0, false, 0)
      .around(TYPE_DECLARATION).spacing(0, 0, 1, false, 0)
      .afterInside(LPAREN, TYPE_DECLARATION).spacing(0, 0, 1, false, 0)
      .afterInside(TYPE_, TYPE_DECLARATION).spacing(1, 1, 0, false, 0)
      .beforeInside(RPAREN, TYPE_DECLARATION).spacing(0, 0, 1, false, 0)
      .between(TYPE_SPEC, TYPE_SPEC).spacing(0, 0, 1, true, 1)
      .between(FIELD_DECLARATION, FIELD_DECLARATION).spacing(0, 0, 1, true, 1)
      .between(METHOD_SPEC, METHOD_SPEC).spacing(0, 0, 1, true, 1)
      .between(VAR_DEFINITION, TYPE).spaces(1)
      .after(PARAM_DEFINITION).spaces(1)
      .around(EXPR_CASE_CLAUSE).spacing(0, 0, 1, true, 1)
      .around(TYPE_CASE_CLAUSE).spacing(0, 0, 1, true, 1)
      .around(COMM_CLAUSE).spacing(0, 0, 1, true, 1)
      .afterInside(COLON, EXPR_CASE_CLAUSE).spacing(0, 0, 1, true, 1)
      .afterInside(COLON, TYPE_CASE_CLAUSE).spacing(0, 0, 1, true, 1)
      .betweenInside(LBRACE, RBRACE, EXPR_SWITCH_STATEMENT).spacing(0, 0, 1, true, 1)
      .betweenInside(LBRACE, RBRACE, TYPE_SWITCH_STATEMENT).spacing(0, 0, 1, true, 1)
      .beforeInside(LBRACE, EXPR_SWITCH_STATEMENT).spaces(1)
      .beforeInside(LBRACE, TYPE_SWITCH_STATEMENT).spaces(1)
      .afterInside(COLON, LABELED_STATEMENT).spacing(0, 0, 1, true, 1)
      .between(LABEL_DEFINITION, COLON).none()
      .betweenInside(COLON, VALUE, ELEMENT).spacing(1, 1, 0, false, 0)
      .after(RECEIVER).spaces(1)
      .afterInside(LPAREN, RECEIVER).spaces(0)
      .beforeInside(RPAREN, RECEIVER).spaces(0)
      .afterInside(IDENTIFIER, RECEIVER).spaces(1)
      .before(TAG).spaces(1)
      .between(IDENTIFIER, TYPE_PARAMETERS).none()
      .between(TYPE_PARAMETERS, PARAMETERS).none()
      .afterInside(LBRACK, TYPE_PARAMETERS).none()
      .beforeInside(RBRACK, TYPE_PARAMETERS).none()
      .after(TYPE_PARAM_DEFINITION).spaces(1)
      .afterInside(LBRACK, TYPE_ARGUMENTS).none()
      .beforeInside(RBRACK, TYPE_ARGUMENTS).none()
      .before(TYPE_ARGUMENTS).none()
      .aroundInside(BIT_OR, CONSTRAINT_ELEM).spaces(1)
      .afterInside(TILDE, CONSTRAINT_TERM).none();
  }

  /**
   * Entry point called by the platform for each formatting request; each call builds a fresh
   * context from the current settings.
   */
  @NotNull
  @Override
  public FormattingModel createModel(@NotNull FormattingContext formattingContext) {
    // Formatting rules come from the SDK that the service returns for the module containing the
    // element, so different modules may format with different rules.
    GoFormattingRules rules = GoSdkService.getInstance(formattingContext.getProject())
      .getSdk(GoUtil.module(formattingContext.getPsiElement()))
      .getFormattingRules();
    CodeStyleSettings codeStyleSettings = formattingContext.getCodeStyleSettings();
    // Computed from the same settings object as the spacing builder so that wrap choices and
    // spacing always agree within one run.
    List<GoDependentLFSpacingSettings> dependentLFSpacingSettings = computeDependentLFSpacing(codeStyleSettings);
    // One shared context carries settings, SDK rules, spacing builder and line-feed settings to
    // every block in the tree, so child blocks read these from it.
    GoFormattingContext context = new GoFormattingContext(
      codeStyleSettings,
      rules,
      createSpacingBuilder(codeStyleSettings),
      dependentLFSpacingSettings
    );
    // Root block for the requested node: it has no parent block and gets no indent, so top-level
    // declarations start in column zero and nested indentation comes from the blocks below it.
    Block block = new GoFormattingBlock(context, null, formattingContext.getNode(), null, Indent.getNoneIndent(), null, null, 1);
    // Wraps the block tree in a model tied to the containing file, which the platform uses to
    // apply the computed whitespace back to the document.
    return FormattingModelProvider.createFormattingModelForPsiFile(formattingContext.getContainingFile(), block, codeStyleSettings);
  }

  /**
   * Callers get no narrowed range whatever the file, offset or element, so no region is singled
   * out as affecting indentation at an offset.
   */
  @Nullable
  @Override
  public TextRange getRangeAffectingIndent(PsiFile file, int offset, ASTNode elementAtOffset) {
    return null;
  }

  /**
   * Builds one entry per bracketed construct whose line breaks depend on wrapping, each holding a
   * node matcher, the opening and closing tokens, the wrap type, and whether a line feed goes
   * after the opener and before the closer. The two GoParameters entries split on the parent: in
   * func f(a int) (int, error) the list (a int) is matched by the last entry, while (int, error),
   * whose parent is a GoResult, is matched by the third. Those two predicates cannot both be true
   * for one node, so the order between them does not change the outcome.
   */
  @NotNull
  private static List<GoDependentLFSpacingSettings> computeDependentLFSpacing(@NotNull CodeStyleSettings codeStyleSettings) {
    // Call-argument wrapping uses the platform's common settings for Go, while composite literals
    // and function signatures use options from the Go-specific custom settings below.
    CommonCodeStyleSettings commonCodeStyleSettings = codeStyleSettings.getCommonSettings(GoLanguage.INSTANCE);
    GoCodeStyleSettings customSettings = codeStyleSettings.getCustomSettings(GoCodeStyleSettings.class);
    // A new mutable list per call, holding four entries in a fixed order; nothing else keeps a
    // reference to it.
    List<GoDependentLFSpacingSettings> result = new ArrayList<>();
    // Call arguments, such as f(a, b): wrap type and parenthesis line feeds reuse the standard
    // CALL_PARAMETERS options, so they follow the usual method-call wrapping settings.
    result.add(new GoDependentLFSpacingSettings(GoArgumentList.class, LPAREN, RPAREN,
                                                WrappingUtil.getWrapType(commonCodeStyleSettings.CALL_PARAMETERS_WRAP),
                                                commonCodeStyleSettings.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE,
                                                commonCodeStyleSettings.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE));
    // Composite literal bodies, such as the braces in T{1, 2}: wrapping and brace line feeds come
    // from the custom WRAP_COMP_LIT options instead of any common setting.
    result.add(new GoDependentLFSpacingSettings(GoLiteralValue.class, LBRACE, RBRACE,
                                                WrappingUtil.getWrapType(customSettings.WRAP_COMP_LIT),
                                                customSettings.WRAP_COMP_LIT_NEWLINE_AFTER_LBRACE,
                                                customSettings.WRAP_COMP_LIT_NEWLINE_BEFORE_RBRACE));
    // Result parameters of a function signature
    result.add(new GoDependentLFSpacingSettings(it -> it instanceof GoParameters && it.getParent() instanceof GoResult,
                                                LPAREN, RPAREN,
                                                WrappingUtil.getWrapType(customSettings.WRAP_FUNC_RESULT),
                                                customSettings.WRAP_FUNC_RESULT_NEWLINE_AFTER_LPAREN,
                                                customSettings.WRAP_FUNC_RESULT_NEWLINE_BEFORE_RPAREN));
    // Ordinary function parameters
    result.add(new GoDependentLFSpacingSettings(it -> it instanceof GoParameters && !(it.getParent() instanceof GoResult),
                                                LPAREN, RPAREN,
                                                WrappingUtil.getWrapType(customSettings.WRAP_FUNC_PARAMS),
                                                customSettings.WRAP_FUNC_PARAMS_NEWLINE_AFTER_LPAREN,
                                                customSettings.WRAP_FUNC_PARAMS_NEWLINE_BEFORE_RPAREN));
    // Returned in insertion order: call arguments, composite literals, result parameters, then
    // ordinary parameters.
    return result;
  }
}
