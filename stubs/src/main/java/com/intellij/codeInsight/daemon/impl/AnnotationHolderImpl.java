// Stand-in for the host: collects the annotations that annotators make for the elements of one file.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnnotationHolderImpl implements AnnotationHolder {
  private final AnnotationSession mySession;
  private final boolean myBatchMode;
  private final List<Annotation> myAnnotations = new ArrayList<>();
  private PsiElement myCurrentElement;

  public AnnotationHolderImpl(@NotNull AnnotationSession session, boolean batchMode) {
    mySession = session;
    myBatchMode = batchMode;
  }

  /** Runs the annotator on the element; annotations without a range of their own get the element's. */
  public void runAnnotatorWithContext(@NotNull PsiElement element, @NotNull Annotator annotator) {
    myCurrentElement = element;
    try {
      annotator.annotate(element, this);
    }
    finally {
      myCurrentElement = null;
    }
  }

  public @NotNull List<Annotation> getAnnotations() {
    return Collections.unmodifiableList(myAnnotations);
  }

  @Override
  public @NotNull AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message) {
    return new Builder(severity, message);
  }

  @Override
  public @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity) {
    return new Builder(severity, null);
  }

  @Override
  public @NotNull AnnotationSession getCurrentAnnotationSession() {
    return mySession;
  }

  @Override
  public boolean isBatchMode() {
    return myBatchMode;
  }

  private final class Builder implements AnnotationBuilder {
    private final HighlightSeverity mySeverity;
    private final String myMessage;
    private TextRange myRange;
    private String myTooltip;
    private ProblemHighlightType myHighlightType;
    private TextAttributesKey myTextAttributes;
    private boolean myAfterEndOfLine;
    private boolean myFileLevel;
    private final List<IntentionAction> myFixes = new ArrayList<>();

    private Builder(@NotNull HighlightSeverity severity, @Nullable String message) {
      mySeverity = severity;
      myMessage = message;
    }

    @Override
    public @NotNull AnnotationBuilder range(@NotNull TextRange range) {
      myRange = range;
      return this;
    }

    @Override
    public @NotNull AnnotationBuilder range(@NotNull PsiElement element) {
      return range(element.getTextRange());
    }

    @Override
    public @NotNull AnnotationBuilder tooltip(@NotNull String tooltip) {
      myTooltip = tooltip;
      return this;
    }

    @Override
    public @NotNull AnnotationBuilder highlightType(@NotNull ProblemHighlightType highlightType) {
      myHighlightType = highlightType;
      return this;
    }

    @Override
    public @NotNull AnnotationBuilder textAttributes(@NotNull TextAttributesKey key) {
      myTextAttributes = key;
      return this;
    }

    /** Attributes given directly take the place of the default colours; there is no screen to paint them on. */
    @Override
    public @NotNull AnnotationBuilder enforcedTextAttributes(@NotNull TextAttributes attributes) {
      // The attributes are dropped: the annotation built in create() carries none of them, whereas
      // the host keeps them on the annotation.
      return this;
    }

    @Override
    public @NotNull AnnotationBuilder afterEndOfLine() {
      myAfterEndOfLine = true;
      return this;
    }

    @Override
    public @NotNull AnnotationBuilder fileLevel() {
      myFileLevel = true;
      return this;
    }

    @Override
    public @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix) {
      myFixes.add(fix);
      return this;
    }

    @Override
    public @NotNull FixBuilder newLocalQuickFix(@NotNull LocalQuickFix fix, @NotNull ProblemDescriptor descriptor) {
      return () -> withFix(new LocalQuickFixAsIntentionAdapter(fix, descriptor));
    }

    @Override
    public void create() {
      // Nothing stops a second call, which adds the annotation again; the host's builder throws
      // when create() is called twice.
      TextRange range = myRange;
      if (range == null) {
        if (myCurrentElement == null) throw new IllegalStateException("the annotation has no range and no element to take it from");
        range = myCurrentElement.getTextRange();
      }
      myAnnotations.add(new Annotation(range.getStartOffset(), range.getEndOffset(), mySeverity, myMessage,
                                       myTooltip != null ? myTooltip : myMessage, myHighlightType, myTextAttributes, myAfterEndOfLine,
                                       myFileLevel, new ArrayList<>(myFixes)));
    }
  }
}
