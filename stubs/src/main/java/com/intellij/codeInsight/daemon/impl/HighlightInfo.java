// Stand-in for the host: one highlighted range of a document (a problem or a colouring) with its fixes.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HighlightInfo {
  public final @NotNull HighlightInfoType type;
  public final int startOffset;
  public final int endOffset;
  private final HighlightSeverity mySeverity;
  private final String myDescription;
  private final String myToolTip;
  private final TextAttributesKey myForcedTextAttributesKey;
  /** The fixes and the range each applies to; null if there are none. */
  public List<Pair<IntentionActionDescriptor, TextRange>> quickFixActionRanges;

  private HighlightInfo(@NotNull HighlightInfoType type, int startOffset, int endOffset, @NotNull HighlightSeverity severity,
                        @Nullable String description, @Nullable String toolTip, @Nullable TextAttributesKey forcedTextAttributesKey) {
    this.type = type;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    mySeverity = severity;
    myDescription = description;
    myToolTip = toolTip;
    myForcedTextAttributesKey = forcedTextAttributesKey;
  }

  public static @NotNull Builder newHighlightInfo(@NotNull HighlightInfoType type) {
    return new Builder(type);
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  /** The range as it is now; without a document that follows the changes, the range it was made with. */
  public int getActualStartOffset() {
    return startOffset;
  }

  public int getActualEndOffset() {
    return endOffset;
  }

  public @Nullable String getDescription() {
    return myDescription;
  }

  @Override
  public String toString() {
    return "HighlightInfo(" + startOffset + "," + endOffset + ") " + mySeverity + (myDescription == null ? "" : ": " + myDescription);
  }

  public static final class Builder {
    private final HighlightInfoType myType;
    private int myStartOffset = -1;
    private int myEndOffset = -1;
    private HighlightSeverity mySeverity;
    private String myDescription;
    private String myToolTip;
    private TextAttributesKey myTextAttributesKey;

    private Builder(@NotNull HighlightInfoType type) {
      myType = type;
    }

    public @NotNull Builder range(@NotNull TextRange range) {
      return range(range.getStartOffset(), range.getEndOffset());
    }

    public @NotNull Builder range(@NotNull PsiElement element) {
      return range(element.getTextRange());
    }

    public @NotNull Builder range(int start, int end) {
      myStartOffset = start;
      myEndOffset = end;
      return this;
    }

    public @NotNull Builder severity(@NotNull HighlightSeverity severity) {
      mySeverity = severity;
      return this;
    }

    public @NotNull Builder description(@NotNull String description) {
      myDescription = description;
      return this;
    }

    public @NotNull Builder textAttributes(@NotNull TextAttributesKey key) {
      myTextAttributesKey = key;
      return this;
    }

    /** The highlight, once a range was given. */
    public @NotNull HighlightInfo create() {
      // Never null here; the host's create() returns null when a highlight filter rejects the
      // highlight.
      if (myStartOffset < 0) throw new IllegalStateException("the range of the highlight is not set");
      // The element given to range(PsiElement) is not kept, so the type is asked for its severity
      // with null, where the host passes that element.
      HighlightSeverity severity = mySeverity != null ? mySeverity : myType.getSeverity(null);
      return new HighlightInfo(myType, myStartOffset, myEndOffset, severity, myDescription, myToolTip, myTextAttributesKey);
    }
  }

  /** A fix offered for a highlight. */
  public static class IntentionActionDescriptor {
    private final IntentionAction myAction;

    public IntentionActionDescriptor(@NotNull IntentionAction action) {
      myAction = action;
    }

    public @NotNull IntentionAction getAction() {
      return myAction;
    }
  }
}
