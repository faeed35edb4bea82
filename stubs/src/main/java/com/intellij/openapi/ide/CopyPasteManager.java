// Stand-in for the host: CopyPasteManager, the clipboard (kept in memory when there is no system clipboard).
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();

  private final Clipboard myClipboard = GraphicsEnvironment.isHeadless() ? new Clipboard("CopyPasteManager")
                                                                         : Toolkit.getDefaultToolkit().getSystemClipboard();

  public static @NotNull CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(@NotNull Transferable content) {
    // Only sets the clipboard, while the IDE's CopyPasteManager also adds the content to its paste
    // history and tells its listeners.
    myClipboard.setContents(content, null);
  }

  public @Nullable Object getContents(@NotNull DataFlavor flavor) {
    try {
      Transferable contents = myClipboard.getContents(null);
      return contents != null && contents.isDataFlavorSupported(flavor) ? contents.getTransferData(flavor) : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
