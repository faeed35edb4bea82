/*
 * Recursive-descent parser for plus-build expressions, in which spaces bind weakest, then commas,
 * then '!'. parse opens the root marker and calls parseOr, which loops parseAnd over SPACE tokens.
 * parseAnd loops parseNot over COMMA tokens, and parseNot wraps an optional '!' around parseTag.
 * Errors are recorded on the builder and the bad tokens are skipped up to the next separator, so
 * parsing continues and the tree is still built. For "linux,386 darwin" the result is OR(AND(TAG,
 * TAG), AND(TAG)).
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.selradex.i18n.GoBundle;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildParser implements PsiParser {
  @NotNull
  @Override
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder b) {
    PsiBuilder.Marker rootElement = b.mark();
    // Empty input yields a root with no children.
    if (b.getTokenType() != null) parseOr(b);
    rootElement.done(root);
    return b.getTreeBuilt();
  }

  private static void parseOr(@NotNull PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    parseAnd(b);
    while (b.getTokenType() == GoPlusBuildToken.SPACE) {
      b.advanceLexer();
      // A trailing space ends the loop without creating an empty AND node.
      if (!b.eof()) parseAnd(b);
    }
    m.done(GoPlusBuildElementType.OR);
  }

  private static void parseAnd(@NotNull PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    parseNot(b);
    while (b.getTokenType() == GoPlusBuildToken.COMMA) {
      b.advanceLexer();
      parseNot(b);
    }
    IElementType token = b.getTokenType();
    // Anything other than a space or the end of input after the comma list is reported once and
    // skipped up to the next space, so the following alternative can still be parsed.
    if (token != null && token != GoPlusBuildToken.SPACE) {
      GoPlusBuildParser.unexpectedToken(b, ", or space");
      while ((token = b.getTokenType()) != null && token != GoPlusBuildToken.SPACE) b.advanceLexer();
    }
    m.done(GoPlusBuildElementType.AND);
  }

  private static void parseNot(@NotNull PsiBuilder b) {
    IElementType token = b.getTokenType();
    if (token == GoPlusBuildToken.NOT) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      parseTag(b);
      m.done(GoPlusBuildElementType.NOT);
    }
    else {
      parseTag(b);
    }
  }

  private static void parseTag(@NotNull PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    IElementType token = b.getTokenType();
    if (token == GoPlusBuildToken.TAG) {
      b.advanceLexer();
    }
    else {
      // A second '!', as in "!!linux", gets the double-negation error. In either case tokens are
      // then skipped up to the next space or comma, and they end up inside the TAG node.
      if (token == GoPlusBuildToken.NOT) b.error(GoBundle.message("go.error.invalid.double.negation"));
      else GoPlusBuildParser.unexpectedToken(b, "tag");
      while ((token = b.getTokenType()) != null && token != GoPlusBuildToken.SPACE && token != GoPlusBuildToken.COMMA) b.advanceLexer();
    }
    m.done(GoPlusBuildElementType.TAG);
  }

  public static void unexpectedToken(@NotNull PsiBuilder b, @NotNull String expected) {
    String actual = b.getTokenText();
    if (b.getTokenType() == TokenType.BAD_CHARACTER) {
      b.error(GoBundle.message("go.error.invalid.non.alphanumeric.character", actual));
    }
    else {
      String message = actual != null ? GoBundle.message("go.error.parser.expected.got", expected, actual)
                                      : GoBundle.message("go.error.parser.expected", expected);
      b.error(message);
    }
  }
}
