// Stand-in for the host: the platform ReadActionProcessor.
package com.intellij.openapi.application;

public abstract class ReadActionProcessor<T> {
}
