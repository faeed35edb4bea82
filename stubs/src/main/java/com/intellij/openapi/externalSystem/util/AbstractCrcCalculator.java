// Stand-in for the host: the platform AbstractCrcCalculator.
package com.intellij.openapi.externalSystem.util;

public abstract class AbstractCrcCalculator {
}
