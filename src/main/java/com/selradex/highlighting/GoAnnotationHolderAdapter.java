/*
 * Adapts an IntelliJ AnnotationHolder to the GoProblemsHolder interface, so problem reports
 * written for inspections become editor annotations. Most registerProblem overloads fill in
 * defaults and delegate to the one taking a highlight type and an optional in-element range. That
 * overload resolves the range to file offsets and builds a ProblemDescriptor. It renders the
 * descriptor into a plain message and an HTML tooltip, maps the highlight type to a severity,
 * attaches quick fixes and creates the annotation. Project and manager are taken from the holder's
 * current annotation session.
 */
package com.selradex.highlighting;

import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorUtil;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.xml.util.XmlStringUtil;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAnnotationHolderAdapter extends GoAnnotationHolderBase implements GoProblemsHolder {
  public GoAnnotationHolderAdapter(@NotNull AnnotationHolder holder) {
    super(holder);
  }

  public GoAnnotationHolderAdapter(@NotNull GoAnnotationHolder holder) {
    // Unwraps to the AnnotationHolder returned by getOriginalHolder, so problems registered here
    // go straight to that holder rather than through the GoAnnotationHolder's own annotation
    // methods.
    this(holder.getOriginalHolder());
  }

  @Override
  public boolean isOnTheFly() {
    // On-the-fly is simply the inverse of the holder's batch mode.
    return !myHolder.isBatchMode();
  }

  @NotNull
  @Override
  public InspectionManager getManager() {
    return InspectionManager.getInstance(getProject());
  }

  @NotNull
  @Override
  public Project getProject() {
    // Needs an active annotation session; the project is read from the file being annotated in
    // that session.
    return myHolder.getCurrentAnnotationSession().getFile().getProject();
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @NotNull GoInspectionMessage message,
                              LocalQuickFix @Nullable ... fixes) {
    // Defaults to GENERIC_ERROR_OR_WARNING, which newAnnotation turns into ERROR severity, and to
    // a null range, meaning the element's whole problem range.
    registerProblem(psiElement, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              LocalQuickFix @Nullable ... fixes) {
    registerProblem(psiElement, message, highlightType, null, fixes);
  }

  @Override
  public void registerProblem(@NotNull PsiElement startElement,
                              @NotNull PsiElement endElement,
                              @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              boolean onTheFly,
                              LocalQuickFix @Nullable ... fixes) {
    throw new UnsupportedOperationException("not implemented");
  }

  @Override
  public void registerProblem(@NotNull PsiReference reference,
                              @NotNull String problemID,
                              @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType) {
    // Adapts the plain ID and template to a GoInspectionMessage: getId returns the problem ID and
    // toString returns the description template as the message text.
    GoInspectionMessage message = new GoInspectionMessage() {
      @NotNull
      @Override
      public String getId() {
        return problemID;
      }

      @Override
      public String toString() {
        return descriptionTemplate;
      }
    };
    // Fixes come from the reference only when it implements LocalQuickFixProvider; otherwise an
    // empty array is passed, which adds no fixes.
    LocalQuickFix[] fixes = reference instanceof LocalQuickFixProvider ? ((LocalQuickFixProvider)reference).getQuickFixes() : LocalQuickFix.EMPTY_ARRAY;
    // The reference's range is relative to its element; getProblemRange later shifts it to file
    // offsets.
    registerProblem(reference.getElement(), message, highlightType, reference.getRangeInElement(), fixes);
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @Nullable TextRange rangeInElement,
                              @NotNull GoInspectionMessage message,
                              LocalQuickFix @Nullable ... fixes) {
    registerProblem(psiElement, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, rangeInElement, fixes);
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              @Nullable TextRange rangeInElement,
                              LocalQuickFix @Nullable ... fixes) {
    // The order matters: the absolute range is needed by both the descriptor and the annotation,
    // and the descriptor is needed to render the text and to wrap fixes. create() at the end is
    // what registers the annotation with the holder.
    collectStatistics(message);
    TextRange range = getProblemRange(psiElement, rangeInElement);
    ProblemDescriptor descriptor = createDescriptor(psiElement, range, message);
    AnnotationBuilder annotation = newAnnotation(highlightType, psiElement, range, descriptor);
    withFixes(annotation, descriptor, fixes).create();
  }

  @NotNull
  private AnnotationBuilder newAnnotation(@NotNull ProblemHighlightType highlightType,
                                          @NotNull PsiElement psiElement,
                                          @NotNull TextRange range,
                                          @NotNull ProblemDescriptor descriptor) {
    // The rendered description and tooltip may be HTML, so each is normalised separately below.
    ProblemDescriptorUtil.ProblemPresentation presentation = ProblemDescriptorUtil.renderDescriptor(descriptor, psiElement, 0);
    String plainMessage = getPlainMessage(presentation.getDescription());
    String tooltip = getToolTip(presentation.getTooltip());

    AnnotationBuilder annotation;
    // Only WEAK_WARNING and WARNING keep a lower severity; every other type, including
    // GENERIC_ERROR_OR_WARNING and LIKE_UNKNOWN_SYMBOL, becomes ERROR.
    if (highlightType == ProblemHighlightType.WEAK_WARNING) {
      annotation = myHolder.newAnnotation(HighlightSeverity.WEAK_WARNING, plainMessage);
    }
    else if (highlightType == ProblemHighlightType.WARNING) {
      annotation = myHolder.newAnnotation(HighlightSeverity.WARNING, plainMessage);
    }
    else {
      annotation = myHolder.newAnnotation(HighlightSeverity.ERROR, plainMessage);
    }

    // LIKE_UNKNOWN_SYMBOL keeps ERROR severity but also carries that highlight type onto the
    // annotation; other types are left to the builder's default.
    if (highlightType == ProblemHighlightType.LIKE_UNKNOWN_SYMBOL) {
      annotation = annotation.highlightType(ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
    }

    return annotation.range(range).tooltip(tooltip);
  }

  @NotNull
  @Contract(pure = true)
  private static String getPlainMessage(@NotNull String messageText) {
    // The annotation message must be plain text, so HTML rendered descriptions are flattened, e.g.
    // "<html>a &lt; <b>b</b></html>" becomes "a < b".
    if (messageText.startsWith("<html>")) {
      // drop the html wrapper and any remaining tags, then decode entities
      return StringUtil.unescapeXmlEntities(XmlStringUtil.stripHtml(messageText).replaceAll("<[^>]*>", ""));
    }
    else {
      return messageText;
    }
  }

  @NotNull
  @Contract(pure = true)
  private static String getToolTip(@NotNull String messageText) {
    // The tooltip is always HTML: an HTML text has its wrapper stripped and is rewrapped, while
    // plain text is escaped first, so "a < b" becomes "a &lt; b" inside the wrapper.
    return XmlStringUtil.wrapInHtml(
      messageText.startsWith("<html>") ? XmlStringUtil.stripHtml(messageText) : XmlStringUtil.escapeString(messageText)
    );
  }

  @NotNull
  private static AnnotationBuilder withFixes(@NotNull AnnotationBuilder annotation,
                                             @NotNull ProblemDescriptor descriptor,
                                             LocalQuickFix @Nullable ... fixes) {
    // A null array leaves the annotation unchanged, and null entries are skipped. Fixes are added
    // in array order; a fix that is already an IntentionAction is added directly, and any other
    // fix is wrapped with the descriptor so it can run as an intention.
    return fixes == null ? annotation : StreamEx.of(fixes).nonNull().foldLeft(annotation, (a, fix) ->
      a.withFix(fix instanceof IntentionAction ? (IntentionAction)fix : new LocalQuickFixAsIntentionAdapter(fix, descriptor)));
  }

  @NotNull
  private static TextRange getProblemRange(@NotNull PsiElement element, @Nullable TextRange rangeInElement) {
    // An in-element range is made absolute by adding the element's start offset, e.g. (2,5) in an
    // element starting at 100 gives (102,105). Without one, the base class's element range is
    // used.
    return rangeInElement != null ? rangeInElement.shiftRight(element.getTextRange().getStartOffset()) : getProblemRange(element);
  }
}
