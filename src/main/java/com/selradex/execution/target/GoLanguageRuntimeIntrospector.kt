/*
 * Fills in blank fields of a Go runtime configuration by running one-line shell commands on the
 * target through an Introspectable. The Go binary lookup runs first, and both the GOPATH and
 * version queries are chained onto its future. Each successful answer is written straight into the
 * shared config, and the returned future completes with that same config once the GOPATH and
 * version steps finish. When no binary can be found, the later steps complete with an empty string
 * and leave their fields unchanged.
 */
package com.selradex.execution.target

import com.intellij.execution.target.LanguageRuntimeType.Introspectable
import com.intellij.execution.target.LanguageRuntimeType.Introspector
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.text.nullize
import java.util.concurrent.CompletableFuture

class GoLanguageRuntimeIntrospector(val config: GoLanguageRuntimeConfiguration) : Introspector<GoLanguageRuntimeConfiguration> {
    override fun introspect(subject: Introspectable): CompletableFuture<GoLanguageRuntimeConfiguration> {
        // A binary path that is already set is reused as it is, so `which` only runs when the
        // field is blank; nullize turns empty output into null, which leaves the path unset and
        // makes the later steps skip their commands.
        val goBinaryPromise = if (config.goBinaryPath.isBlank()) {
            subject.promiseOneLineScript("/usr/bin/which go").thenApply { goBinary -> goBinary?.trim()?.nullize()?.also { config.goBinaryPath = it } }
        }
        else {
            CompletableFuture.completedFuture(config.goBinaryPath)
        }

        // GOPATH is asked of the resolved binary only when the field is blank, so a value the user
        // entered is never overwritten.
        val goPathPromise =
            if (config.goPath.isBlank()) {
                goBinaryPromise.thenCompose { goBinary ->
                    if (goBinary != null) {
                        subject.promiseOneLineScript("$goBinary env GOPATH").thenApply { goPath -> goPath?.trim()?.nullize()?.also { config.goPath = it } }
                    }
                    else {
                        CompletableFuture.completedFuture("")
                    }
                }
            }
            else {
                CompletableFuture.completedFuture(config.goPath)
            }

        // The version is queried whenever a binary is known, even if goVersion is already set. For
        // output "go version X Y", the prefix is stripped and "X Y" is stored.
        val versionPromise =
            goBinaryPromise.thenCompose {goBinary->
                if (goBinary != null) {
                    subject.promiseOneLineScript("$goBinary version").thenApply { goVersion ->
                        goVersion?.removePrefix("go version")?.trim()?.nullize()?.also { config.goVersion = it }
                    }
                }
                else {
                    CompletableFuture.completedFuture("")
                }
            }

        // goBinaryPromise is not listed because both awaited futures already depend on it.
        return CompletableFuture.allOf(goPathPromise, versionPromise).thenApply { config }
    }

    companion object {
        /**
         * splitByLines with true drops empty lines, so the first non-empty line of the output is
         * returned. Null script output stays null.
         */
        private fun Introspectable.promiseOneLineScript(script: String): CompletableFuture<String?> {
            return promiseExecuteScript(script).thenApply {
                it?.let { StringUtil.splitByLines(it, true)?.firstOrNull() }
            }
        }
    }
}
