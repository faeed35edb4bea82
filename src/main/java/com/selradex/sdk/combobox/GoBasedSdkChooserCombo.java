/*
 * Provides a combo box with a browse button for picking a Go-based SDK. It starts hidden behind
 * one large add button and shows the combo once any SDK other than the null placeholder is added.
 * The constructor fills the shared SDK list in this order: the extra SDKs, then the provider's
 * known SDKs, then the null SDK, selecting only the first one added. Once the component is first
 * shown, a pooled thread asks the provider to discover more SDKs and appends them. Both buttons
 * open a popup of provider-built actions, and browse, add and combo actions are all forwarded to
 * the registered change listeners.
 */
package com.selradex.sdk.combobox;

import com.selradex.configuration.ColoredListCellRendererWithProgressIcon;
import com.selradex.configuration.GoUIUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoBasedSdk;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.ProjectBundle;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBasedSdkChooserCombo<Sdk extends GoBasedSdk> extends ComboboxWithBrowseButton {
  private static final Logger LOG = Logger.getInstance(GoBasedSdkChooserCombo.class);

  /**
   * A lock-free copy-on-write list lets notifyChanged iterate while listeners are added, without
   * extra locking.
   */
  private final List<ActionListener> myChangedListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  /**
   * Backs the combo model and is appended to from both the constructor and the discovery pooled
   * thread, which is why addSdk is synchronized.
   */
  private final List<Sdk> mySdks = new ArrayList<Sdk>();
  private final AsyncProcessIcon myAsyncProcessIcon;

  @NotNull
  private final Validator<Sdk> myValidator;
  @NotNull
  private final GoSdkListProvider<Sdk> mySdkListProvider;
  @NotNull
  private final GoSdkActionsProvider<Sdk> mySdkActionsProvider;
  @NotNull
  private final JButton myAddSdkBigButton = new JButton(GoBundle.message("go.settings.sdk.add.button"));
  /**
   * Stands for "no SDK". getSdk falls back to it, the renderer shows it as the missing item, and
   * adding it never reveals the combo.
   */
  @NotNull
  private final Sdk myNullSdk;

  /**
   * Volatile because dispose writes it and the discovery pooled thread reads it.
   */
  private volatile boolean isDisposed;

  @Override
  public void dispose() {
    super.dispose();
    isDisposed = true;
    myChangedListeners.clear();
    JComboBox comboBox = getComboBox();
    UIUtil.dispose(myAddSdkBigButton);
    // Removing every combo action listener, including the constructor's, stops change
    // notifications and tooltip updates after disposal.
    for (ActionListener listener : comboBox.getActionListeners()) {
      comboBox.removeActionListener(listener);
    }
  }

  public GoBasedSdkChooserCombo(@NotNull GoSdkListProvider<Sdk> sdkListProvider,
                                @NotNull GoSdkActionsProvider<Sdk> sdkActionsProvider,
                                @NotNull Sdk nullSdk,
                                Sdk... additionalSdks) {
    this(sdk -> ValidationResult.OK, sdkListProvider, sdkActionsProvider, nullSdk, additionalSdks);
  }

  public GoBasedSdkChooserCombo(@NotNull Validator<Sdk> validator,
                                @NotNull GoSdkListProvider<Sdk> sdkListProvider,
                                @NotNull GoSdkActionsProvider<Sdk> sdkActionsProvider,
                                @NotNull Sdk nullSdk,
                                Sdk... additionalSdks) {
    super(new ComboBox());
    myValidator = validator;
    mySdkListProvider = sdkListProvider;
    mySdkActionsProvider = sdkActionsProvider;
    myAsyncProcessIcon = GoUIUtil.createProcessIcon("Go SDK", this, this::repaint);
    myNullSdk = nullSdk;

    initUi();

    ComboBox<Sdk> comboBox = (ComboBox<Sdk>)getComboBox();
    comboBox.setModel(new CollectionComboBoxModel(mySdks));

    // Only the first SDK added is selected. With two additional SDKs, the first is selected and
    // everything after it is added unselected; with no additional or known SDKs, the null SDK is
    // selected.
    boolean selectAddedSdk = true;
    for (Sdk sdk : additionalSdks) {
      addSdk(sdk, selectAddedSdk);
      selectAddedSdk = false;
    }

    for (Sdk sdk : mySdkListProvider.getAllKnownSdks()) {
      addSdk(sdk, selectAddedSdk);
      selectAddedSdk = false;
    }
    addSdk(myNullSdk, selectAddedSdk);

    comboBox.setRenderer(new GoSdkRenderer());
    // both the browse button and the big add button open the SDK actions popup
    addActionListener(e -> {
      showOptions(getButton());
      notifyChanged(e);
    });
    myAddSdkBigButton.addActionListener(e -> {
      showOptions(myAddSdkBigButton);
      notifyChanged(e);
    });
    comboBox.addActionListener(e -> {
      notifyChanged(e);
      updateTooltip();
    });

    updateTooltip();

    if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
      // This stays true only when both the additional and the known lists were empty, because
      // adding the null SDK does not reset it; discovery then selects the first SDK it finds.
      final boolean finalSelectAddedSdk = selectAddedSdk;
      onComponentShown(() -> discoverSdks(finalSelectAddedSdk));
    }
  }

  private void initUi() {
    add(myAddSdkBigButton, BorderLayout.WEST);
    myAddSdkBigButton.setToolTipText(GoBundle.message("go.settings.sdk.combo.tooltip"));
    getButton().setToolTipText(GoBundle.message("go.settings.sdk.add.button.tooltip", getButton().getToolTipText()));
    setButtonIcon(AllIcons.General.Add);
    hideComboBox();
  }

  private void hideComboBox() {
    getComboBox().setVisible(false);
    getButton().setVisible(false);
    myAddSdkBigButton.setVisible(true);
  }

  public void showComboBox() {
    getComboBox().setVisible(true);
    getButton().setVisible(true);
    myAddSdkBigButton.setVisible(false);
  }

  /**
   * Runs the runnable once, as soon as the component is actually shown.
   */
  private void onComponentShown(@NotNull final Runnable runnable) {
    // If the component is already showing, the runnable runs at once. Otherwise the listener
    // removes itself on the first showing change, so the runnable runs exactly once.
    if (isShowing()) {
      runnable.run();
    }
    else {
      addHierarchyListener(new HierarchyListener() {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
          if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
            removeHierarchyListener(this);
            runnable.run();
          }
        }
      });
    }
  }

  private void discoverSdks(final boolean selectFirstAddedSdk) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      // Taken from this component before the disposed check, so the final repaint is queued in the
      // same modality as the enclosing window.
      ModalityState modalityState = getModalityState();
      if (isDisposed) return;
      boolean firstSdk = true;
      for (Sdk sdk : mySdkListProvider.discoverSdks(modalityState)) {
        addSdk(sdk, firstSdk && selectFirstAddedSdk);
        firstSdk = false;
      }
      ((CollectionComboBoxModel)getComboBox().getModel()).update();
      // Disposed once discovery finishes, whether or not any SDK was found.
      Disposer.dispose(myAsyncProcessIcon);
      ApplicationManager.getApplication().invokeLater(this::repaint, modalityState);
    });
  }

  @NotNull
  private ModalityState getModalityState() {
    // A missing window is only logged; the modality state is still computed from the component.
    if (ComponentUtil.getWindow(this) == null) {
      LOG.warn(getClass().getSimpleName() + " without window");
    }
    return ModalityState.stateForComponent(this);
  }

  @NotNull
  public Sdk getSdk() {
    Object selectedItem = getComboBox().getSelectedItem();
    // Any selection that is not a GoBasedSdk, including null, falls back to the null SDK, so the
    // result is never null.
    Sdk sdk = selectedItem instanceof GoBasedSdk ? (Sdk)selectedItem : myNullSdk;
    return sdk;
  }

  private void updateTooltip() {
    Object item = getComboBox().getSelectedItem();
    // Shows the selected SDK's home path and clears the tooltip when the selection is not an SDK.
    getComboBox().setToolTipText(item instanceof GoBasedSdk ? VfsUtilCore.urlToPath(((GoBasedSdk)item).getHomeUrl()) : null);
  }

  private void showOptions(@NotNull Component sourceComponent) {
    // Actions are rebuilt from the provider each time the popup opens, receiving this combo.
    final DefaultActionGroup group = new DefaultActionGroup(mySdkActionsProvider.createSdkActions(this));
    final DataContext dataContext = DataManager.getInstance().getDataContext(sourceComponent);
    JBPopupFactory.getInstance()
      .createActionGroupPopup(null, group, dataContext, JBPopupFactory.ActionSelectionAid.MNEMONICS, false)
      .showUnderneathOf(sourceComponent);
  }

  @NotNull
  public Validator<Sdk> getValidator() {
    return myValidator;
  }

  public synchronized void addSdk(@NotNull Sdk newSdk, boolean selectAddedSdk) {
    JComboBox comboBox = getComboBox();
    // Matching uses equals, so an SDK already in the list is not added again but can still be
    // selected.
    Sdk sdk = ContainerUtil.find(mySdks, newSdk);
    if (sdk == null) {
      mySdks.add(newSdk);
      if (selectAddedSdk) {
        ((CollectionComboBoxModel)comboBox.getModel()).update();
        UIUtil.invokeLaterIfNeeded(() -> comboBox.setSelectedItem(newSdk));
      }
    }
    else if (selectAddedSdk) {
      UIUtil.invokeLaterIfNeeded(() -> comboBox.setSelectedItem(sdk));
    }
    // Compared by identity, so any real SDK, new or duplicate, reveals the combo.
    if (newSdk != myNullSdk) {
      UIUtil.invokeLaterIfNeeded(this::showComboBox);
    }
  }

  private void notifyChanged(ActionEvent e) {
    for (ActionListener changedListener : myChangedListeners) {
      changedListener.actionPerformed(e);
    }
  }

  public void addChangedListener(@NotNull ActionListener listener) {
    myChangedListeners.add(listener);
  }

  public void selectSdkByUrl(@Nullable String url) {
    ComboBoxModel model = getComboBox().getModel();
    for (int i = 0, size = model.getSize(); i < size; i++) {
      final Object elementAt = model.getElementAt(i);
      // An empty or null URL matches a null element; otherwise the home URL must equal the
      // argument exactly. The first match wins, and no match leaves the selection unchanged.
      if ((StringUtil.isEmpty(url) && elementAt == null) || (elementAt instanceof GoBasedSdk && ((GoBasedSdk)elementAt).getHomeUrl().equals(url))) {
        model.setSelectedItem(elementAt);
        return;
      }
    }
  }

  public void selectFirstNotNullSdk() {
    ComboBoxModel model = getComboBox().getModel();
    for (int i = 0, size = model.getSize(); i < size; i++) {
      Object elementAt = model.getElementAt(i);
      // Skips the placeholder by identity; if no other SDK exists, the selection is left as is.
      if (elementAt instanceof GoBasedSdk && elementAt != myNullSdk) {
        model.setSelectedItem(elementAt);
        return;
      }
    }
  }

  private final class GoSdkRenderer extends ColoredListCellRendererWithProgressIcon<Sdk> {
    private GoSdkRenderer() {
      super(myAsyncProcessIcon);
    }

    @Override
    protected void customizeCellRenderer(@NotNull JList<? extends Sdk> list, Sdk value, int index, boolean selected, boolean hasFocus) {
      // Both an empty cell and the placeholder render as the missing-SDK text.
      if (value == null || value == myNullSdk) {
        append(ProjectBundle.message("sdk.missing.item"));
      }
      else {
        //noinspection ConstantConditions
        setIcon(value.getIcon());
        // The name turns red if the SDK reports itself invalid or the validator rejects it; the
        // path is grayed unless the row is selected.
        boolean valid = value.isValid() && myValidator.validate(value).isOk();
        append(value.getName(), valid ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.ERROR_ATTRIBUTES);
        append(" " + FileUtil.toSystemDependentName(VfsUtilCore.urlToPath(value.getHomeUrl())),
               selected ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.GRAYED_ATTRIBUTES);
      }
    }
  }

  /**
   * Consulted by the renderer to colour each SDK name; the shorter constructor accepts every SDK.
   */
  public interface Validator<Sdk extends GoBasedSdk> {
    ValidationResult validate(@NotNull Sdk sdk);
  }
}
