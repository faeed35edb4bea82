// Stand-in for the host: RegExpParser, builds a regular expression's tree: groups hold what is between their parentheses.
package org.intellij.lang.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;

public class RegExpParser implements PsiParser {
  public static final IElementType GROUP = new IElementType("GROUP", RegExpLanguage.INSTANCE);

  private final EnumSet<RegExpCapability> myCapabilities;

  public RegExpParser(@NotNull EnumSet<RegExpCapability> capabilities) {
    myCapabilities = EnumSet.copyOf(capabilities);
  }

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    // Only parenthesised groups get nodes and the capabilities are ignored; IntelliJ's parser also
    // builds branches, patterns, closures and classes.
    PsiBuilder.Marker rootMarker = builder.mark();
    Deque<PsiBuilder.Marker> groups = new ArrayDeque<>();
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == RegExpLexer.GROUP_BEGIN) {
        groups.push(builder.mark());
        builder.advanceLexer();
      }
      else if (type == RegExpLexer.GROUP_END) {
        if (groups.isEmpty()) builder.error("Unmatched closing ')'");
        builder.advanceLexer();
        if (!groups.isEmpty()) groups.pop().done(GROUP);
      }
      else {
        builder.advanceLexer();
      }
    }
    while (!groups.isEmpty()) {
      PsiBuilder.Marker group = groups.pop();
      builder.error("Unclosed group");
      group.done(GROUP);
    }
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }
}
