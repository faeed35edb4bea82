/*
 * Registers Go as a language runtime for run targets: it supplies the display texts and icon, the
 * settings UI, serialization and copying of GoLanguageRuntimeConfiguration. It hands out an
 * introspector only while the binary path, GOPATH or version is still blank. It also declares two
 * volume descriptors, one for project sources and one for compiled executables, that a target can
 * map. The id passed to the base constructor matches TYPE_ID in the companion, so both describe
 * the same runtime type.
 */
package com.selradex.execution.target

import com.selradex.GoIcons
import com.selradex.execution.GoRunConfigurationBase
import com.selradex.i18n.GoBundle
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.target.ContributedTypeBase
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.LanguageRuntimeType.Introspector
import com.intellij.execution.target.LanguageRuntimeType.VolumeDescriptor
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import kotlin.jvm.JvmField
import java.util.function.Supplier
import javax.swing.Icon

class GoLanguageRuntimeType : LanguageRuntimeType<GoLanguageRuntimeConfiguration>("GoLanguageRuntime") {
  override val icon: Icon = GoIcons.ICON
  override val displayName: String = "Go"
  override val configurableDescription: String = GoBundle.message("go.run.target.configure.label")
  override val launchDescription: String = GoBundle.message("go.run.target.run.label")
  override fun createDefaultConfig() = GoLanguageRuntimeConfiguration()

  /**
   * The config object is its own PersistentStateComponent, so it is returned directly instead of
   * wrapping it in a separate serializer.
   */
  override fun createSerializer(config: GoLanguageRuntimeConfiguration):PersistentStateComponent<*> = config

  override fun createConfigurable(project: Project,
                                  config: GoLanguageRuntimeConfiguration,
                                  targetEnvironmentType: TargetEnvironmentType<*>,
                                  targetSupplier: Supplier<TargetEnvironmentConfiguration>): Configurable =
    GoLanguageRuntimeConfigurable(config, targetEnvironmentType, targetSupplier, project)

  /**
   * Looks up, among the runtimes attached to the target, the one whose configuration has this
   * class. Returns null when the target has no Go runtime.
   */
  override fun findLanguageRuntime(target: TargetEnvironmentConfiguration): GoLanguageRuntimeConfiguration? {
    return target.runtimes.findByType(GoLanguageRuntimeConfiguration::class.java)
  }

  /**
   * Only run configurations built on GoRunConfigurationBase can use this runtime; any other
   * configuration type yields false.
   */
  fun isApplicableTo(runConfig: RunnerAndConfigurationSettings): Boolean {
    return runConfig.configuration is GoRunConfigurationBase<*>
  }

  /**
   * Returning null tells the platform there is nothing to detect. Introspection is offered only if
   * at least one of the three fields is empty or whitespace, and in that case the introspector
   * fills just the blank ones, apart from the version, which it always re-reads once a binary is
   * found.
   */
  override fun createIntrospector(config: GoLanguageRuntimeConfiguration): Introspector<GoLanguageRuntimeConfiguration>? {
    if (StringUtil.isEmptyOrSpaces(config.goBinaryPath) || StringUtil.isEmptyOrSpaces(config.goPath) || StringUtil.isEmptyOrSpaces(config.goVersion)) {
      return GoLanguageRuntimeIntrospector(config)
    }
    return null
  }

  /**
   * Copies the configuration through its persisted state, so the copy has the same saved field
   * values but is a separate object.
   */
  override fun duplicateConfig(config: GoLanguageRuntimeConfiguration): GoLanguageRuntimeConfiguration {
    return ContributedTypeBase.duplicatePersistentComponent(this, config)
  }

  companion object {

    /**
     * Volume ids are built from the GoCommandLineSetup simple name plus a suffix, which keeps the
     * two descriptors' ids distinct from each other.
     */
    @JvmField
    val PROJECT_SOURCES_VOLUME =
      VolumeDescriptor(GoCommandLineSetup::class.simpleName + ":projectSources",
                            GoBundle.message("go.run.target.project.sources.directory.label"),
                            GoBundle.message("go.run.target.project.sources.description"),
                            GoBundle.message("go.run.target.project.sources.directory.browsing.title"),
                            "",
                            "sources"
      )

    @JvmField
    val COMPILED_EXECUTABLES_VOLUME =
      VolumeDescriptor(GoCommandLineSetup::class.simpleName + ":compiledExecutables",
                            GoBundle.message("go.run.target.compiled.executables.directory.label"),
                            GoBundle.message("go.run.target.compiled.executables.description"),
                            GoBundle.message("go.run.target.compiled.executables.directory.browsing.title"),
                            "",
                            "executables"
      )

    /**
     * Same string that is passed to the LanguageRuntimeType constructor, so code that compares
     * type ids can use this constant.
     */
    @JvmStatic
    val TYPE_ID: String = "GoLanguageRuntime"
  }
}
