// Stand-in for the host: one annotation made by an annotator (range, severity, message, fixes).
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Annotation {
  private final int myStartOffset;
  private final int myEndOffset;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private final String myTooltip;
  private final ProblemHighlightType myHighlightType;
  private final TextAttributesKey myTextAttributes;
  private final boolean myAfterEndOfLine;
  private final boolean myFileLevel;
  private final List<IntentionAction> myFixes;

  public Annotation(int startOffset, int endOffset, @NotNull HighlightSeverity severity, @Nullable String message, @Nullable String tooltip,
                    @Nullable ProblemHighlightType highlightType, @Nullable TextAttributesKey textAttributes, boolean afterEndOfLine,
                    boolean fileLevel, @NotNull List<IntentionAction> fixes) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    mySeverity = severity;
    myMessage = message;
    myTooltip = tooltip;
    myHighlightType = highlightType;
    myTextAttributes = textAttributes;
    myAfterEndOfLine = afterEndOfLine;
    myFileLevel = fileLevel;
    myFixes = fixes;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public @NotNull HighlightSeverity getSeverity() {
    return mySeverity;
  }

  /** Null for an annotation that only colours the text. */
  public @Nullable String getMessage() {
    return myMessage;
  }

  /**
   * The platform's getQuickFixes returns QuickFixInfo entries, or null when no fix was registered;
   * this stub returns the fix list given to the constructor.
   */
  public @NotNull List<IntentionAction> getQuickFixes() {
    return myFixes;
  }

  @Override
  public String toString() {
    return "Annotation(" + myStartOffset + "," + myEndOffset + ") " + mySeverity + (myMessage == null ? "" : ": " + myMessage);
  }
}
