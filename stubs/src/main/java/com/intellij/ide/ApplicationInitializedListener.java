// Stand-in for the host: ApplicationInitializedListener, run once the application's components are up.
package com.intellij.ide;

public interface ApplicationInitializedListener {
  void componentsInitialized();
}
