/*
 * Renders Go method elements in list cells. Each cell is labelled with the name of the owning
 * type, optionally followed by the method name, and gets an icon chosen by element kind. When the
 * renderer has a project, sorting puts project elements ahead of the rest.
 */
package com.selradex.go;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.intellij.codeInsight.navigation.GotoImplementationHandler;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.Comparator;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMethodRenderer extends DefaultPsiElementCellRenderer {
  /**
   * Shared instance with no project; getSameNames returns it when there is no context element.
   */
  public static final GoMethodRenderer SAME_NAMES = new GoMethodRenderer(false);
  private final boolean myHasDifferentNames;
  @Nullable private final Project myProject;

  /**
   * A non-null context always produces a fresh instance bound to that context's project.
   */
  @Contract(pure = true, value = "!null -> new")
  public static @NotNull GoMethodRenderer getSameNames(@Nullable PsiElement context) {
    return context == null ? SAME_NAMES : new GoMethodRenderer(false, context.getProject());
  }

  private GoMethodRenderer(boolean hasDifferentNames) {
    this(hasDifferentNames, null);
  }

  private GoMethodRenderer(boolean hasDifferentNames, @Nullable Project project) {
    myHasDifferentNames = hasDifferentNames;
    myProject = project;
  }

  @Override
  public String getElementText(PsiElement element) {
    String typeText = GoMethodRenderingInfo.getTypeText(element);
    if (myHasDifferentNames && element instanceof GoNamedElement) {
      String name = ((GoNamedElement)element).getName();
      // For receiver type Foo and method Bar this gives "Foo.Bar"; with no type text it gives just
      // "Bar".
      return typeText != null ? typeText + "." + name : name;
    }
    // A bundle message stands in when no type text can be derived.
    return ObjectUtils.notNull(typeText, GoBundle.message("go.empty.element.text"));
  }

  @Override
  protected Icon getIcon(PsiElement element) {
    // A method icon is used when names differ. Otherwise an interface method spec gets the
    // interface icon and anything else gets the type icon.
    return myHasDifferentNames ? GoIcons.METHOD : element instanceof GoMethodSpec ? GoIcons.INTERFACE : GoIcons.TYPE;
  }

  @Override
  public Comparator<PsiElement> getComparator() {
    if (myProject == null) {
      return super.getComparator();
    }
    else {
      // Project elements come first, and ties fall back to the default comparator.
      return GotoImplementationHandler.projectElementsFirst(myProject).thenComparing(super.getComparator());
    }
  }
}
