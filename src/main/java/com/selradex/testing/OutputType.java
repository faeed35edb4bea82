package com.selradex.testing;

/**
 * The stream a line of test output came from.
 */
public enum OutputType {
  STDOUT, STDERR, SYSTEM
}
