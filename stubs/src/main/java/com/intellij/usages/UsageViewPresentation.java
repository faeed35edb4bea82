// Stand-in for the host: the texts of a usage view (tab and target names).
package com.intellij.usages;

public class UsageViewPresentation {
}
