// Stand-in for the host: collects the extra word searches that reference searchers ask for, run after them.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchRequestCollector {
  private final List<Request> myRequests = new ArrayList<>();

  public void searchWord(@NotNull String word, @NotNull SearchScope searchScope, boolean caseSensitive, @NotNull PsiElement searchTarget) {
    searchWord(word, searchScope, UsageSearchContext.IN_CODE, caseSensitive, searchTarget);
  }

  public void searchWord(@NotNull String word, @NotNull SearchScope searchScope, short searchContext, boolean caseSensitive,
                         @NotNull PsiElement searchTarget) {
    searchWord(word, searchScope, searchContext, caseSensitive, searchTarget, null);
  }

  /** Without a processor, the references around each occurrence that point to {@code searchTarget} are reported. */
  public void searchWord(@NotNull String word, @NotNull SearchScope searchScope, short searchContext, boolean caseSensitive,
                         @NotNull PsiElement searchTarget, @Nullable RequestResultProcessor processor) {
    synchronized (myRequests) {
      myRequests.add(new Request(word, searchScope, searchContext, caseSensitive, searchTarget, processor));
    }
  }

  /** Runs (and removes) the collected searches; called by the host after the searchers ran. */
  public boolean processRequests(@NotNull Project project, @NotNull Processor<? super PsiReference> consumer) {
    // This stub runs the collected requests itself, one after another, each as a full text scan
    // through PsiSearchHelper; in the library, the host's search helper takes the collector and
    // runs its requests.
    while (true) {
      Request request;
      synchronized (myRequests) {
        if (myRequests.isEmpty()) return true;
        request = myRequests.remove(0);
      }
      RequestResultProcessor processor = request.myProcessor != null ? request.myProcessor : referencesTo(request.myTarget);
      boolean go = PsiSearchHelper.getInstance(project).processElementsWithWord(
        (element, offsetInElement) -> processor.processTextOccurrence(element, offsetInElement, consumer),
        request.myScope, request.myWord, request.mySearchContext, request.myCaseSensitive);
      if (!go) return false;
    }
  }

  /** Reports the references of an element that cover the occurrence and point to {@code target}. */
  @NotNull
  public static RequestResultProcessor referencesTo(@NotNull PsiElement target) {
    return new RequestResultProcessor() {
      @Override
      public boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement,
                                           @NotNull Processor<? super PsiReference> consumer) {
        for (PsiReference reference : element.getReferences()) {
          TextRange range = reference.getRangeInElement();
          if (range.getStartOffset() <= offsetInElement && offsetInElement < range.getEndOffset() &&
              reference.isReferenceTo(target) && !consumer.process(reference)) {
            return false;
          }
        }
        return true;
      }
    };
  }

  private static final class Request {
    final String myWord;
    final SearchScope myScope;
    final short mySearchContext;
    final boolean myCaseSensitive;
    final PsiElement myTarget;
    final RequestResultProcessor myProcessor;

    Request(String word, SearchScope scope, short searchContext, boolean caseSensitive, PsiElement target,
            RequestResultProcessor processor) {
      myWord = word;
      myScope = scope;
      mySearchContext = searchContext;
      myCaseSensitive = caseSensitive;
      myTarget = target;
      myProcessor = processor;
    }
  }
}
