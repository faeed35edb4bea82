// Stand-in for the host: Text, a run of character data inside a JDOM element.
package org.jdom;

import org.jetbrains.annotations.NotNull;

public class Text extends Content {
  private final String myText;

  public Text(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }
}
