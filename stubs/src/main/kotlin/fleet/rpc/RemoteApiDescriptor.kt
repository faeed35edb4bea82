// Stand-in for the host: RemoteApiDescriptor, names a RemoteApi interface.
package fleet.rpc

import kotlin.reflect.KClass

class RemoteApiDescriptor<T : RemoteApi<*>>(val apiClass: KClass<T>)

inline fun <reified T : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<T> = RemoteApiDescriptor(T::class)
