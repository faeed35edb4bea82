// Stand-in for the host: BuiltInWebBrowserUrlProvider, serves files through the built-in web server to a browser.
package org.jetbrains.builtInWebServer;

import com.intellij.ide.browsers.OpenInBrowserRequest;

import org.jetbrains.annotations.NotNull;

public abstract class BuiltInWebBrowserUrlProvider {
  /** Whether the provider serves the request's file. */
  public abstract boolean canHandleElement(@NotNull OpenInBrowserRequest request);
}
