// Stand-in for the host: RemoteApi, an interface whose calls may go to another process.
package fleet.rpc

interface RemoteApi<Metadata>
