// Stand-in for the host: the platform ConverterProvider.
package com.intellij.conversion;

public abstract class ConverterProvider {
}
