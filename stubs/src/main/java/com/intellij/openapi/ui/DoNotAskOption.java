// Stand-in for the host: the platform DoNotAskOption.
package com.intellij.openapi.ui;

public interface DoNotAskOption {
abstract class Adapter implements DoNotAskOption {
  }
}
