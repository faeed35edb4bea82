// Stand-in for the host: the platform ComboBox.
package com.intellij.openapi.ui;

public class ComboBox<E> extends javax.swing.JComboBox<E> {
}
