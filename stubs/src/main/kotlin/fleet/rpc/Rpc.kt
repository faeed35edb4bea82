// Stand-in for the host: Rpc, marks a RemoteApi interface.
package fleet.rpc

@Target(AnnotationTarget.CLASS)
annotation class Rpc
