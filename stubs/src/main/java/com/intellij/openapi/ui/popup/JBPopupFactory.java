// Stand-in for the host: JBPopupFactory, makes popups and balloons (on no screen: they are never shown, a chooser shown for an editor stays open there to choose from; on a screen an action group's popup is a menu, a chooser's a list).
package com.intellij.openapi.ui.popup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static @NotNull JBPopupFactory getInstance() {
    return INSTANCE;
  }

  /** Below the editor's caret. */
  public @NotNull RelativePoint guessBestPopupLocation(@NotNull Editor editor) {
    int line = editor.offsetToVisualPosition(editor.getCaretModel().getOffset()).line;
    return new RelativePoint(editor.getContentComponent(), new Point(0, (line + 1) * editor.getLineHeight()));
  }

  public @NotNull BalloonBuilder createBalloonBuilder(@NotNull JComponent content) {
    return new BalloonBuilder() {
      @Override
      public @NotNull BalloonBuilder setShadow(boolean shadow) {
        return this;
      }

      @Override
      public @NotNull BalloonBuilder setAnimationCycle(int time) {
        return this;
      }

      @Override
      public @NotNull BalloonBuilder setHideOnAction(boolean hideOnAction) {
        return this;
      }

      @Override
      public @NotNull BalloonBuilder setHideOnKeyOutside(boolean hide) {
        return this;
      }

      @Override
      public @NotNull BalloonBuilder setFillColor(@NotNull Color color) {
        return this;
      }

      @Override
      public @NotNull BalloonBuilder setBorderInsets(@Nullable Insets insets) {
        return this;
      }

      @Override
      public @NotNull Balloon createBalloon() {
        return new HiddenBalloon();
      }
    };
  }

  public <T> @NotNull IPopupChooserBuilder<T> createPopupChooserBuilder(@NotNull List<? extends T> list) {
    return new IPopupChooserBuilder<>() {
      private String myTitle = "";
      private Consumer<? super T> myCallback = item -> {};
      private ListCellRenderer<? super T> myRenderer;

      @Override
      public @NotNull IPopupChooserBuilder<T> setTitle(@NotNull String title) {
        myTitle = title;
        return this;
      }

      @Override
      public @NotNull IPopupChooserBuilder<T> setMovable(boolean movable) {
        return this;
      }

      @Override
      public @NotNull IPopupChooserBuilder<T> setResizable(boolean resizable) {
        return this;
      }

      @Override
      public @NotNull IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus) {
        return this;
      }

      @Override
      public @NotNull IPopupChooserBuilder<T> setItemChosenCallback(@NotNull Consumer<? super T> callback) {
        myCallback = callback;
        return this;
      }

      @Override
      public @NotNull IPopupChooserBuilder<T> setRenderer(@NotNull ListCellRenderer<? super T> renderer) {
        myRenderer = renderer;
        return this;
      }

      /**
       * On a screen, a small window by the editor (or the component) lists the items it holds when shown under the title; a click on one
       * closes it and hands that item to the callback. Without a screen, shown for an editor it stays open there until {@link #choose} or cancel.
       */
      @Override
      public @NotNull JBPopup createPopup() {
        Consumer<? super T> callback = myCallback;
        ListCellRenderer<? super T> renderer = myRenderer;
        if (GraphicsEnvironment.isHeadless()) {
          return new HiddenPopup() {
            private Editor myEditor;

            @Override
            public void showInBestPositionFor(@NotNull Editor editor) {
              myEditor = editor;
              editor.putUserData(OPEN_CHOOSER, new OpenChooser<T>(List.copyOf(list), callback));
            }

            @Override
            public void cancel() {
              if (myEditor != null) myEditor.putUserData(OPEN_CHOOSER, null);
            }
          };
        }
        JDialog window = new JDialog((Frame)null, myTitle);
        return new HiddenPopup() {
          @Override
          public void showInBestPositionFor(@NotNull Editor editor) {
            showUnderneathOf(editor.getContentComponent());
          }

          @Override
          public void showUnderneathOf(@NotNull Component component) {
            JList<T> items = new JList<>(new Vector<T>(list));
            if (renderer != null) items.setCellRenderer(renderer);
            items.addMouseListener(new MouseAdapter() {
              @Override
              public void mouseClicked(MouseEvent event) {
                T chosen = items.getSelectedValue();
                if (chosen == null) return;
                window.dispose();
                callback.accept(chosen);
              }
            });
            window.add(items);
            window.pack();
            window.setLocationRelativeTo(component);
            window.setVisible(true);
          }

          @Override
          public void cancel() {
            window.dispose();
          }
        };
      }
    };
  }

  /** The items of the chooser popup left open in the editor without a screen, or null when none is. */
  public static @Nullable List<?> getOpenChooser(@NotNull Editor editor) {
    OpenChooser<?> open = editor.getUserData(OPEN_CHOOSER);
    return open == null ? null : open.items();
  }

  /** Closes the chooser popup open in the editor and hands it the item, as a click on it does on a screen. */
  public static <T> void choose(@NotNull Editor editor, @NotNull T item) {
    @SuppressWarnings("unchecked") OpenChooser<T> open = (OpenChooser<T>)editor.getUserData(OPEN_CHOOSER);
    if (open == null || !open.items().contains(item)) return;
    editor.putUserData(OPEN_CHOOSER, null);
    open.callback().accept(item);
  }

  private static final Key<OpenChooser<?>> OPEN_CHOOSER = Key.create("JBPopupFactory.openChooser");

  /** A chooser popup open in an editor: its items and what takes the chosen one. */
  private record OpenChooser<T>(@NotNull List<? extends T> items, @NotNull Consumer<? super T> callback) {
  }

  public @NotNull JBPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup,
                                                 @NotNull DataContext dataContext, @Nullable ActionSelectionAid selectionAidMethod,
                                                 boolean showDisabledActions) {
    if (GraphicsEnvironment.isHeadless()) return new HiddenPopup();
    JPopupMenu menu = new JPopupMenu(title);
    for (AnAction action : actionGroup.getChildren(null)) {
      menu.add(action.getTemplatePresentation().getText())
        .addActionListener(e -> ActionUtil.performActionDumbAwareWithCallbacks(action, AnActionEvent.createFromDataContext("Popup", null, dataContext)));
    }
    return new HiddenPopup() {
      @Override
      public void showUnderneathOf(@NotNull Component component) {
        menu.show(component, 0, component.getHeight());
      }
    };
  }

  public enum ActionSelectionAid {
    NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS
  }

  /** A popup that no screen shows: nothing is chosen in it. */
  private static class HiddenPopup implements JBPopup {
    @Override
    public void showInBestPositionFor(@NotNull Editor editor) {
    }

    @Override
    public void showUnderneathOf(@NotNull Component component) {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void dispose() {
    }
  }

  /** A balloon that no screen shows; hiding it tells its listeners it closed. */
  private static final class HiddenBalloon implements Balloon {
    private final List<JBPopupListener> myListeners = new CopyOnWriteArrayList<>();
    private boolean myClosed;

    @Override
    public void show(@NotNull RelativePoint target, @NotNull Position preferredPosition) {
    }

    @Override
    public void hide() {
      if (myClosed) return;
      myClosed = true;
      for (JBPopupListener listener : myListeners) listener.onClosed(new LightweightWindowEvent(this, false));
    }

    @Override
    public void revalidate() {
    }

    @Override
    public void addListener(@NotNull JBPopupListener listener) {
      myListeners.add(listener);
    }

    @Override
    public void dispose() {
      hide();
    }
  }
}
