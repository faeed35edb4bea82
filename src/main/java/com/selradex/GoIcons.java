/*
 * Gathers the icons the Go plugin shows for files, run and debug actions and code elements, as
 * interface constants initialized when the interface is first used. Most come from
 * GoGeneratedIcons or from platform icons via AllIcons and IconManager. The syntax-update and
 * escape-analysis icons are loaded again by path through IconLoader, relative to this interface.
 * Helper builds composite icons such as NEW_TEST, which layers the platform New mark over the Go
 * icon.
 */
package com.selradex;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.IconManager;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.PlatformIcons;
import com.intellij.ui.icons.IconReplacer;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public interface GoIcons {
  @NotNull
  Icon ICON = GoGeneratedIcons.GO;
  Icon DEP = GoGeneratedIcons.Dep;
  Icon GO_WORK = GoGeneratedIcons.GoWork;
  Icon GO_MOD = GoGeneratedIcons.GoMod;
  Icon GO_SUM = GoGeneratedIcons.GoSum;
  Icon GO_REMOTE_DEBUG_ICON = GoGeneratedIcons.RemoteDebug;
  @NotNull Icon TYPE = AllIcons.Nodes.Type;
  @NotNull Icon IMPORT_ALIAS = GoGeneratedIcons.ImportAlias;
  Icon INTERFACE = IconManager.getInstance().getPlatformIcon(PlatformIcons.Interface);
  Icon APPLICATION_RUN = GoGeneratedIcons.RunApplication;
  Icon TEST_RUN = GoGeneratedIcons.RunTest;
  /**
   * Declared after ICON, whose value it uses, and the layered icon is only built when it is first
   * used.
   */
  Icon NEW_TEST = Helper.createIcon(ICON, AllIcons.Actions.New);

  Icon METHOD = IconManager.getInstance().getPlatformIcon(PlatformIcons.Method);
  Icon FUNCTION = IconManager.getInstance().getPlatformIcon(PlatformIcons.Function);
  Icon VARIABLE = IconManager.getInstance().getPlatformIcon(PlatformIcons.Variable);
  Icon CONSTANT = AllIcons.Nodes.Constant;
  Icon PARAMETER = IconManager.getInstance().getPlatformIcon(PlatformIcons.Parameter);
  Icon FIELD = IconManager.getInstance().getPlatformIcon(PlatformIcons.Field);
  Icon LABEL = null;
  Icon RECEIVER = IconManager.getInstance().getPlatformIcon(PlatformIcons.Parameter);
  Icon PACKAGE = IconManager.getInstance().getPlatformIcon(PlatformIcons.Package);
  Icon DIRECTORY = IconManager.getInstance().getPlatformIcon(PlatformIcons.Folder);
  Icon VENDOR_DIRECTORY = GoGeneratedIcons.Vendor;

  @NotNull Icon RECORD_DEBUG = GoGeneratedIcons.RecordDebug;

  Icon ADD_DATASOURCE = GoGeneratedIcons.AddDatasource;

  Icon WELCOME_DOCKER_FALLBACK = GoGeneratedIcons.WelcomeDockerFallback;

  Icon WELCOME_KUBERNETES_FALLBACK = GoGeneratedIcons.WelcomeKubernetesFallback;

  Icon SYNTAX_UPDATE = IconLoader.getIcon("icons/syntaxUpdate.svg", GoIcons.class);
  Icon ESCAPE_ANALYSIS_ESCAPE = IconLoader.getIcon("icons/escapeAnalysisEscape.svg", GoIcons.class);
  Icon ESCAPE_ANALYSIS_LEAK = IconLoader.getIcon("icons/escapeAnalysisLeak.svg", GoIcons.class);
  Icon ESCAPE_ANALYSIS_CAN_INLINE = IconLoader.getIcon("icons/escapeAnalysisCanInline.svg", GoIcons.class);
  Icon ESCAPE_ANALYSIS_INLINED = IconLoader.getIcon("icons/escapeAnalysisInlined.svg", GoIcons.class);
  Icon ESCAPE_ANALYSIS_OTHER = IconLoader.getIcon("icons/escapeAnalysisOther.svg", GoIcons.class);
  Icon ESCAPE_ANALYSIS_HINT = IconLoader.getIcon("icons/escapeAnalysisHint.svg", GoIcons.class);
  Icon ESCAPE_ANALYSIS_TOOL_WINDOW = IconLoader.getIcon("icons/escapeAnalysisToolWindow.svg", GoIcons.class);

  final class Helper {
    private Helper() {
    }

    /**
     * Wraps the layering in a lazy icon, so neither input is touched until the result is first
     * used; mark is drawn as the upper layer over icon, with no shift.
     */
    public static Icon createIcon(Icon icon, Icon mark) {
      return IconLoader.createLazy(() -> LayeredIcon.create(icon, mark));
    }

    /**
     * Two-layer icon with the base in layer 0 and the mark in layer 1, annotated as deprecated for
     * removal.
     */
    @Deprecated(since = "2023.3", forRemoval = true)
    private static class LayeredIconWithShift extends LayeredIcon {
      LayeredIconWithShift(@NotNull Icon base, Icon mark) {
        super(2);
        setIcon(base, 0);
        // the mark is shifted right by half of the base icon's width
        setIcon(mark, 1, 0, base.getIconWidth() / 2);
      }

      /**
       * Reports only the base icon's height, so the offset mark does not make the composite
       * taller; requireNonNull fails fast if layer 0 is empty.
       */
      @Override
      public int getIconHeight() {
        return Objects.requireNonNull(getIcon(0)).getIconHeight();
      }

      /**
       * Applies the replacer to the base layer only and keeps the mark as it is, rebuilding
       * through the constructor so that the offset is recomputed from the new base's width.
       */
      @NotNull
      @Override
      public LayeredIconWithShift replaceBy(@NotNull IconReplacer replacer) {
        return new LayeredIconWithShift(replacer.replaceIcon(Objects.requireNonNull(getIcon(0))), getIcon(1));
      }
    }
  }
}
