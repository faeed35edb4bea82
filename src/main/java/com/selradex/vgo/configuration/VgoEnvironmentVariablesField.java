package com.selradex.vgo.configuration;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTextField;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A field for the environment variables of the go command (GOPROXY, GOPRIVATE, ...), written as
 * {@code NAME=value} entries separated by ';'.
 */
public class VgoEnvironmentVariablesField extends JTextField {
  private final boolean myPassParentEnvs;

  public VgoEnvironmentVariablesField(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  /**
   * Whether the environment of the IDE is passed on besides these variables.
   */
  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  @NotNull
  public Map<String, String> getEnvs() {
    Map<String, String> result = new LinkedHashMap<>();
    for (String entry : getText().split(";")) {
      int eq = entry.indexOf('=');
      if (eq <= 0) continue;
      String name = entry.substring(0, eq).trim();
      if (!name.isEmpty()) result.put(name, entry.substring(eq + 1).trim());
    }
    return result;
  }

  public void setEnvs(@NotNull Map<String, String> envs) {
    StringBuilder sb = new StringBuilder();
    envs.forEach((name, value) -> {
      if (sb.length() > 0) sb.append(';');
      sb.append(name).append('=').append(value);
    });
    setText(sb.toString());
  }
}
