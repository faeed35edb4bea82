/*
 * Offers an intention in HTML files, or in template files whose data language is HTML, that maps
 * the file's extension to the Go template file type. After the change, an information notification
 * has two actions: one opens the file type settings with the Go template type selected, and one
 * restores the previous type for that extension.
 */
package com.selradex.template.integration;

import com.selradex.GoNotifications;
import com.selradex.i18n.GoBundle;
import com.selradex.template.GoTemplateLanguage;
import com.selradex.template.file.GoTemplateFileType;
import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.impl.FileTypeConfigurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoAssociateFileWithGoTemplateIntention extends BaseElementAtCaretIntentionAction {
  /**
   * Base language IDs of templated files for which the intention is not offered.
   */
  private static final Set<String> DISABLED_LANG_IDS = ContainerUtil.set("PHP", "InjectablePHP");

  @NotNull
  @Override
  @IntentionFamilyName
  public String getFamilyName() {
    return GoBundle.message("go.template.intention.associate.file.extension.with.go.template");
  }

  @NotNull
  @Override
  @IntentionName
  public String getText() {
    return getFamilyName();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return false;
    String extension = virtualFile.getExtension();
    // Files without an extension cannot be associated, so the intention is hidden for them.
    if (extension == null) return false;

    FileViewProvider viewProvider = file.getViewProvider();
    TemplateLanguageFileViewProvider tlFileViewProvider = ObjectUtils.tryCast(viewProvider, TemplateLanguageFileViewProvider.class);
    // In a templated file, HTML must be the data language. A file already based on Go templates,
    // or on one of the excluded languages, is rejected; a PHP file with HTML data, for example,
    // gets no offer.
    if (tlFileViewProvider != null) {
      Language baseLanguage = tlFileViewProvider.getBaseLanguage();
      return tlFileViewProvider.getTemplateDataLanguage() == HTMLLanguage.INSTANCE &&
             baseLanguage != GoTemplateLanguage.INSTANCE && !DISABLED_LANG_IDS.contains(baseLanguage.getID());
    }

    // Files that are not templated qualify only when their own language is plain HTML.
    Language language = file.getLanguage();
    return language == HTMLLanguage.INSTANCE;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    VirtualFile vFile = element.getContainingFile().getVirtualFile();
    String extension = vFile.getExtension();
    if (extension == null) return;

    VirtualFile virtualFile = element.getContainingFile().getVirtualFile();
    // The current file type is saved before the association changes, so the notification's undo
    // action can restore it.
    FileType currentFileType = virtualFile != null ? virtualFile.getFileType() : null;
    if (currentFileType == null) return;
    // Association works on the whole extension, so every file with that extension switches type,
    // not just this one.
    FileTypeManager.getInstance().associateExtension(GoTemplateFileType.INSTANCE, extension);

    showNotification(project, extension, currentFileType);
  }

  /**
   * The settings action and the undo action each expire the notification first, so each can be
   * used only once.
   */
  private static void showNotification(@NotNull Project project, @NotNull String extension, @NotNull FileType oldFileType) {
    String message = GoBundle.message("go.template.intention.extension.associated.with.template", extension);
    Notification notification = GoNotifications.getGeneralGroup().createNotification(message, NotificationType.INFORMATION);
    notification.addAction(new NotificationAction(GoBundle.message("go.template.intention.open.file.type.settings")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        notification.expire();
        // Opening the settings dialog is deferred to a later event so that it does not run inside
        // the notification's action handler.
        ApplicationManager.getApplication().invokeLater(() -> {
          ShowSettingsUtil.getInstance().showSettingsDialog(project, FileTypeConfigurable.class, it -> it.selectFileType(GoTemplateFileType.INSTANCE));
        });
      }
    });
    notification.addAction(new NotificationAction(GoBundle.message("go.template.intention.undo")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        notification.expire();
        // Changing an extension association modifies shared application state, so the undo runs
        // inside a write action.
        ApplicationManager.getApplication().runWriteAction(() -> {
          FileTypeManager.getInstance().associateExtension(oldFileType, extension);
        });
      }
    });

    Notifications.Bus.notify(notification, project);
  }
}
