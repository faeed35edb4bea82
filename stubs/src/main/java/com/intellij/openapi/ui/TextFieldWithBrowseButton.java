// Stand-in for the host: the platform TextFieldWithBrowseButton.
package com.intellij.openapi.ui;

public class TextFieldWithBrowseButton extends javax.swing.JPanel {
}
