// Stand-in for the host: JDomConvertingUtil, reads XML files for project conversion.
package com.intellij.ide.impl.convert;

import com.intellij.conversion.CannotConvertException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;

public final class JDomConvertingUtil {
  private JDomConvertingUtil() {
  }

  /** The root element of the XML file. */
  public static @NotNull Element load(@NotNull Path file) throws CannotConvertException {
    try (InputStream in = Files.newInputStream(file)) {
      return new SAXBuilder().build(in).getRootElement();
    }
    catch (IOException | JDOMException e) {
      throw new CannotConvertException(file + ": " + e.getMessage(), e);
    }
  }
}
