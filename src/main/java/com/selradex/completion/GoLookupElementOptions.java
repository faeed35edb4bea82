package com.selradex.completion;

import com.selradex.codeInsight.imports.GoImport;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.ResolveState;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a Go completion item is made of: its lookup strings, insert handler, priority, the import it
 * needs and the resolve state its type is computed in. Setters return the options for chaining.
 */
public class GoLookupElementOptions {
  @Nullable private String myLookupString;
  @NotNull private Collection<String> myOtherLookupStrings = Collections.emptyList();
  @Nullable private InsertHandler<LookupElement> myInsertHandler;
  private double myPriority;
  private int myPriorityDelta;
  @Nullable private GoImport myImport;
  @Nullable private ResolveState myResolveState;

  @NotNull
  public GoLookupElementOptions setLookupString(@Nullable String lookupString) {
    myLookupString = lookupString;
    return this;
  }

  @NotNull
  public GoLookupElementOptions setOtherLookupStrings(@NotNull Collection<String> otherLookupStrings) {
    myOtherLookupStrings = otherLookupStrings;
    return this;
  }

  @NotNull
  public GoLookupElementOptions setInsertHandler(@Nullable InsertHandler<LookupElement> insertHandler) {
    myInsertHandler = insertHandler;
    return this;
  }

  @NotNull
  public GoLookupElementOptions setPriority(double priority) {
    myPriority = priority;
    return this;
  }

  /** Added to the priority, so that an item can be raised above the others of its kind. */
  @NotNull
  public GoLookupElementOptions setPriorityDelta(int priorityDelta) {
    myPriorityDelta = priorityDelta;
    return this;
  }

  @NotNull
  public GoLookupElementOptions setImport(@Nullable GoImport goImport) {
    myImport = goImport;
    return this;
  }

  @NotNull
  public GoLookupElementOptions setResolveState(@Nullable ResolveState resolveState) {
    myResolveState = resolveState;
    return this;
  }

  @Nullable
  public String getLookupString() {
    return myLookupString;
  }

  @NotNull
  public Collection<String> getOtherLookupStrings() {
    return myOtherLookupStrings;
  }

  @Nullable
  public InsertHandler<LookupElement> getInsertHandler() {
    return myInsertHandler;
  }

  public double getPriority() {
    return myPriority + myPriorityDelta;
  }

  @Nullable
  public GoImport getImport() {
    return myImport;
  }

  @Nullable
  public ResolveState getResolveState() {
    return myResolveState;
  }
}
