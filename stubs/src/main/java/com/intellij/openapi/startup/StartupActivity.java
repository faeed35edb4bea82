// Stand-in for the host: the platform StartupActivity.
package com.intellij.openapi.startup;

public interface StartupActivity {
interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }

  interface Background extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }
}
