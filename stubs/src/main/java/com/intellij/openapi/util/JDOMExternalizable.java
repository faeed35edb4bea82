// Stand-in for the host: the platform JDOMExternalizable.
package com.intellij.openapi.util;

public interface JDOMExternalizable {
}
