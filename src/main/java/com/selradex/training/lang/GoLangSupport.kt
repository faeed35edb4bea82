/*
 * Sets up the Go language course for the platform's lesson trainer. It names the learning project
 * and file. After the project is configured, it makes sure a usable Go SDK exists and warns when
 * that SDK is below the recommended version. The SDK work runs on a pooled thread, waits for the
 * SDK list to reload and then for project initialization, and tries automatic setup before asking
 * the user in a dialog.
 */
package com.selradex.training.lang

import com.selradex.configuration.GoSdkConfigurable
import com.selradex.sdk.GoSdk
import com.selradex.sdk.GoSdkService
import com.selradex.sdk.GoSdkUtil
import com.selradex.sdk.GoSdkVersion
import com.selradex.sdk.combobox.GoSdkList
import com.selradex.training.GoLessonsBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.ui.DialogBuilder
import training.learn.LessonsBundle
import training.lang.AbstractLangSupport
import training.project.ReadMeCreator
import training.util.getFeedbackLink

/**
 * Go course
 *
 */
class GoLangSupport : AbstractLangSupport() {
  override val defaultProductName = "GoLand"

  override val readMeCreator = object : ReadMeCreator() {
    override val indexingDescription = LessonsBundle.message("readme.indexing.description", 2)
  }

  override fun getFilename() = "learning.go"
  override fun getContentRootDirectoryName() = "LearnGoProject"
  override fun getPrimaryLanguage() = lang
  override fun getLangCourseFeedback() = getFeedbackLink(this, true)

  /**
   * checkSdk does nothing; the SDK checks happen in applyToProjectAfterConfigure instead.
   */
  override fun checkSdk(sdk: Sdk?, project: Project) {}

  override fun applyToProjectAfterConfigure(): (Project) -> Unit = l@{ project ->
    // Make sure a valid Go SDK is configured and warn if it is older than recommended
    ApplicationManager.getApplication().executeOnPooledThread {
      GoSdkList.getInstance().reloadSdks {
        // The reload finishes asynchronously, so the project may already be closed; in that case
        // the callback does nothing.
        if (project.isDisposed) return@reloadSdks

        StartupManager.getInstance(project).runWhenProjectIsInitialized {
          // Each getSdk call asks GoSdkService again, so every check sees the SDK set by the step
          // before it.
          if (!getSdk(project).isValid) {
            GoSdkUtil.automaticallyInitializeSdk(project, null)

            if (!getSdk(project).isValid) {
              val configurable = GoSdkConfigurable(project, true)
              val dialog = DialogBuilder()
                .centerPanel(configurable.createComponent())
                .title(GoLessonsBundle.message("go.feature.trainer.specify.sdk.to.continue.learning.title"))
              // Settings are applied only if the user confirms the dialog; on cancel the SDK stays
              // invalid, and the version check below still runs.
              if (dialog.showAndGet()) {
                configurable.apply()
              }
            }
          }

          val current = getSdk(project).majorVersion
          if (current.isLessThan(recommendedVersion)) {
            val title = GoLessonsBundle.message("go.feature.trainer.too.old.go.sdk.notification.title", recommendedVersion)
            val content = GoLessonsBundle.message("go.feature.trainer.too.old.go.sdk.notification.text", current, recommendedVersion)
            GoSdkUtil.notifyWithConfigureAction(project, title, content)
          }
        }
      }
    }
  }

  companion object {
    @JvmStatic
    val lang: String = "go"
    private val recommendedVersion = GoSdkVersion.GO_1_11
  }

  private fun getSdk(project: Project): GoSdk {
    return GoSdkService.getInstance(project).getSdk(null)
  }
}
