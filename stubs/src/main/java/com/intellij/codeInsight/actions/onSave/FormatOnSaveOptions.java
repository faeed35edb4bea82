// Stand-in for the host: the project's "reformat code on save" options.
package com.intellij.codeInsight.actions.onSave;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public class FormatOnSaveOptions extends FormatOnSaveOptionsBase {
  private static final Map<Project, FormatOnSaveOptions> INSTANCES = new WeakHashMap<>();

  private FormatOnSaveOptions(@NotNull List<FileType> defaultFileTypes) {
    super(defaultFileTypes);
  }

  /** Off until turned on; the file types are those the registered defaults providers name. */
  public static @NotNull FormatOnSaveOptions getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> {
        List<FileType> defaults = new ArrayList<>();
        for (DefaultsProvider provider : DefaultsProvider.EP_NAME.getExtensionList()) {
          defaults.addAll(provider.getFileTypesFormattedOnSaveByDefault());
        }
        return new FormatOnSaveOptions(defaults);
      });
    }
  }
}
