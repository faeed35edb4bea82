// Stand-in for the host: opens completion and parameter info popups by itself while typing.
// Popups need a screen, so the requests do nothing here.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutoPopupController {
  private static final Map<Project, AutoPopupController> INSTANCES = new WeakHashMap<>();

  public static @NotNull AutoPopupController getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new AutoPopupController());
    }
  }

  public void autoPopupMemberLookup(@NotNull Editor editor, @Nullable Condition<? super PsiFile> condition) {
  }

  public void autoPopupParameterInfo(@NotNull Editor editor, @Nullable PsiElement highlightedMethod) {
  }

  public void scheduleAutoPopup(@NotNull Editor editor) {
  }
}
