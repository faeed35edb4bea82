// Stand-in for the host: IdeFrameImpl, the host's main window.
package com.intellij.openapi.wm.impl;

import javax.swing.JFrame;

public class IdeFrameImpl extends JFrame {
}
