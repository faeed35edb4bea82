// Stand-in for the host: finds the occurrences of a word in the files or elements of a scope, and an element's use scope.
package com.intellij.psi.search;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiSearchHelper {
  /** More files than this holding a word make a search too costly. */
  private static final int MAX_FILES_TO_SEARCH = 100;
  private static final ExtensionPointName<ScopeOptimizer> USE_SCOPE_OPTIMIZERS = ExtensionPointName.create("com.intellij.useScopeOptimizer");

  private final Project myProject;

  private PsiSearchHelper(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static PsiSearchHelper getInstance(@NotNull Project project) {
    return new PsiSearchHelper(project);
  }

  /** The element's own use scope, narrowed to the scope each registered {@code useScopeOptimizer} restricts it to. */
  @NotNull
  public SearchScope getUseScope(@NotNull PsiElement element) {
    SearchScope scope = element.getUseScope();
    for (ScopeOptimizer optimizer : USE_SCOPE_OPTIMIZERS.getExtensionList()) {
      SearchScope restricted = optimizer.getRestrictedUseScope(element);
      if (restricted != null) scope = scope.intersectWith(restricted);
    }
    return scope;
  }

  public enum SearchCostResult {ZERO_OCCURRENCES, FEW_OCCURRENCES, TOO_MANY_OCCURRENCES}

  /** Counts the files in scope (except {@code fileToIgnoreOccurrencesIn}) whose text holds {@code name} as a word. */
  @NotNull
  public SearchCostResult isCheapEnoughToSearch(@NotNull String name, @NotNull GlobalSearchScope scope,
                                                @Nullable PsiFile fileToIgnoreOccurrencesIn, @Nullable ProgressIndicator progress) {
    int files = 0;
    for (PsiElement root : roots(scope)) {
      if (root == fileToIgnoreOccurrencesIn) continue;
      if (nextOccurrence(root.getText(), name, 0, true) >= 0) files++;
      if (files > MAX_FILES_TO_SEARCH) return SearchCostResult.TOO_MANY_OCCURRENCES;
    }
    return files == 0 ? SearchCostResult.ZERO_OCCURRENCES : SearchCostResult.FEW_OCCURRENCES;
  }

  /**
   * For each occurrence of {@code word} (as a whole word) in the scope, passes the leaf that holds it and
   * then each of its parents up to the file or scope element, with the occurrence's offset in each.
   * Occurrences in comments are passed only when {@code searchContext} has {@link UsageSearchContext#IN_COMMENTS}.
   */
  public boolean processElementsWithWord(@NotNull TextOccurenceProcessor processor, @NotNull SearchScope searchScope,
                                         @NotNull String word, short searchContext, boolean caseSensitive) {
    if (word.isEmpty()) return true;
    for (PsiElement root : roots(searchScope)) {
      String text = root.getText();
      int rootStart = root.getTextRange().getStartOffset();
      for (int offset = nextOccurrence(text, word, 0, caseSensitive); offset >= 0;
           offset = nextOccurrence(text, word, offset + 1, caseSensitive)) {
        PsiElement leaf = root.findElementAt(offset);
        if (leaf == null) continue;
        if (leaf instanceof PsiComment && (searchContext & UsageSearchContext.IN_COMMENTS) == 0) continue;
        int absolute = rootStart + offset;
        for (PsiElement e = leaf; e != null; e = e.getParent()) {
          if (!processor.execute(e, absolute - e.getTextRange().getStartOffset())) return false;
          if (e == root || e instanceof PsiFile) break;
        }
      }
    }
    return true;
  }

  /** The elements to search in: the PSI of the registered files in a global scope, or the elements of a local one. */
  @NotNull
  private List<PsiElement> roots(@NotNull SearchScope scope) {
    List<PsiElement> result = new ArrayList<>();
    if (scope instanceof LocalSearchScope) {
      for (PsiElement element : ((LocalSearchScope)scope).getScope()) {
        if (element.isValid()) result.add(element);
      }
      return result;
    }
    PsiManager psiManager = PsiManager.getInstance(myProject);
    for (VirtualFile file : FileBasedIndex.getInstance().getRegisteredFiles(myProject)) {
      if (file.isDirectory() || !file.isValid() || !scope.contains(file)) continue;
      PsiFile psiFile = psiManager.findFile(file);
      if (psiFile != null) result.add(psiFile);
    }
    return result;
  }

  /** The next start of {@code word} in {@code text} at or after {@code from} that is not part of a longer identifier. */
  private static int nextOccurrence(@NotNull String text, @NotNull String word, int from, boolean caseSensitive) {
    for (int i = from; i <= text.length() - word.length(); i++) {
      if (!text.regionMatches(!caseSensitive, i, word, 0, word.length())) continue;
      boolean startOk = i == 0 || !Character.isJavaIdentifierPart(text.charAt(i - 1));
      int end = i + word.length();
      boolean endOk = end == text.length() || !Character.isJavaIdentifierPart(text.charAt(end));
      if (startOk && endOk) return i;
    }
    return -1;
  }
}
