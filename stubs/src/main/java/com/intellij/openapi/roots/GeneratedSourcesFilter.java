// Stand-in for the host: the platform GeneratedSourcesFilter.
package com.intellij.openapi.roots;

public abstract class GeneratedSourcesFilter {
}
