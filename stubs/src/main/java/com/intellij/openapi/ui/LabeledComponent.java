// Stand-in for the host: LabeledComponent, a component with a label above it.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class LabeledComponent<Comp extends JComponent> extends JPanel {
  private final JLabel myLabel = new JLabel();
  private Comp myComponent;

  public LabeledComponent() {
    super(new BorderLayout());
    // The label stays fixed above the component here, while the host class can move it to another
    // side with setLabelLocation.
    add(myLabel, BorderLayout.NORTH);
  }

  public void setComponent(@NotNull Comp component) {
    if (myComponent != null) remove(myComponent);
    myComponent = component;
    add(component, BorderLayout.CENTER);
  }

  public Comp getComponent() {
    return myComponent;
  }

  public void setText(@Nls String text) {
    myLabel.setText(text);
  }

  public @Nls String getText() {
    return myLabel.getText();
  }
}
