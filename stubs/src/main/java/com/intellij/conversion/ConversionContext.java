// Stand-in for the host: the platform ConversionContext.
package com.intellij.conversion;

public interface ConversionContext {
}
