/*
 * Makes HTML files that belong to a Go module parse as Go templates. Injected fragments are never
 * substituted, and substitution stays off unless a system property turns it on.
 */
package com.selradex.template.integration;

import com.selradex.sdk.GoSdkService;
import com.selradex.template.GoTemplateLanguage;
import com.selradex.util.GoUtil;
import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutor;
import com.intellij.util.SystemProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTemplateLanguageSubstitutor extends LanguageSubstitutor {
  @Nullable
  @Override
  public Language getLanguage(@NotNull VirtualFile file, @NotNull Project project) {
    // Injected fragments keep their host's language.
    if (file instanceof VirtualFileWindow) return null;
    // The default is true, so substitution only runs when the property is explicitly set to false.
    if (SystemProperties.getBooleanProperty("go.disable.template.substitution", true)) return null;
    // Both conditions are required: the file must be HTML, and the module that owns it must be a
    // Go module according to the SDK service.
    if (FileTypeRegistry.getInstance().isFileOfType(file, FileTypeManager.getInstance().getStdFileType("HTML"))
        && GoSdkService.getInstance(project).isGoModule(GoUtil.module(project, file))) {
      return GoTemplateLanguage.INSTANCE;
    }
    return null;
  }
}
