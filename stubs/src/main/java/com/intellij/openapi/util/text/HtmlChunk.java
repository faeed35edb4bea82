// Stand-in for the host: HtmlChunk, a piece of HTML (escaped text, raw markup or an element).
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

public abstract class HtmlChunk {
  /** Writes this chunk's HTML to {@code builder}. */
  public abstract void appendTo(@NotNull StringBuilder builder);

  public static @NotNull HtmlChunk text(@NotNull String text) {
    return new HtmlChunk() {
      @Override
      public void appendTo(@NotNull StringBuilder builder) {
        builder.append(StringUtil.escapeXmlEntities(text));
      }
    };
  }

  public static @NotNull HtmlChunk raw(@NotNull String html) {
    return new HtmlChunk() {
      @Override
      public void appendTo(@NotNull StringBuilder builder) {
        builder.append(html);
      }
    };
  }

  public static @NotNull HtmlChunk link(@NotNull String target, @NotNull String text) {
    return text(text).wrapWith("a").attr("href", target);
  }

  public @NotNull Element wrapWith(@NotNull String tagName) {
    return new Element(tagName, "", this);
  }

  public @NotNull Element bold() {
    return wrapWith("b");
  }

  public @NotNull Element strikethrough() {
    return wrapWith("s");
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    appendTo(builder);
    return builder.toString();
  }

  /** An HTML element with attributes around a child chunk. */
  public static final class Element extends HtmlChunk {
    private final String myTagName;
    private final String myAttributes;
    private final HtmlChunk myChild;

    private Element(@NotNull String tagName, @NotNull String attributes, @NotNull HtmlChunk child) {
      myTagName = tagName;
      myAttributes = attributes;
      myChild = child;
    }

    public @NotNull Element attr(@NotNull String name, @NotNull String value) {
      return new Element(myTagName, myAttributes + " " + name + "=\"" + StringUtil.escapeXmlEntities(value) + "\"", myChild);
    }

    @Override
    public void appendTo(@NotNull StringBuilder builder) {
      builder.append('<').append(myTagName).append(myAttributes).append('>');
      myChild.appendTo(builder);
      builder.append("</").append(myTagName).append('>');
    }
  }
}
