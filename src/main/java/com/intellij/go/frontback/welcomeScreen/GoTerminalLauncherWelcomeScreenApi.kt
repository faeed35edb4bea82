/*
 * Declares an internal RPC interface with one suspending click handler, plus a companion that
 * looks up its remote implementation at runtime.
 */
package com.intellij.go.frontback.welcomeScreen

import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import org.jetbrains.annotations.ApiStatus

@Rpc
@ApiStatus.Internal
interface GoTerminalLauncherWelcomeScreenApi : RemoteApi<Unit> {
    suspend fun onClick()

    companion object {
        @JvmStatic
        suspend fun getInstance(): GoTerminalLauncherWelcomeScreenApi? {
            // The lookup uses the generated descriptor, and the result is nullable, so callers
            // must handle null.
            return RemoteApiProviderService.resolve(remoteApiDescriptor<GoTerminalLauncherWelcomeScreenApi>())
        }
    }
}
