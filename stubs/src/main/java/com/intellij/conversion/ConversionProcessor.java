// Stand-in for the host: the platform ConversionProcessor.
package com.intellij.conversion;

public abstract class ConversionProcessor<Settings> {
}
