// Stand-in for the host: ListSplitJoinContext, an extension that splits a list one element a line or joins it.
package com.intellij.openapi.editor.actions.lists;

import java.util.List;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ListSplitJoinContext {
  @Nullable ListWithElements extractData(@NotNull PsiElement context);

  boolean isSplitAvailable(@NotNull ListWithElements data);

  boolean isJoinAvailable(@NotNull ListWithElements data);

  @Nls @NotNull String getSplitText(@NotNull ListWithElements data);

  @Nls @NotNull String getJoinText(@NotNull ListWithElements data);

  /** The text replacements (sorted, not overlapping) that split or join the list. */
  @NotNull List<Pair<TextRange, String>> reformatRange(@NotNull PsiFile file, @NotNull ListWithElements data,
                                                       @NotNull JoinOrSplit mode);
}
