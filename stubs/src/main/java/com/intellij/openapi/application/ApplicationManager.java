// Stand-in for the host: ApplicationManager, the holder of the running Application.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;
import org.jetbrains.annotations.NotNull;

public class ApplicationManager {
  private static volatile Application ourApplication;

  /** The running application; the host's plain one is made on first use. */
  public static Application getApplication() {
    Application application = ourApplication;
    if (application == null) {
      synchronized (ApplicationManager.class) {
        if (ourApplication == null) ourApplication = new ApplicationImpl(false);
        application = ourApplication;
      }
    }
    return application;
  }

  public static void setApplication(@NotNull Application application) {
    ourApplication = application;
  }
}
