// Stand-in for the host: CancellablePromise, a result computed later that can be cancelled.
package org.jetbrains.concurrency;

import java.util.concurrent.Future;

public interface CancellablePromise<T> extends Promise<T>, Future<T> {
}
