/*
 * A find-usages dialog for Go methods that adds a checkbox for also searching base methods, backed
 * by GoMethodFindUsagesOptions. createFindWhatPanel builds the checkbox from the current options.
 * calcFindUsagesOptions copies its state back, and doOKAction persists the options once the dialog
 * accepts.
 */
package com.selradex.usages;

import com.selradex.i18n.GoBundle;
import com.intellij.find.findUsages.CommonFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.psi.PsiElement;
import com.intellij.ui.StateRestoringCheckBox;
import com.intellij.util.ui.UIUtil;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class GoMethodFindUsagesDialog extends CommonFindUsagesDialog {
  private StateRestoringCheckBox myFindBaseMethodsCombo;

  GoMethodFindUsagesDialog(@NotNull PsiElement element,
                           boolean overrides,
                           boolean toShowInNewTab,
                           boolean mustOpenInNewTab,
                           boolean isSingleFile,
                           @NotNull FindUsagesHandler handler) {
    // A fresh options object is built with the overrides flag. The panel later reads its initial
    // state from this object.
    super(element, element.getProject(), new GoMethodFindUsagesOptions(element.getProject(), overrides), toShowInNewTab, mustOpenInNewTab, isSingleFile, handler);
  }

  @Override
  protected void doOKAction() {
    super.doOKAction();
    // Options are saved only when shouldDoOkAction holds, so a rejected OK persists nothing.
    if (shouldDoOkAction() && myFindUsagesOptions instanceof GoMethodFindUsagesOptions) {
      ((GoMethodFindUsagesOptions) myFindUsagesOptions).saveOptions();
    }
  }

  @Override
  public void calcFindUsagesOptions(FindUsagesOptions options) {
    super.calcFindUsagesOptions(options);
    if (options instanceof GoMethodFindUsagesOptions) {
      // The option is overwritten only when isToChange accepts the checkbox; otherwise
      // findBaseMethods keeps its earlier value.
      if (isToChange(myFindBaseMethodsCombo)) {
        ((GoMethodFindUsagesOptions) options).findBaseMethods = isSelected(myFindBaseMethodsCombo);
      }
    }
  }

  @Override
  protected JPanel createFindWhatPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    // The checkbox starts from the current findBaseMethods value. It starts false when the options
    // are of another type.
    boolean isImplementing = myFindUsagesOptions instanceof GoMethodFindUsagesOptions
                             && ((GoMethodFindUsagesOptions)myFindUsagesOptions).findBaseMethods;
    // calcFindUsagesOptions reads this field, so the panel must be built before options are
    // computed from it.
    myFindBaseMethodsCombo = addCheckboxToPanel(UIUtil.replaceMnemonicAmpersand(
      GoBundle.message("go.find.usages.of.interface.methods.dialog.base.methods.checkbox")), isImplementing, panel, true);
    
    return panel;
  }
}
