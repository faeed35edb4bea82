/*
 * Extension point through which other plugins can switch off individual Go error-annotator
 * visitors, each identified by its visitor class.
 */
package com.selradex.highlighting;

import com.selradex.psi.GoVisitor;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;

public interface GoErrorAnnotatorSuppressor {
  ExtensionPointName<GoErrorAnnotatorSuppressor> EP_NAME = ExtensionPointName.create("com.selradex.highlighting.errorAnnotatorSuppressor");

  boolean isSuppressed(@NotNull Class<? extends GoVisitor> visitorClass);
}
