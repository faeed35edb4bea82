// Stand-in for the host: ConversionProcessor, converts one kind of settings file.
package com.intellij.conversion;

import org.jetbrains.annotations.NotNull;

public abstract class ConversionProcessor<Settings> {
  public abstract boolean isConversionNeeded(@NotNull Settings settings);

  public abstract void process(@NotNull Settings settings) throws CannotConvertException;
}
