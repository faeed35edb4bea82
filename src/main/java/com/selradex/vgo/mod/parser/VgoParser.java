/*
 * Builds the PSI tree of a go.mod file from its tokens in one pass. The top-level loop looks at
 * the first token of each line and hands it to that directive's parser. require, exclude, replace
 * and retract share parseDirective, which takes a single line or a parenthesised block and calls
 * the directive's ItemParser once per item line. Recovery works line by line through endLine and
 * skipLine; both stop before a ')' so that a block's closer is left for parseDirective. Problems
 * become error elements, not exceptions, and the whole token stream ends up under one marker
 * closed with the root type.
 */
package com.selradex.vgo.mod.parser;

import com.selradex.i18n.GoBundle;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Parser of go.mod files. Each directive takes one line, or a parenthesised block with one item a
 * line:
 * <pre>
 *   module path
 *   go version
 *   require path version            | require ( (path version)* )
 *   exclude path version            | exclude ( (path version)* )
 *   replace path [version] => path [version]  | replace ( ... )
 *   retract version | [low, high]   | retract ( ... )
 * </pre>
 * Lines of the directives this tree has no node for (toolchain, godebug, tool, ignore) are kept as
 * plain tokens; anything else that starts a line is an error up to the line's end.
 */
public class VgoParser implements PsiParser {
  /**
   * These tell parseModuleSpec whether a missing version is an error: require and exclude items
   * pass VERSION_REQUIRED, and both sides of a replace pass VERSION_OPTIONAL.
   */
  private static final int VERSION_REQUIRED = 0;
  private static final int VERSION_OPTIONAL = 1;

