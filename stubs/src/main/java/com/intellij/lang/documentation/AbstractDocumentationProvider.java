// Stand-in for the host: a documentation provider that gives nothing unless a member is overridden.
package com.intellij.lang.documentation;

public abstract class AbstractDocumentationProvider implements DocumentationProvider {
}
