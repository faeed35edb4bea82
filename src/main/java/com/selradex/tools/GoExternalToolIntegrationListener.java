/*
 * Callback invoked when an external tool integration becomes enabled.
 */
package com.selradex.tools;

public interface GoExternalToolIntegrationListener {
  void integrationEnabled();
}
