// Stand-in for the host: CodeFoldingOptionsProvider, an extension that adds options to the code folding settings.
package com.intellij.application.options.editor;

import com.intellij.openapi.options.UnnamedConfigurable;

public interface CodeFoldingOptionsProvider extends UnnamedConfigurable {
}
