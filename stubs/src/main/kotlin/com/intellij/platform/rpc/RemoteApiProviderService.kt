// Stand-in for the host: RemoteApiProviderService, finds the implementation of a RemoteApi (the stand-in host runs no remote side).
package com.intellij.platform.rpc

import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor

object RemoteApiProviderService {
  /** There is no other process to reach, so no implementation is found. */
  suspend fun <T : RemoteApi<Unit>> resolve(descriptor: RemoteApiDescriptor<T>): T? = null
}
