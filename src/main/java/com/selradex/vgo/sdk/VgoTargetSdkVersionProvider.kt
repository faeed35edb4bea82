/*
 * Reports the Go version a file targets when Vgo integration is enabled in the project settings.
 * It prefers the go.mod at the root found for the file and falls back to the project SDK's major
 * version.
 */
package com.selradex.vgo.sdk

import com.selradex.sdk.GoSdkService
import com.selradex.sdk.GoSdkVersion
import com.selradex.sdk.GoTargetSdkVersionProvider
import com.selradex.util.GoUtil
import com.selradex.vgo.VgoUtil
import com.selradex.vgo.configuration.VgoProjectSettings
import com.selradex.vgo.mod.psi.VgoFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

class VgoTargetSdkVersionProvider : GoTargetSdkVersionProvider {
  override fun isApplicable(file: PsiFile): Boolean {
    val settings = VgoProjectSettings.getInstance(file.project)
    return settings.isIntegrationEnabled
  }

  override fun getTargetSdkVersion(file: PsiFile): String? {
    val project = file.project
    val currentFile = file.virtualFile ?: return null

    // Any missing link here returns null, without trying the SDK fallback.
    val dep = VgoUtil.findModuleAndDependencyOfFile(project, currentFile)?.first ?: return null
    val goModVFile = dep.root.findChild("go.mod")
    val goModFile = if (goModVFile != null) PsiManager.getInstance(project).findFile(goModVFile) else return null
    if (goModFile !is VgoFile) return null

    // mod
    val goVersionFromMod = goModFile.goVersion
    // An absent or empty version falls through to the SDK.
    if (!goVersionFromMod.isNullOrEmpty()) {
      return goVersionFromMod
    }

    // sdk
    val goVersionFromSdk = GoSdkService.getInstance(project).getSdk(GoUtil.module(file)).majorVersion
    // An SDK at 1.17 or later yields "1.16", and an older one yields its own version's string
    // form.
    return if (goVersionFromSdk.isAtLeast(GoSdkVersion.GO_1_17)) "1.16" else goVersionFromSdk.toString()
  }
}
