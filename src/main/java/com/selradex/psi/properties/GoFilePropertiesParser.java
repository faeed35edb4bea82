/*
 * Scans the start of a Go file with GoLexer and collects header facts. It can take content in
 * pieces: partialParse lexes one piece and, through safePoint, records the start of the last token
 * it handled. getPrefixForNextIteration returns the text from that point, so the caller can
 * prepend it to the next piece, and isFinished tells when more input is no longer needed. +build
 * lines are kept pending and committed only once a blank line follows them; they are dropped when
 * a package clause, import or block comment ends the region first. getFileProperties builds the
 * result, while parseImports is a separate pass that only collects imports.
 */
package com.selradex.psi.properties;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.codeInsight.imports.GoImport;
import com.selradex.lexer.GoLexer;
import com.selradex.project.GoGeneratedSourcesFilter;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFilePropertiesParser {
  private final GoLexer myLexer = new GoLexer();
  /**
   * A LinkedHashSet keeps flag lines in first-seen order and drops duplicates; getFileProperties
   * joins them with "|".
   */
  private final Collection<String> myBuildFlagsList = new LinkedHashSet<>();
  /**
   * Kept as a list so that several //go:build lines can be counted: getOnlyItem yields null unless
   * exactly one was found.
   */
  private final Collection<String> myGoBuildConstraints = new ArrayList<>();
  private String myPackageName = null;
  private boolean myHasCImport = false;
  private boolean myGenerated = false;

  /**
   * Set when a token past the header or a "C" import is reached. It stays false when a piece ends
   * inside the header, so the caller supplies more input.
   */
  private boolean myIsFinished = false;
  /**
   * True until a package clause, import or block comment is met; +build comments count only while
   * it holds.
   */
  private boolean myBuildFlagsRegion = true;
  /**
   * Unlike the +build region, a block comment does not close this one; only a package clause or an
   * import does.
   */
  private boolean myGoBuildDirectiveRegion = true;
  /**
   * +build flag lines seen but not yet confirmed by a following blank line.
   */
  private final Collection<String> myPendingBuildFlags = new LinkedHashSet<>();
  /**
   * Offset in characters that can be safely dropped to allow partial parse continuation. 
   */
  private int offsetSafeToStartWith = -1;

  boolean isFinished() { return myIsFinished; }

  CharSequence getPrefixForNextIteration() {
    // -1 means no token has been seen, so nothing is carried over. Otherwise the text runs from
    // the saved token start to the buffer end; e.g. a 4096-character piece with safe offset 4090
    // gives its last 6 characters.
    return offsetSafeToStartWith == -1 ? "" : myLexer.getBufferSequence().subSequence(offsetSafeToStartWith, myLexer.getBufferEnd());
  }

  @NotNull
  public GoFileProperties getFileProperties() {
    // e.g. flag lines "linux" and "darwin,amd64" give "linux|darwin,amd64".
    String buildFlags = myBuildFlagsList.isEmpty() ? null : StringUtil.join(myBuildFlagsList, "|");
    String goBuildConstraint = ContainerUtil.getOnlyItem(myGoBuildConstraints);
    return new GoFileProperties(myPackageName, buildFlags, goBuildConstraint, myHasCImport, myGenerated);
  }

  // Remembers the current token start as the point the next partial parse may restart from.
  private void safePoint() {
    if (myLexer.getTokenType() != null) {
      offsetSafeToStartWith = myLexer.getTokenStart();
    }
  }

  @NotNull
  public Set<GoImport> parseImports(@NotNull CharSequence content) {
    // Stops at the first token that is not an import, package, whitespace or comment, so only
    // header imports are collected. The package clause is skipped, not stored.
    Set<GoImport> result = new HashSet<>();
    myLexer.start(content, 0, content.length());
    IElementType type;
    while ((type = myLexer.getTokenType()) != null) {
      if (type == GoTypes.IMPORT) {
        result.addAll(parseImportDeclaration());
      }
      else if (type == GoTypes.PACKAGE) {
        parsePackage();
      }
      else if (isWhiteSpace(type) || isComment(type)) {
        myLexer.advance();
      }
      else {
        break;
      }
    }
    return result;
  }

  /**
   * Parses the file header (comments, package clause and import declarations) of {@code content}.
   *
   * @param content Go file content, may be incomplete
   * @return file properties collected from the header
   */
  @NotNull
  public GoFileProperties parse(@NotNull CharSequence content) {
    return partialParse(content).getFileProperties();
  }

  @NotNull
  GoFilePropertiesParser partialParse(@NotNull CharSequence contentPart) {
    // The lexer restarts at offset 0 of the new text, so offsets from earlier pieces are stale;
    // the safePoint call moves the carry-over start to the new buffer's first token.
    myLexer.start(contentPart, 0, contentPart.length());
    safePoint();
    IElementType type;
    while ((type = myLexer.getTokenType()) != null) {
      safePoint();
      if (isWhiteSpace(type)) {
        // Whitespace is where pending +build lines get committed, if it forms a blank line.
        flushPendingBuildFlags();
        myLexer.advance();
      }
      else if (isLineComment(type)) {
        parseComment();
        myLexer.advance();
      }
      else if (type == GoTypes.PACKAGE) {
        // true: a package clause ends both the +build region and the //go:build region.
        closeBuildFlagsRegion(true);
        myPackageName = parsePackage();
      }
      else if (type == GoTypes.IMPORT) {
        closeBuildFlagsRegion(true);
        // An import of "C" finishes parsing
        if (ContainerUtil.find(parseImportDeclaration(), item -> "C".equals(item.getImportPath())) != null) {
          myHasCImport = true;
          myIsFinished = true;
          break;
        }
      }
      else if (type == GoParserDefinition.Lazy.MULTILINE_COMMENT) {
        // A block comment ends the +build region, but passing false keeps //go:build lines after
        // it eligible.
        closeBuildFlagsRegion(false);
        myLexer.advance();
      }
      else {
        // Any other token ends the header. Advancing first shows whether that token was the last
        // of the piece; if it was, it may be a truncated keyword, so myIsFinished stays false and
        // the next piece re-lexes it.
        myLexer.advance();
        myIsFinished = myLexer.getTokenType() != null;
        break;
      }
    }
    return this;
  }

  private void parseComment() {
    String commentText = myLexer.getTokenText();
    // The branches are exclusive: a comment taken as +build is not also tested as a generated
    // marker or a //go:build line.
    String buildFlags = shouldAddPendingBuildFlags() ? prepareBuildFlags(commentText) : null;
    if (buildFlags != null) {
      myPendingBuildFlags.add(buildFlags);
    }
    else if (!myGenerated && isGeneratedComment(commentText)) {
      myGenerated = true;
    }
    else if (myGoBuildDirectiveRegion && GoPsiUtil.isGoBuildDirective(StringUtil.trimStart(commentText, "//"))) {
      // e.g. //go:build linux && amd64 stores "linux && amd64".
      myGoBuildConstraints.add(commentText.substring("//go:build".length()).trim());
    }
  }

  private boolean shouldAddPendingBuildFlags() {
    // A comment that reaches the buffer end may have been cut by a chunk boundary. It is not taken
    // here; it is seen whole when re-lexed with the next piece.
    return myBuildFlagsRegion && myLexer.getTokenEnd() < myLexer.getBufferEnd();
  }

  private void closeBuildFlagsRegion(boolean closeGoBuildDirectiveRegion) {
    myBuildFlagsRegion = false;
    // Pending lines not yet confirmed are discarded, e.g. a // +build foo line directly above
    // package is not recorded.
    myPendingBuildFlags.clear();
    if (closeGoBuildDirectiveRegion) myGoBuildDirectiveRegion = false;
  }

  private void flushPendingBuildFlags() {
    if (myBuildFlagsRegion) {
      // more than one line break
      if (StringUtil.countChars(myLexer.getTokenText(), '\n') > 1) {
        myBuildFlagsList.addAll(myPendingBuildFlags);
        myPendingBuildFlags.clear();
      }
    }
  }

  @Nullable
  private String parsePackage() {
    // Returns null without moving the lexer when it is not positioned at package.
    if (myLexer.getTokenType() != GoTypes.PACKAGE) return null;
    myLexer.advance();
    skipCommentsWhitespaces();
    String packageName = null;
    if (myLexer.getTokenType() == GoTypes.IDENTIFIER) {
      packageName = myLexer.getTokenText();
      myLexer.advance();
      // Lets the next piece resume after the package name instead of re-reading the whole clause.
      safePoint();
    }
    skipCommentsWhitespaces();
    skipSemicolonAndWhitespaces();
    return packageName;
  }

  @NotNull
  private Set<GoImport> parseImportDeclaration() {
    if (myLexer.getTokenType() != GoTypes.IMPORT) return Collections.emptySet();
    myLexer.advance();
    skipCommentsWhitespaces();
    Set<GoImport> result = new HashSet<>();
    // Handles both a single import spec and a parenthesised group; specs are read until a token
    // that is neither an alias nor a path.
    if (myLexer.getTokenType() == GoTypes.LPAREN) {
      myLexer.advance();
      skipCommentsWhitespaces();
    }
    String alias = null;
    while (myLexer.getTokenType() == GoTypes.STRING || myLexer.getTokenType() == GoTypes.RAW_STRING
           || myLexer.getTokenType() == GoTypes.IDENTIFIER || myLexer.getTokenType() == GoTypes.DOT) {
      if (myLexer.getTokenType() == GoTypes.IDENTIFIER || myLexer.getTokenType() == GoTypes.DOT) {
        // An identifier or dot before a path is its alias; e.g. import f "fmt" gives an import of
        // fmt with alias f.
        alias = myLexer.getTokenText();
        myLexer.advance();
        skipCommentsWhitespaces();
      }
      if (myLexer.getTokenType() == GoTypes.STRING || myLexer.getTokenType() == GoTypes.RAW_STRING) {

        // Both backquotes and double quotes are stripped, so `C` and "C" both give C.
        String importPath = StringUtil.unquoteString(StringUtil.unquoteString(myLexer.getTokenText(), '`'), '"');
        result.add(new GoImport(importPath, alias));
        
        // Reset so that an alias does not carry over to the next spec.
        alias = null;
        myLexer.advance();
        skipCommentsWhitespaces();
        skipSemicolonAndWhitespaces();
        skipCommentsWhitespaces();
      }
      else {
        // An alias that no path follows ends the loop.
        break;
      }
    }
    if (myLexer.getTokenType() == GoTypes.RPAREN) {
      myLexer.advance();
      // Lets a later piece resume after the closing parenthesis of the group.
      safePoint();
    }
    skipCommentsWhitespaces();
    skipSemicolonAndWhitespaces();
    return result;
  }

  private void skipWhitespaces() {
    while (isWhiteSpace(myLexer.getTokenType())) {
      myLexer.advance();
    }
  }
  
  private void skipCommentsWhitespaces() {
    while (isWhiteSpace(myLexer.getTokenType()) || isComment(myLexer.getTokenType())) {
      myLexer.advance();
    }
  }
  
  private void skipSemicolonAndWhitespaces() {
    // At most one semicolon, explicit or synthetic, is consumed, followed by plain whitespace.
    if (isSemicolon(myLexer.getTokenType())) {
      myLexer.advance();
      skipWhitespaces();
    }
  }

  private static boolean isSemicolon(IElementType type) {
    return type == GoTypes.SEMICOLON || type == GoTypes.SEMICOLON_SYNTHETIC;
  }

  private static boolean isLineComment(IElementType type) {
    return type == GoParserDefinition.Lazy.LINE_COMMENT;
  }

  private static boolean isWhiteSpace(IElementType type) {
    return GoParserDefinition.Lazy.WHITESPACES.contains(type);
  }

  private static boolean isComment(IElementType type) {
    return GoParserDefinition.Lazy.COMMENTS.contains(type);
  }

  private static boolean isGeneratedComment(@NotNull String commentText) {
    return GoGeneratedSourcesFilter.GENERATED_PATTERN.matcher(commentText).matches();
  }

  // Returns the constraints of a `// +build` comment, or null if the comment is not one or has none.
  @Nullable
  private static String prepareBuildFlags(@NotNull String commentText) {
    String trimmedComment = StringUtil.trimStart(commentText, "//").trim();
    if (!GoPsiUtil.isBuildTagComment(trimmedComment)) return null;
    // e.g. // +build linux,386 gives "linux,386"; a bare // +build gives null through nullize.
    return StringUtil.nullize(trimmedComment.substring("+build".length()).trim());
  }
}
