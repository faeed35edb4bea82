/*
 * Shows a small one-line Go code editor in a balloon near the caret so the user can type a
 * format-string argument into the given code fragment. show binds an EditorTextField to the
 * fragment's document, then showBalloon wraps it in a balloon owned by the project's plugin
 * disposable. showBalloon also wires Enter and Escape handling, widens the field as text is typed,
 * and closes the balloon when a navigation action runs. onComplete runs after Enter or after such
 * an action, but not after Escape. The listeners added to the field are removed again when the
 * balloon closes.
 */
package com.selradex.intentions.fmtstring;

import com.selradex.GoFileType;
import com.selradex.GoPluginDisposable;
import com.selradex.psi.GoCodeFragment;
import com.intellij.codeInsight.intention.impl.QuickEditAction;
import com.intellij.codeInsight.navigation.actions.GotoDeclarationAction;
import com.intellij.codeInsight.navigation.actions.GotoImplementationAction;
import com.intellij.codeInsight.navigation.actions.GotoTypeDeclarationAction;
import com.intellij.ide.actions.GotoActionBase;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.AnActionResult;
import com.intellij.openapi.actionSystem.ex.AnActionListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoAddFmtStringArgumentPopup {
  public static void show(@NotNull final Editor editor,
                          @NotNull final Project project,
                          @NotNull GoCodeFragment codeFragment,
                          @NotNull final Runnable onComplete) {
    final EditorTextField textField = createEditorTextField(project, codeFragment);
    // A fragment with no backing document shows nothing, and onComplete is then never run.
    if (textField != null) {
      showBalloon(editor, GoPluginDisposable.getInstance(project), textField, onComplete);
    }
  }

  @Nullable
  private static EditorTextField createEditorTextField(@NotNull Project project, @NotNull GoCodeFragment codeFragment) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(codeFragment);
    if (document == null) return null;
    // The false and true arguments make the field editable and single-line, with Go highlighting
    // on the fragment's own document, so typed text goes straight into the code fragment.
    EditorTextField textField = new EditorTextField(document, project, GoFileType.INSTANCE, false, true) {
      @NotNull
      @Override
      protected EditorEx createEditor() {
        EditorEx editor = super.createEditor();
        editor.setHorizontalScrollbarVisible(false);
        editor.setVerticalScrollbarVisible(false);
        editor.getSettings().setUseSoftWraps(false);
        editor.getSettings().setLineCursorWidth(EditorUtil.getDefaultCaretWidth());
        // Copying the component font into the editor's colour scheme makes the inner editor draw
        // text in the font that showBalloon measures widths with.
        editor.getColorsScheme().setEditorFontName(getFont().getFontName());
        editor.getColorsScheme().setEditorFontSize(getFont().getSize());
        return editor;
      }

      @Override
      protected void onEditorAdded(@NotNull Editor editor) {
        super.onEditorAdded(editor);
        // Typing lands in the editor's content component, so key listeners already on the text
        // field are copied there; this is how the Enter and Escape handler from showBalloon sees
        // keystrokes.
        for (KeyListener listener : getKeyListeners()) {
          editor.getContentComponent().addKeyListener(listener);
        }
        // don't treat Tab Shift-Tab keys as focus change keys
        editor.getContentComponent().setFocusTraversalKeysEnabled(false);
      }

      @Override
      public synchronized void removeKeyListener(KeyListener l) {
        super.removeKeyListener(l);
        // also detach the listener from the editor component it was forwarded to
        Editor editor = getEditor();
        if (editor != null) {
          editor.getContentComponent().removeKeyListener(l);
        }
      }
    };
    textField.setFontInheritedFromLAF(false);
    textField.setFont(EditorUtil.getEditorFont());
    return textField;
  }

  private static void showBalloon(@NotNull final Editor editor,
                                  @NotNull Disposable parent,
                                  @NotNull final EditorTextField editorTextField,
                                  @NotNull final Runnable onComplete) {
    // With no animation and no hiding on actions or outside keys, the balloon stays up while the
    // user works, and the explicit hide calls below close it.
    final Balloon balloon = JBPopupFactory.getInstance().createBalloonBuilder(editorTextField)
      .setShadow(true)
      .setAnimationCycle(0)
      .setHideOnAction(false)
      .setHideOnKeyOutside(false)
      .setFillColor(UIUtil.getPanelBackground())
      .setBorderInsets(JBUI.insets(3))
      .createBalloon();
    // Registering under the plugin disposable disposes a still-open balloon with the project; the
    // message bus connection below is tied to the balloon, so it ends with it.
    Disposer.register(parent, balloon);

    final KeyAdapter keyListener = new KeyAdapter() {
      @Override
      public void keyPressed(@NotNull KeyEvent e) {
        // Enter hides the balloon and then runs onComplete, while Escape only hides it, discarding
        // the edit as far as this class is concerned.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          balloon.hide();
          onComplete.run();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          balloon.hide();
        }
      }
    };
    editorTextField.addKeyListener(keyListener);

    final FontMetrics fontMetrics = editorTextField.getFontMetrics(editorTextField.getFont());
    // The width of four digits is a fixed margin; after typing "a + b" the preferred width becomes
    // that margin plus the measured width of "a + b".
    final int minimalWidth = fontMetrics.stringWidth("1234");
    editorTextField.setPreferredWidth(minimalWidth);
    final DocumentListener documentListener = new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        final String currentArgumentText = editorTextField.getText();
        final int currentArgumentTextWidth = fontMetrics.stringWidth(currentArgumentText);
        editorTextField.setPreferredWidth(minimalWidth + currentArgumentTextWidth);
        // Revalidating lets the balloon resize to the new preferred width of the field.
        balloon.revalidate();
      }
    };
    editorTextField.addDocumentListener(documentListener);

    // The four checks cover go to declaration, type declaration, implementation and any
    // GotoActionBase action. Each hides the balloon and queues onComplete with invokeLater, so it
    // runs after the current action has finished rather than inside it.
    ApplicationManager.getApplication().getMessageBus().connect(balloon).subscribe(AnActionListener.TOPIC, new AnActionListener() {
      @Override
      public void afterActionPerformed(@NotNull AnAction action, @NotNull AnActionEvent event, @NotNull AnActionResult result) {
        if (action instanceof GotoDeclarationAction || action instanceof GotoTypeDeclarationAction
            || action instanceof GotoImplementationAction || action instanceof GotoActionBase) {
          balloon.hide();
          ApplicationManager.getApplication().invokeLater(onComplete);
        }
      }
    });

    balloon.addListener(new JBPopupListener() {
      @Override
      public void onClosed(@NotNull LightweightWindowEvent event) {
        // The overridden removeKeyListener also detaches the listener from the inner editor
        // component it was copied to.
        editorTextField.removeKeyListener(keyListener);
        editorTextField.removeDocumentListener(documentListener);
      }
    });

    Balloon.Position position = QuickEditAction.getBalloonPosition(editor);
    RelativePoint point = JBPopupFactory.getInstance().guessBestPopupLocation(editor);
    // When the balloon is placed above, the anchor is moved up by one editor line height before
    // showing.
    if (position == Balloon.Position.above) {
      Point p = point.getPoint();
      point = new RelativePoint(point.getComponent(), new Point(p.x, p.y - editor.getLineHeight()));
    }
    balloon.show(point, position);
    // Focus moves into the field so the user can type at once without clicking.
    editorTextField.requestFocus();
  }
}
