// Stand-in for the host: one usage shown in a usage view.
package com.intellij.usages;

public interface Usage {
}
