/*
 * Holds string keys that name welcome-screen features, grouped into settings, scratch and
 * tool-window entries; as compile-time constants they are inlined wherever used.
 */
package com.intellij.go.frontback.welcomeScreen

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object GoWelcomeScreenFeatureIds {
    /**
     * Every key is distinct, so features can be told apart by exact string equality.
     */
    const val PLUGINS_SETTINGS_FEATURE_KEY: String = "plugins.settings"
    const val HTTP_CLIENT_SCRATCH_FEATURE_KEY: String = "http.client.scratch"

    // tool windows
    const val DOCKER_TOOLWINDOW_FEATURE_KEY: String = "docker.toolwindow"
    const val DATABASE_TOOLWINDOW_FEATURE_KEY: String = "database.toolwindow"
    const val KUBERNETES_TOOLWINDOW_FEATURE_KEY: String = "kubernetes.toolwindow"
    const val TERRAFORM_TOOLWINDOW_FEATURE_KEY: String = "terraform.toolwindow"
    const val TERMINAL_TOOLWINDOW_FEATURE_KEY: String = "terminal.toolwindow"
}
