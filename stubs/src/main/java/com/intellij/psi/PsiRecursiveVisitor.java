// Stand-in for the host: marks visitors that go down into children.
package com.intellij.psi;

public interface PsiRecursiveVisitor {
}
