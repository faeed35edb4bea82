// Stand-in for the host: finds the references to an element, by its name in the files of the scope and by the registered searchers.
package com.intellij.psi.search.searches;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.util.AbstractQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReferencesSearch {
  private static final List<QueryExecutorBase<PsiReference, ? super SearchParameters>> ourExecutors = new CopyOnWriteArrayList<>();

  private ReferencesSearch() {
  }

  /** Called by the host for each searcher the descriptor registers. */
  public static void registerExecutor(@NotNull QueryExecutorBase<PsiReference, ? super SearchParameters> executor) {
    // Searchers come only from calls to this method, whereas the library gets them from its
    // referencesSearch extension point.
    ourExecutors.add(executor);
  }

  @NotNull
  public static Query<PsiReference> search(@NotNull PsiElement element) {
    return search(element, GlobalSearchScope.allScope(element.getProject()));
  }

  @NotNull
  public static Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope searchScope) {
    return search(element, searchScope, false);
  }

  @NotNull
  public static Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope searchScope, boolean ignoreAccessScope) {
    return search(new SearchParameters(element, searchScope, ignoreAccessScope));
  }

  /**
   * Runs the text search for the element's name, then every registered searcher, then the word searches
   * they asked for; each reference is reported once.
   */
  @NotNull
  public static Query<PsiReference> search(@NotNull SearchParameters parameters) {
    return new AbstractQuery<PsiReference>() {
      @Override
      protected boolean processResults(@NotNull Processor<? super PsiReference> consumer) {
        PsiElement target = parameters.getElementToSearch();
        Project project = parameters.getProject();
        Map<PsiElement, Set<TextRange>> seen = new IdentityHashMap<>();
        Processor<PsiReference> unique = reference -> {
          Set<TextRange> ranges = seen.computeIfAbsent(reference.getElement(), e -> new HashSet<>());
          return !ranges.add(reference.getRangeInElement()) || consumer.process(reference);
        };
        String name = target instanceof PsiNamedElement ? ((PsiNamedElement)target).getName() : null;
        // This stub builds the search by name into the query itself: whole words only,
        // case-sensitive, skipping comments. In the library, that search is done by a registered
        // searcher.
        if (name != null && !name.isEmpty()) {
          boolean go = PsiSearchHelper.getInstance(project).processElementsWithWord(
            (element, offsetInElement) -> SearchRequestCollector.referencesTo(target).processTextOccurrence(element, offsetInElement, unique),
            parameters.getEffectiveSearchScope(), name, UsageSearchContext.IN_CODE, true);
          if (!go) return false;
        }
        for (QueryExecutorBase<PsiReference, ? super SearchParameters> executor : ourExecutors) {
          if (!executor.execute(parameters, unique)) return false;
        }
        return parameters.getOptimizer().processRequests(project, unique);
      }
    };
  }

  public static class SearchParameters {
    private final PsiElement myElementToSearch;
    private final SearchScope myScope;
    private final boolean myIgnoreAccessScope;
    private final SearchRequestCollector myOptimizer;

    public SearchParameters(@NotNull PsiElement elementToSearch, @NotNull SearchScope scope, boolean ignoreAccessScope,
                            @Nullable SearchRequestCollector optimizer) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
      myOptimizer = optimizer != null ? optimizer : new SearchRequestCollector();
    }

    public SearchParameters(@NotNull PsiElement elementToSearch, @NotNull SearchScope scope, boolean ignoreAccessScope) {
      this(elementToSearch, scope, ignoreAccessScope, null);
    }

    @NotNull
    public PsiElement getElementToSearch() {
      return myElementToSearch;
    }

    @NotNull
    public Project getProject() {
      return myElementToSearch.getProject();
    }

    /** The scope the caller asked for. */
    @NotNull
    public SearchScope getScopeDeterminedByUser() {
      return myScope;
    }

    public boolean isIgnoreAccessScope() {
      return myIgnoreAccessScope;
    }

    /** The asked-for scope, narrowed to the element's use scope unless access is ignored. */
    @NotNull
    public SearchScope getEffectiveSearchScope() {
      if (myIgnoreAccessScope) return myScope;
      return myScope.intersectWith(PsiSearchHelper.getInstance(getProject()).getUseScope(myElementToSearch));
    }

    @NotNull
    public SearchRequestCollector getOptimizer() {
      return myOptimizer;
    }
  }
}
