// Stand-in for the host: ConverterProvider, an extension that converts projects of an older format.
package com.intellij.conversion;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class ConverterProvider {
  public abstract @Nls @NotNull String getConversionDescription();

  public abstract @NotNull ProjectConverter createConverter(@NotNull ConversionContext context);
}
