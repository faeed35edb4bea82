/*
 * Builds a syntax tree for a build-constraint expression by recursive descent: parse calls
 * parseOr, which calls parseAnd, which calls parseUnary, so && binds tighter than || and ! applies
 * only to a tag or a parenthesized group. Errors are reported but parsing goes on, so the tree is
 * always completed.
 */
package com.selradex.inspections.buildTag;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildParser;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoBuildParser implements PsiParser {
  @Override
  @NotNull
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker rootElement = builder.mark();
    // Empty input yields a bare root.
    if (builder.getTokenType() != null) {
      parseOr(builder);
    }
    // For input like "a b", parsing stops after a because no operator follows; the rest is
    // reported once and skipped so the root still covers every token.
    if (builder.getTokenType() != null) {
      GoPlusBuildParser.unexpectedToken(builder, "&&, ||, !, or (");
      while (builder.getTokenType() != null) {
        builder.advanceLexer();
      }
    }
    rootElement.done(root);
    return builder.getTreeBuilt();
  }

  private static void parseOr(@NotNull PsiBuilder builder) {
    PsiBuilder.Marker marker = builder.mark();
    parseAnd(builder);
    boolean hasOperator = false;
    // For "a || b && c" the loop runs once and the right side comes from parseAnd, giving OR(a,
    // AND(b, c)).
    while (builder.getTokenType() == GoBuildToken.OR) {
      hasOperator = true;
      builder.advanceLexer();
      // A trailing || at end of input is reported, and the OR node still closes.
      if (!builder.eof()) parseAnd(builder);
      else {
        GoPlusBuildParser.unexpectedToken(builder, "!, (, or tag");
      }
    }
    // Dropping the marker keeps a lone operand from being wrapped in an OR node.
    if (hasOperator) marker.done(GoBuildElementType.OR);
    else marker.drop();
  }

  private static void parseAnd(@NotNull PsiBuilder builder) {
    PsiBuilder.Marker marker = builder.mark();
    parseUnary(builder);
    boolean hasOperator = false;
    while (builder.getTokenType() == GoBuildToken.AND) {
      hasOperator = true;
      builder.advanceLexer();
      if (!builder.eof()) parseUnary(builder);
      else {
        GoPlusBuildParser.unexpectedToken(builder, "!, (, or tag");
      }
    }
    if (hasOperator) marker.done(GoBuildElementType.AND);
    else marker.drop();
  }

  private static void parseUnary(@NotNull PsiBuilder builder) {
    IElementType token = builder.getTokenType();
    // Other tokens are reported without being consumed; the callers deal with what follows.
    if (token == GoBuildToken.NOT) parseNot(builder);
    else if (token == GoBuildToken.LPAREN) parseParen(builder);
    else if (token == GoBuildToken.TAG) parseTag(builder);
    else GoPlusBuildParser.unexpectedToken(builder, "!, (, or tag");
  }

  private static void parseNot(@NotNull PsiBuilder builder) {
    assert builder.getTokenType() == GoBuildToken.NOT;
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    IElementType token = builder.getTokenType();
    // A second ! is flagged and left unconsumed, so the NOT node ends up without an operand.
    if (token == GoBuildToken.LPAREN) parseParen(builder);
    else if (token == GoBuildToken.TAG) parseTag(builder);
    else if (token == GoBuildToken.NOT) builder.error(GoBundle.message("go.error.invalid.double.negation"));
    else GoPlusBuildParser.unexpectedToken(builder, "( or tag");
    marker.done(GoBuildElementType.NOT);
  }

  private static void parseParen(@NotNull PsiBuilder builder) {
    assert builder.getTokenType() == GoBuildToken.LPAREN;
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    parseOr(builder);
    // A missing ) is reported, but the PAR node still closes over what was parsed.
    if (builder.getTokenType() == GoBuildToken.RPAREN) {
      builder.advanceLexer();
    }
    else {
      GoPlusBuildParser.unexpectedToken(builder, ")");
    }
    marker.done(GoBuildElementType.PAR);
  }

  private static void parseTag(@NotNull PsiBuilder builder) {
    assert builder.getTokenType() == GoBuildToken.TAG;
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(GoBuildElementType.TAG);
  }
}
