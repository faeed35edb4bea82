// Stand-in for the host: the platform CodeStyleAbstractConfigurable.
package com.intellij.application.options;

public abstract class CodeStyleAbstractConfigurable {
}
