// Stand-in for the host: InputRedirectAware, a run configuration whose input may come from a file.
package com.intellij.execution;

import org.jetbrains.annotations.Nullable;

public interface InputRedirectAware {
  interface InputRedirectOptions {
    boolean isRedirectInput();

    void setRedirectInput(boolean value);

    @Nullable String getRedirectInputPath();

    void setRedirectInputPath(@Nullable String value);
  }
}
