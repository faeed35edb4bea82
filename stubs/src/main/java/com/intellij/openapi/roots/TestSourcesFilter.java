// Stand-in for the host: the platform TestSourcesFilter.
package com.intellij.openapi.roots;

public abstract class TestSourcesFilter {
}
