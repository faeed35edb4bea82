// Stand-in for the host: the platform ProjectConverter.
package com.intellij.conversion;

public abstract class ProjectConverter {
}
