// Stand-in for the host: IconReplacer, maps an icon to another (for example a themed variant).
package com.intellij.ui.icons;

import javax.swing.Icon;

public interface IconReplacer {
  Icon replaceIcon(Icon icon);
}
