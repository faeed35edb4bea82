/*
 * Resolves element types by name through a factory function taken from an application service. The
 * first getElementType call fetches the supplier service and stores its function in a static
 * field, and later calls reuse that function. A name the function maps to null raises a
 * RuntimeException.
 */
package com.selradex.stubs;

import com.intellij.go.frontback.api.GoElementTypeFactorySupplier;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.Cancellation;
import com.intellij.psi.tree.IElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class GoElementTypeFactory {

  /**
   * Null until initFactory first runs.
   */
  private static Function<String, IElementType> ELEMENT_TYPES = null;

  @NotNull
  public static IElementType getElementType(@NotNull String name) {
    initFactory();
    IElementType elementType = ELEMENT_TYPES.apply(name);
    // The factory returns null for a name it does not know.
    if (elementType == null) {
      throw new RuntimeException("Unknown element type: " + name);
    }
    return elementType;
  }

  private static void initFactory() {
    if (ELEMENT_TYPES == null) {
      // Fetches the supplier service inside a non-cancellable section, so a cancellation cannot
      // interrupt the lookup.
      GoElementTypeFactorySupplier elementTypeFactorySupplier = Cancellation.forceNonCancellableSectionInClassInitializer(() -> {
        return ApplicationManager.getApplication().getService(GoElementTypeFactorySupplier.class);
      });
      ELEMENT_TYPES = elementTypeFactorySupplier.getElementTypeFactory();
    }
  }
}
