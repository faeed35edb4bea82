/*
 * Runner settings with nothing to persist: readExternal and writeExternal are both empty, so the
 * element is neither read nor written.
 */
package com.selradex.profiler;

import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;

public class PprofProfilerRunnerSettings implements RunnerSettings {
  @Override
  public void readExternal(Element element) throws InvalidDataException {}

  @Override
  public void writeExternal(Element element) throws WriteExternalException {}
}
