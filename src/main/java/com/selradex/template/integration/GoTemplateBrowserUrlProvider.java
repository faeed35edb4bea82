/*
 * Lets the built-in web server handle open-in-browser requests for Go template files; for any
 * other file this provider declines the request.
 */
package com.selradex.template.integration;

import com.selradex.template.psi.GoTemplateFile;
import com.intellij.ide.browsers.OpenInBrowserRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.builtInWebServer.BuiltInWebBrowserUrlProvider;

public class GoTemplateBrowserUrlProvider extends BuiltInWebBrowserUrlProvider {
  @Override
  public boolean canHandleElement(@NotNull OpenInBrowserRequest request) {
    return request.getFile() instanceof GoTemplateFile;
  }
}
