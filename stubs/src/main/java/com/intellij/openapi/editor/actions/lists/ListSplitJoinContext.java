// Stand-in for the host: ListSplitJoinContext, an extension that splits a list one element a line or joins it.
package com.intellij.openapi.editor.actions.lists;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ListSplitJoinContext {
  @Nullable ListWithElements extractData(@NotNull PsiElement context);

  @Nls @NotNull String getSplitText(@NotNull ListWithElements data);

  @Nls @NotNull String getJoinText(@NotNull ListWithElements data);
}
