// Stand-in for the host: spacing rules by the element types of two adjacent blocks (and of their parent).
// Rules are tried in the order they were added; the first one that matches gives the spacing.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpacingBuilder {
  private final CommonCodeStyleSettings mySettings;
  private final List<Rule> myRules = new ArrayList<>();

  public SpacingBuilder(@NotNull CodeStyleSettings settings, @NotNull Language language) {
    mySettings = settings.getCommonSettings(language);
  }

  public @NotNull RuleBuilder before(@NotNull IElementType type) {
    return before(TokenSet.create(type));
  }

  public @NotNull RuleBuilder before(@NotNull TokenSet types) {
    return new RuleBuilder(new Rule(null, null, types));
  }

  public @NotNull RuleBuilder after(@NotNull IElementType type) {
    return after(TokenSet.create(type));
  }

  public @NotNull RuleBuilder after(@NotNull TokenSet types) {
    return new RuleBuilder(new Rule(null, types, null));
  }

  public @NotNull RuleBuilder around(@NotNull IElementType type) {
    return around(TokenSet.create(type));
  }

  public @NotNull RuleBuilder around(@NotNull TokenSet types) {
    return new RuleBuilder(new Rule(null, null, types), new Rule(null, types, null));
  }

  public @NotNull RuleBuilder between(@NotNull IElementType left, @NotNull IElementType right) {
    return between(TokenSet.create(left), TokenSet.create(right));
  }

  public @NotNull RuleBuilder between(@NotNull TokenSet left, @NotNull TokenSet right) {
    return new RuleBuilder(new Rule(null, left, right));
  }

  public @NotNull RuleBuilder beforeInside(@NotNull IElementType type, @NotNull IElementType parent) {
    return beforeInside(TokenSet.create(type), TokenSet.create(parent));
  }

  public @NotNull RuleBuilder beforeInside(@NotNull TokenSet types, @NotNull TokenSet parents) {
    return new RuleBuilder(new Rule(parents, null, types));
  }

  public @NotNull RuleBuilder afterInside(@NotNull IElementType type, @NotNull IElementType parent) {
    return afterInside(TokenSet.create(type), TokenSet.create(parent));
  }

  public @NotNull RuleBuilder afterInside(@NotNull TokenSet types, @NotNull TokenSet parents) {
    return new RuleBuilder(new Rule(parents, types, null));
  }

  public @NotNull RuleBuilder aroundInside(@NotNull IElementType type, @NotNull IElementType parent) {
    return aroundInside(TokenSet.create(type), TokenSet.create(parent));
  }

  public @NotNull RuleBuilder aroundInside(@NotNull TokenSet types, @NotNull TokenSet parents) {
    return new RuleBuilder(new Rule(parents, null, types), new Rule(parents, types, null));
  }

  public @NotNull RuleBuilder betweenInside(@NotNull IElementType left, @NotNull IElementType right, @NotNull IElementType parent) {
    return betweenInside(TokenSet.create(left), TokenSet.create(right), TokenSet.create(parent));
  }

  public @NotNull RuleBuilder betweenInside(@NotNull TokenSet left, @NotNull TokenSet right, @NotNull TokenSet parents) {
    return new RuleBuilder(new Rule(parents, left, right));
  }

  /** The spacing of the first rule that matches the parent and the two children, or null if none does. */
  public @Nullable Spacing getSpacing(@NotNull Block parent, @Nullable Block child1, @NotNull Block child2) {
    // A block that is not an ASTBlock, or a null child1, gets a null type here, and a rule with no
    // set on that side still matches it; IntelliJ's SpacingBuilder instead returns null unless the
    // parent and both children are ASTBlocks.
    IElementType parentType = typeOf(parent);
    IElementType type1 = typeOf(child1);
    IElementType type2 = typeOf(child2);
    for (Rule rule : myRules) {
      if (rule.matches(parentType, type1, type2)) return rule.spacing;
    }
    return null;
  }

  private static @Nullable IElementType typeOf(@Nullable Block block) {
    ASTNode node = ASTBlock.getNode(block);
    return node == null ? null : node.getElementType();
  }

  private static final class Rule {
    final TokenSet parents;
    final TokenSet left;
    final TokenSet right;
    Spacing spacing;

    Rule(@Nullable TokenSet parents, @Nullable TokenSet left, @Nullable TokenSet right) {
      this.parents = parents;
      this.left = left;
      this.right = right;
    }

    boolean matches(@Nullable IElementType parentType, @Nullable IElementType type1, @Nullable IElementType type2) {
      return (parents == null || parents.contains(parentType)) &&
             (left == null || left.contains(type1)) &&
             (right == null || right.contains(type2));
    }
  }

  /** Gives the rules just described their spacing and adds them to the builder. */
  public final class RuleBuilder {
    private final Rule[] myNewRules;

    private RuleBuilder(Rule @NotNull ... rules) {
      myNewRules = rules;
    }

    public @NotNull SpacingBuilder spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
      Spacing spacing = Spacing.createSpacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines);
      for (Rule rule : myNewRules) {
        rule.spacing = spacing;
        myRules.add(rule);
      }
      return SpacingBuilder.this;
    }

    /** Exactly that many spaces; line breaks are kept as the code style says. */
    public @NotNull SpacingBuilder spaces(int count) {
      return spacing(count, count, 0, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
    }

    public @NotNull SpacingBuilder none() {
      return spaces(0);
    }

    public @NotNull SpacingBuilder spaceIf(boolean option) {
      return spaces(option ? 1 : 0);
    }

    /** A line break, keeping blank lines as the code style says. */
    public @NotNull SpacingBuilder lineBreakInCode() {
      return spacing(0, 0, 1, mySettings.KEEP_LINE_BREAKS, mySettings.KEEP_BLANK_LINES_IN_CODE);
    }
  }
}