  @NotNull
  @Override
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    // Every branch below consumes at least one token, so the loop always reaches the end of input;
    // blank lines are just stepped over.
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == VgoTypes.LINE_BREAK) {
        builder.advanceLexer();
        continue;
      }
      if (type == VgoTypes.MODULE) parseModule(builder);
      else if (type == VgoTypes.GO) parseGoVersion(builder);
      else if (type == VgoTypes.REQUIRE) parseDirective(builder, VgoTypes.REQUIRE_DIRECTIVE, VgoParser::parseRequiredSpec);
      else if (type == VgoTypes.EXCLUDE) parseDirective(builder, VgoTypes.EXCLUDE_DIRECTIVE, VgoParser::parseRequiredSpec);
      else if (type == VgoTypes.REPLACE) parseDirective(builder, VgoTypes.REPLACE_DIRECTIVE, VgoParser::parseReplacement);
      else if (type == VgoTypes.RETRACT) parseDirective(builder, VgoTypes.RETRACT_DIRECTIVE, VgoParser::parseRetractSpec);
      else if (type == VgoTypes.IDENTIFIER && isOtherDirective(builder.getTokenText())) skipOtherDirective(builder);
      else {
        // An unknown line start, such as a stray version, becomes one error element spanning that
        // token and the rest of its line.
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        skipLine(builder);
        error.error(GoBundle.message("go.error.parser.expected", "module, go, require, replace, exclude or retract"));
        // skipLine halts at ')', and no block at the top level can claim it, so it is consumed
        // here, outside the error element.
        if (builder.getTokenType() == VgoTypes.RPAREN) builder.advanceLexer();
      }
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static boolean isOtherDirective(String word) {
    return "toolchain".equals(word) || "godebug".equals(word) || "tool".equals(word) || "ignore".equals(word);
  }

  private static void parseModule(@NotNull PsiBuilder builder) {
    PsiBuilder.Marker directive = builder.mark();
    builder.advanceLexer();
    // Quoted paths also come from the lexer as identifiers, so a quoted module path is accepted as
    // well.
    if (builder.getTokenType() == VgoTypes.IDENTIFIER) builder.advanceLexer();
    else builder.error(GoBundle.message("go.error.parser.expected", "module path"));
    endLine(builder);
    directive.done(VgoTypes.MODULE_DIRECTIVE);
  }

  private static void parseGoVersion(@NotNull PsiBuilder builder) {
    PsiBuilder.Marker directive = builder.mark();
    builder.advanceLexer();
    // The lexer produces GO_VERSION only for the word right after the go keyword, so any other
    // token here is reported.
    if (builder.getTokenType() == VgoTypes.GO_VERSION) builder.advanceLexer();
    else builder.error(GoBundle.message("go.error.parser.expected", "go version"));
    endLine(builder);
    directive.done(VgoTypes.GO_VERSION_DIRECTIVE);
  }

  private interface ItemParser {
    /**
     * Parses one item, or reports an error and returns false when the line holds none.
     */
    boolean parse(@NotNull PsiBuilder builder);
  }

  private static void parseDirective(@NotNull PsiBuilder builder, @NotNull IElementType type, @NotNull ItemParser item) {
    PsiBuilder.Marker directive = builder.mark();
    builder.advanceLexer();
    // In the block form, the '(' must be followed by a line break. endLine reports and skips
    // anything after it, and then each non-blank line up to ')' is one item.
    if (builder.getTokenType() == VgoTypes.LPAREN) {
      builder.advanceLexer();
      endLine(builder);
      while (!builder.eof() && builder.getTokenType() != VgoTypes.RPAREN) {
        if (builder.getTokenType() == VgoTypes.LINE_BREAK) {
          builder.advanceLexer();
          continue;
        }
        // A failed item has reported its error without consuming anything, and skipLine then drops
        // the line so the loop moves on.
        if (item.parse(builder)) endLine(builder);
        else skipLine(builder);
      }
      // If input ends without a ')', the directive runs to the end of the file with a single
      // error.
      if (builder.getTokenType() == VgoTypes.RPAREN) {
        builder.advanceLexer();
        endLine(builder);
      }
      else {
        builder.error(GoBundle.message("go.error.parser.expected", ")"));
      }
    }
    else if (item.parse(builder)) {
      endLine(builder);
    }
    else {
      skipLine(builder);
    }
    directive.done(type);
  }

  private static boolean parseRequiredSpec(@NotNull PsiBuilder builder) {
    return parseModuleSpec(builder, VERSION_REQUIRED);
  }

  private static boolean parseModuleSpec(@NotNull PsiBuilder builder, int version) {
    if (builder.getTokenType() != VgoTypes.IDENTIFIER) {
      unexpected(builder, "module path");
      return false;
    }
    PsiBuilder.Marker spec = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == VgoTypes.IDENTIFIER) builder.advanceLexer();
    else if (version == VERSION_REQUIRED) VgoParserUtil.reportNoModuleVersion(builder, 0);
    spec.done(VgoTypes.MODULE_SPEC);
    // a "// indirect" after the spec belongs to it
    spec.setCustomEdgeTokenBinders(null, VgoParserUtil.COMMENTS_AFTER_MODULE_SPEC);
    return true;
  }

  private static boolean parseReplacement(@NotNull PsiBuilder builder) {
    if (builder.getTokenType() != VgoTypes.IDENTIFIER) {
      unexpected(builder, "module path");
      return false;
    }
    PsiBuilder.Marker replacement = builder.mark();
    // The path was just checked, so this call cannot fail; the spec is nested inside the
    // replacement node.
    parseModuleSpec(builder, VERSION_OPTIONAL);
    if (builder.getTokenType() == VgoTypes.REPLACE_OPERATOR) {
      builder.advanceLexer();
      if (builder.getTokenType() == VgoTypes.IDENTIFIER) parseModuleSpec(builder, VERSION_OPTIONAL);
      else unexpected(builder, "module path or directory");
    }
    else {
      unexpected(builder, "=>");
    }
    // The replacement is closed and reported as parsed even when its => or right side is missing,
    // so the partial item still gets a node.
    replacement.done(VgoTypes.REPLACEMENT);
    return true;
  }

  private static boolean parseRetractSpec(@NotNull PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (type != VgoTypes.IDENTIFIER && type != VgoTypes.LBRACK) {
      unexpected(builder, "version or version range");
      return false;
    }
    PsiBuilder.Marker spec = builder.mark();
    if (type == VgoTypes.IDENTIFIER) {
      builder.advanceLexer();
    }
    else {
      // For "[v1.0.0, v1.1.0]", the range node takes the brackets, both versions and the comma,
      // and sits inside the retract spec.
      PsiBuilder.Marker range = builder.mark();
      builder.advanceLexer();
      // the annotator checks that the range holds exactly two versions
      while (builder.getTokenType() == VgoTypes.IDENTIFIER || builder.getTokenType() == VgoTypes.COMMA) builder.advanceLexer();
      if (builder.getTokenType() == VgoTypes.RBRACK) builder.advanceLexer();
      else unexpected(builder, "]");
      range.done(VgoTypes.VERSION_RANGE);
    }
    spec.done(VgoTypes.RETRACT_SPEC);
    spec.setCustomEdgeTokenBinders(null, VgoParserUtil.COMMENTS_AFTER_MODULE_SPEC);
    return true;
  }

  /**
   * A directive ends with its line; what else is left on the line is reported and skipped.
   */
  private static void endLine(@NotNull PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (type == null || type == VgoTypes.LINE_BREAK) return;
    // A ')' can end the line of a block's last item, as in an item line ending "a v1)", and is
    // left for parseDirective to consume.
    if (type == VgoTypes.RPAREN) return;
    unexpected(builder, "line break");
    skipLine(builder);
  }

  private static void skipLine(@NotNull PsiBuilder builder) {
    // Stops before the line break, which the caller's loop then steps over, or before a ')', which
    // the caller consumes.
    while (!builder.eof() && builder.getTokenType() != VgoTypes.LINE_BREAK) {
      if (builder.getTokenType() == VgoTypes.RPAREN) return;
      builder.advanceLexer();
    }
  }

  /**
   * A directive of newer go.mod files: one line, or a block up to its ')'.
   */
  private static void skipOtherDirective(@NotNull PsiBuilder builder) {
    builder.advanceLexer();
    // For "godebug (", the '(' is consumed in the loop and everything up to and including the
    // first ')' is skipped; a one-line directive is skipped through its line break.
    boolean block = builder.getTokenType() == VgoTypes.LPAREN;
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      builder.advanceLexer();
      if (block ? type == VgoTypes.RPAREN : type == VgoTypes.LINE_BREAK) break;
    }
  }

  private static void unexpected(@NotNull PsiBuilder builder, @NotNull String expected) {
    // At a line break no found token is quoted, which gives the shorter message.
    String actual = builder.getTokenType() == VgoTypes.LINE_BREAK ? null : builder.getTokenText();
    builder.error(actual != null ? GoBundle.message("go.error.parser.expected.got", expected, actual)
                                 : GoBundle.message("go.error.parser.expected", expected));
  }
}
