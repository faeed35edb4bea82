/*
 * Marks every non-directory file named exactly go.sum as generated source, and supplies
 * notification text for such files from the localized message bundle.
 */
package com.selradex.project;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.GeneratedSourcesFilter;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSumGeneratedSourcesFilter extends GeneratedSourcesFilter {
  @Override
  public boolean isGeneratedSource(@NotNull VirtualFile file, @NotNull Project project) {
    // The name check is exact and case-sensitive, so a file such as Go.sum or go.sum.bak is not
    // matched.
    return !file.isDirectory() && StringUtil.equals("go.sum", file.getNameSequence());
  }

  @Override
  public @NlsContexts.LinkLabel @Nullable String getNotificationText(@NotNull VirtualFile file, @NotNull Project project) {
    return GoBundle.message("go.sum.generated.sources.filter.notification.text");
  }
}
