// Stand-in for the host: DiagramPresentationModel, how a diagram is laid out and shown.
package com.intellij.diagram;

public interface DiagramPresentationModel {
}
