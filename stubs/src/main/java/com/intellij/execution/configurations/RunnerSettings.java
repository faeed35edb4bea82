// Stand-in for the host: RunnerSettings, settings a program runner keeps per configuration.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

public interface RunnerSettings {
  void readExternal(Element element) throws InvalidDataException;

  void writeExternal(Element element) throws WriteExternalException;
}
