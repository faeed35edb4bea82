// Stand-in for the host: receives the highlights that passes produce.
package com.intellij.codeInsight.daemon.impl;

public class HighlightInfoProcessor {
}
