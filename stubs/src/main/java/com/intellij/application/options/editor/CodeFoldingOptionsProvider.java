// Stand-in for the host: the platform CodeFoldingOptionsProvider.
package com.intellij.application.options.editor;

public interface CodeFoldingOptionsProvider extends com.intellij.openapi.options.UnnamedConfigurable {
}
