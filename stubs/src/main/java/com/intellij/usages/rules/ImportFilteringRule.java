// Stand-in for the host: the rule that hides usages in imports.
package com.intellij.usages.rules;

public abstract class ImportFilteringRule implements UsageFilteringRule {
}
