// Stand-in for the host: the platform CodeStyleConfigurableWrapper.
package com.intellij.application.options;

public class CodeStyleConfigurableWrapper {
}
