// Stand-in for the host: an immutable completion item built step by step; each with... call returns a new item.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable completion item, where each with... call and bold() copy every field into a new
 * builder; without a renderer, this stub's renderElement sets only item text, bold, tail, type and
 * icon.
 */
public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final Object myObject;
  private final Set<String> myAllLookupStrings;
  private final InsertHandler<LookupElement> myInsertHandler;
  private final LookupElementRenderer<LookupElement> myRenderer;
  private final String myTailText;
  private final boolean myTailGrayed;
  private final String myTypeText;
  private final Icon myIcon;
  private final boolean myBold;
  private final boolean myCaseSensitive;

  private LookupElementBuilder(@NotNull String lookupString, @NotNull Object object, @NotNull Set<String> allLookupStrings,
                               @Nullable InsertHandler<LookupElement> insertHandler, @Nullable LookupElementRenderer<LookupElement> renderer,
                               @Nullable String tailText, boolean tailGrayed, @Nullable String typeText, @Nullable Icon icon,
                               boolean bold, boolean caseSensitive) {
    myLookupString = lookupString;
    myObject = object;
    myAllLookupStrings = Collections.unmodifiableSet(allLookupStrings);
    myInsertHandler = insertHandler;
    myRenderer = renderer;
    myTailText = tailText;
    myTailGrayed = tailGrayed;
    myTypeText = typeText;
    myIcon = icon;
    myBold = bold;
    myCaseSensitive = caseSensitive;
  }

  private LookupElementBuilder(@NotNull String lookupString, @NotNull Object object) {
    this(lookupString, object, Collections.singleton(lookupString), null, null, null, false, null, null, false, true);
  }

  public static @NotNull LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, lookupString);
  }

  public static @NotNull LookupElementBuilder create(@NotNull Object lookupObject, @NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, lookupObject);
  }

  /** An item for the element, looked up by its name. */
  public static @NotNull LookupElementBuilder create(@NotNull PsiNamedElement element) {
    String name = element.getName();
    return new LookupElementBuilder(name == null ? "" : name, element);
  }

  private LookupElementBuilder copy(@NotNull Set<String> allLookupStrings, @Nullable InsertHandler<LookupElement> insertHandler,
                                    @Nullable LookupElementRenderer<LookupElement> renderer, @Nullable String tailText, boolean tailGrayed,
                                    @Nullable String typeText, @Nullable Icon icon, boolean bold, boolean caseSensitive) {
    return new LookupElementBuilder(myLookupString, myObject, allLookupStrings, insertHandler, renderer, tailText, tailGrayed, typeText,
                                    icon, bold, caseSensitive);
  }

  @SuppressWarnings("unchecked")
  public @NotNull LookupElementBuilder withInsertHandler(@Nullable InsertHandler<? super LookupElement> insertHandler) {
    return copy(myAllLookupStrings, (InsertHandler<LookupElement>)insertHandler, myRenderer, myTailText, myTailGrayed, myTypeText, myIcon,
                myBold, myCaseSensitive);
  }

  public @NotNull LookupElementBuilder withTailText(@Nullable String tailText) {
    return withTailText(tailText, false);
  }

  public @NotNull LookupElementBuilder withTailText(@Nullable String tailText, boolean grayed) {
    return copy(myAllLookupStrings, myInsertHandler, myRenderer, tailText, grayed, myTypeText, myIcon, myBold, myCaseSensitive);
  }

  public @NotNull LookupElementBuilder withTypeText(@Nullable String typeText) {
    return copy(myAllLookupStrings, myInsertHandler, myRenderer, myTailText, myTailGrayed, typeText, myIcon, myBold, myCaseSensitive);
  }

  public @NotNull LookupElementBuilder withIcon(@Nullable Icon icon) {
    return copy(myAllLookupStrings, myInsertHandler, myRenderer, myTailText, myTailGrayed, myTypeText, icon, myBold, myCaseSensitive);
  }

  public @NotNull LookupElementBuilder bold() {
    return copy(myAllLookupStrings, myInsertHandler, myRenderer, myTailText, myTailGrayed, myTypeText, myIcon, true, myCaseSensitive);
  }

  /**
   * The flag is stored but nothing in this stub reads it, unlike the platform builder, whose
   * isCaseSensitive returns it.
   */
  public @NotNull LookupElementBuilder withCaseSensitivity(boolean caseSensitive) {
    return copy(myAllLookupStrings, myInsertHandler, myRenderer, myTailText, myTailGrayed, myTypeText, myIcon, myBold, caseSensitive);
  }

  /** Another string the item is found by. */
  public @NotNull LookupElementBuilder withLookupString(@NotNull String another) {
    Set<String> strings = new LinkedHashSet<>(myAllLookupStrings);
    strings.add(another);
    return copy(strings, myInsertHandler, myRenderer, myTailText, myTailGrayed, myTypeText, myIcon, myBold, myCaseSensitive);
  }

  public @NotNull LookupElementBuilder withLookupStrings(@NotNull Iterable<String> another) {
    Set<String> strings = new LinkedHashSet<>(myAllLookupStrings);
    for (String s : another) strings.add(s);
    return copy(strings, myInsertHandler, myRenderer, myTailText, myTailGrayed, myTypeText, myIcon, myBold, myCaseSensitive);
  }

  public @NotNull LookupElement withAutoCompletionPolicy(@NotNull AutoCompletionPolicy policy) {
    return policy.applyPolicy(this);
  }

  @Override
  public @NotNull String getLookupString() {
    return myLookupString;
  }

  @Override
  public @NotNull Set<String> getAllLookupStrings() {
    return myAllLookupStrings;
  }

  @Override
  public @NotNull Object getObject() {
    return myObject;
  }

  @Override
  public @Nullable PsiElement getPsiElement() {
    return myObject instanceof PsiElement ? (PsiElement)myObject : null;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    if (myRenderer != null) {
      myRenderer.renderElement(this, presentation);
      return;
    }
    presentation.setItemText(myLookupString);
    presentation.setItemTextBold(myBold);
    presentation.setTailText(myTailText, myTailGrayed);
    presentation.setTypeText(myTypeText);
    presentation.setIcon(myIcon);
  }
}
