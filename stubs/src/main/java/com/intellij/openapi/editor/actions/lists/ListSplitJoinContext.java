// Stand-in for the host: ListSplitJoinContext, an extension that splits a list one element a line or joins it.
package com.intellij.openapi.editor.actions.lists;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ListSplitJoinContext {
  @Nullable ListWithElements extractData(@NotNull PsiElement context);

  @Nls @NotNull String getSplitText(@NotNull ListWithElements data);

  @Nls @NotNull String getJoinText(@NotNull ListWithElements data);

  /** Whether the host's split (or join) intention is offered on the list. */
  boolean isAvailable(@NotNull ListWithElements data, @NotNull JoinOrSplit mode);

  /** The edits of the document's text that split (or join) the list, in text order. */
  @NotNull List<Pair<TextRange, String>> getReplacements(@NotNull ListWithElements data, @NotNull JoinOrSplit mode);
}
