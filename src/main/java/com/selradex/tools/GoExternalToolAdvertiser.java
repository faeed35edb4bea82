/*
 * Contract for an advertiser whose activity is switched on by start and off by stop.
 */
package com.selradex.tools;

public interface GoExternalToolAdvertiser {
  void start();

  void stop();
}
