// Stand-in for the host: a completion item that wraps another one and changes part of it.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * This stub forwards getLookupString, getObject, isValid, insertion, policy and rendering to the
 * delegate but leaves getPsiElement and isCaseSensitive to the base class, unlike the platform
 * decorator, which forwards them too.
 */
public abstract class LookupElementDecorator<T extends LookupElement> extends LookupElement {
  private final T myDelegate;

  protected LookupElementDecorator(@NotNull T delegate) {
    myDelegate = delegate;
  }

  public @NotNull T getDelegate() {
    return myDelegate;
  }

  @Override
  public @NotNull String getLookupString() {
    return myDelegate.getLookupString();
  }

  @Override
  public @NotNull Set<String> getAllLookupStrings() {
    return myDelegate.getAllLookupStrings();
  }

  @Override
  public @NotNull Object getObject() {
    return myDelegate.getObject();
  }

  @Override
  public boolean isValid() {
    return myDelegate.isValid();
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    myDelegate.handleInsert(context);
  }

  @Override
  public @NotNull AutoCompletionPolicy getAutoCompletionPolicy() {
    return myDelegate.getAutoCompletionPolicy();
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    myDelegate.renderElement(presentation);
  }

  /** The element, inserted by the handler instead of its own insertion. */
  public static <T extends LookupElement> @NotNull LookupElementDecorator<T> withInsertHandler(@NotNull T element,
                                                                                              @NotNull InsertHandler<? super LookupElementDecorator<T>> insertHandler) {
    return new LookupElementDecorator<T>(element) {
      @Override
      public void handleInsert(@NotNull InsertionContext context) {
        insertHandler.handleInsert(context, this);
      }
    };
  }

  /** The element, shown by the renderer instead of its own presentation. */
  public static <T extends LookupElement> @NotNull LookupElementDecorator<T> withRenderer(@NotNull T element,
                                                                                         @NotNull LookupElementRenderer<? super LookupElementDecorator<T>> renderer) {
    return new LookupElementDecorator<T>(element) {
      @Override
      public void renderElement(@NotNull LookupElementPresentation presentation) {
        renderer.renderElement(this, presentation);
      }
    };
  }
}
