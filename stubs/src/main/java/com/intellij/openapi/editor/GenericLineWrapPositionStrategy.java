// Stand-in for the host: GenericLineWrapPositionStrategy, picks where to wrap a long line, by weighted rules on chars.
package com.intellij.openapi.editor;

import java.util.HashMap;
import java.util.Map;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A wrap may go after white space (weight 1) or before/after a char that a rule names (the rule's
 * weight). The heaviest place within the preferred width wins; among equals, the one nearest the limit.
 */
public class GenericLineWrapPositionStrategy {
  private static final double WHITE_SPACE_WEIGHT = 1;

  private final Map<Character, Rule> myRules = new HashMap<>();

  public void addRule(@NotNull Rule rule) {
    myRules.put(rule.symbol, rule);
  }

  /** The offset to wrap at, or -1 when there is none. */
  public int calculateWrapPosition(@NotNull Document document, @Nullable Project project, int startOffset, int endOffset,
                                   int maxPreferredOffset, boolean allowToBeyondMaxPreferredOffset, boolean isSoftWrap) {
    CharSequence text = document.getImmutableCharSequence();
    int best = -1;
    double bestWeight = 0;
    int limit = Math.min(maxPreferredOffset, endOffset);
    for (int offset = limit; offset > startOffset; offset--) {
      double weight = weightOfWrapAt(text, offset, startOffset, endOffset);
      if (weight > bestWeight) {
        best = offset;
        bestWeight = weight;
      }
    }
    if (best >= 0 || !allowToBeyondMaxPreferredOffset) return best;
    for (int offset = limit + 1; offset < endOffset; offset++) {
      if (weightOfWrapAt(text, offset, startOffset, endOffset) > 0) return offset;
    }
    return -1;
  }

  private double weightOfWrapAt(@NotNull CharSequence text, int offset, int startOffset, int endOffset) {
    double weight = 0;
    char before = text.charAt(offset - 1);
    if (before == ' ' || before == '\t') weight = WHITE_SPACE_WEIGHT;
    Rule afterRule = myRules.get(before);
    if (afterRule != null && afterRule.condition != WrapCondition.BEFORE) weight = Math.max(weight, afterRule.weight);
    if (offset < endOffset && offset < text.length()) {
      Rule beforeRule = myRules.get(text.charAt(offset));
      if (beforeRule != null && beforeRule.condition != WrapCondition.AFTER) weight = Math.max(weight, beforeRule.weight);
    }
    return offset > startOffset ? weight : 0;
  }

  public enum WrapCondition {
    BEFORE, AFTER, BOTH
  }

  public static final class Rule {
    public final char symbol;
    public final WrapCondition condition;
    public final double weight;

    public Rule(char symbol, @NotNull WrapCondition condition) {
      this(symbol, condition, 1);
    }

    public Rule(char symbol, @NotNull WrapCondition condition, double weight) {
      this.symbol = symbol;
      this.condition = condition;
      this.weight = weight;
    }
  }
}
