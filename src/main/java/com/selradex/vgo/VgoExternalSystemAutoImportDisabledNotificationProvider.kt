/*
 * Shows a banner on go.mod files and Go source files telling the user that external-system
 * auto-import is disabled. The panel appears only when the registry flag for disabled auto-import
 * is on, the legacy go list scheduler flag is off, and vgo integration is enabled for the project.
 * In any other case, or for any other file type, the method returns null and no banner is shown.
 */
package com.selradex.vgo

import com.selradex.GoFileType
import com.selradex.i18n.GoBundle
import com.selradex.vgo.configuration.VgoProjectSettings
import com.selradex.vgo.mod.VgoFileType
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotifications

class VgoExternalSystemAutoImportDisabledNotificationProvider : EditorNotifications.Provider<EditorNotificationPanel>() {

  override fun getKey(): Key<EditorNotificationPanel> = KEY

  override fun createNotificationPanel(file: VirtualFile, editor: FileEditor, project: Project): EditorNotificationPanel? {
    // Each guard returns null, which means no panel for this file, so all three conditions must
    // hold before the file type is checked.
    if (!Registry.`is`("external.system.auto.import.disabled")) return null
    if (Registry.`is`("go.modules.enable.legacy.go.list.scheduler")) return null
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled) return null

    // A file passes if it is either the go.mod file type or a Go source file.
    val belongToSupportedFile = FileTypeRegistry.getInstance().isFileOfType(file, VgoFileType.INSTANCE) ||
                                FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE)
    if (belongToSupportedFile) {
      val panel = EditorNotificationPanel(editor)
      panel.text = GoBundle.message("go.external.system.auto.import.is.disabled")
      return panel
    }
    return null
  }

  companion object {
    /**
     * EditorNotifications uses this key to identify the panel this provider creates.
     */
    private val KEY = Key.create<EditorNotificationPanel>("VgoExternalSystemAutoImportDisabledNotificationProvider.KEY")
  }
}
