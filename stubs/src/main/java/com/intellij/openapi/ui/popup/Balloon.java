// Stand-in for the host: the platform Balloon.
package com.intellij.openapi.ui.popup;

public interface Balloon extends com.intellij.openapi.Disposable {
enum Position {
    below, above
  }
}
