/*
 * A Swing combo box with a browse button lets the user pick an executable path from a list of
 * known paths and shows each path's version beside it. Paths enter the list from the constructor's
 * variants, setPath, the file chooser and background discovery, and addPath merges duplicates into
 * the list behind the combo model. The cell renderer draws the path on the left and its status on
 * the right. When the version is unknown, the renderer calls fetchVersion, which runs the
 * configured fetcher on a sequential pool executor, shares in-flight work per path, caches the
 * result and repaints the cell on the UI thread. dispose sets a flag and shuts the executor down,
 * so late discoveries and fetch results are dropped.
 */
package com.selradex.ui;

import com.selradex.configuration.ColoredListCellRendererWithProgressIcon;
import com.selradex.configuration.GoUIUtil;
import com.selradex.i18n.GoBundle;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.Alarm;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.PathUtil;
import com.intellij.util.Query;
import com.intellij.util.concurrency.SequentialTaskExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listeners added with addChangedListener get both browse-button events and combo selection
 * events. Call dispose to stop discovery and version fetching.
 */
public class GoExecutablePathField extends ComboboxWithBrowseButton implements Disposable {

  private static final Logger LOG = Logger.getInstance(GoExecutablePathField.class);

  /**
   * Draws the row whose path is empty, unless setEmptyValueRenderer replaces it.
   */
  private static final Renderer DEFAULT_RENDERER =
    component -> component.append(GoBundle.message("go.executable.file.empty.value"), SimpleTextAttributes.REGULAR_ATTRIBUTES);

  /**
   * The combo model reads this list directly, so every mutation in addPath is followed by a model
   * update.
   */
  @NotNull private final List<Executable> myExecutables = new ArrayList<>();
  @NotNull private final List<ActionListener> myChangedListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  @NotNull private final FileChooserDescriptor myFileChooserDescriptor;
  @Nls @NotNull private final String myTitle;
  /**
   * Volatile because dispose sets it while pooled discovery and fetch callbacks read it on other
   * threads.
   */
  private volatile boolean isDisposed;
  /**
   * Runs discovery queries on a pooled thread. Passing this as the parent disposable ties the
   * alarm's lifetime to the field.
   */
  @NotNull private final Alarm myDiscoverAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);
  @NotNull private final AsyncProcessIcon myDiscoveringIcon;

  @NotNull
  private final ExecutorService myVersionFetchExecutor = SequentialTaskExecutor.createSequentialApplicationPoolExecutor("GoExecutable Pool");
  @NotNull
  private final ConcurrentMap<String, Future<FetchVersionResult>> myRunningFetches = new ConcurrentHashMap<>();
  @NotNull
  private final ConcurrentMap<String, FetchVersionResult> myVersionsCache = new ConcurrentHashMap<>();

  /**
   * While this is null, fetchVersion returns early, so rows never show a version.
   */
  @Nullable private Function<? super String, ? extends FetchVersionResult> myFetcher;

  @NotNull private Renderer myEmptyValueRenderer;

  /**
   * The first variant counts as the most recent and ends up selected. For example, variants
   * ["/a/go", "/b/go"] yields two rows with "/a/go" selected.
   */
  public GoExecutablePathField(@Nls @NotNull String title, @NotNull List<String> variants) {
    super(new ComboBox());

    myFileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
    myTitle = title;
    myFileChooserDescriptor.setTitle(GoBundle.message("go.executable.file.chooser.title", myTitle));
    myDiscoveringIcon = GoUIUtil.createProcessIcon(GoBundle.message("go.executable.file.process.icon.tooltip", myTitle), this, this::repaint);

    // The cast holds because the constructor passed a plain ComboBox to super.
    ComboBox<Executable> comboBox = (ComboBox<Executable>)getComboBox();

    comboBox.setModel(new CollectionComboBoxModel<>(myExecutables));
    comboBox.setRenderer(new GoExecutablePathRenderer());
    // The browse button opens the chooser first and then forwards the event to the change
    // listeners.
    addActionListener(e -> {
      showOptions();
      notifyChanged(e);
    });
    // Any selection change refreshes the tooltip to the selected full path before the change
    // listeners are notified.
    comboBox.addActionListener(e -> {
      updateTooltip();
      notifyChanged(e);
    });

    myEmptyValueRenderer = DEFAULT_RENDERER;

    for (String variant : variants) {
      // addPath skips paths already present, so a variant that appears twice produces one row.
      addPath(variant, null);
    }

    String mostRecentPath = ContainerUtil.getFirstItem(variants);
    if (mostRecentPath != null) {
      setPath(mostRecentPath);
    }
  }

  @Nls
  @NotNull
  public String getTitle() {
    return myTitle;
  }

  /**
   * Adds the path unless an equal entry already exists, then selects that entry. An empty string
   * selects the empty row drawn by myEmptyValueRenderer.
   */
  public void setPath(@NotNull String path) {
    if (!path.isEmpty()) {
      //noinspection ConstantConditions
      getComboBox().setSelectedItem(addPath(path, null));
    }
    else {
      //noinspection ConstantConditions
      getComboBox().setSelectedItem(addPath("", null));
    }
  }

  @NotNull
  public String getPath() {
    Object selectedItem = getComboBox().getSelectedItem();
    // A null selection, or any item that is not an Executable, reads as an empty path.
    return selectedItem instanceof Executable ? ((Executable)selectedItem).path : "";
  }

  public void addChangedListener(@NotNull ActionListener listener) {
    myChangedListeners.add(listener);
  }

  public void setVersionFetcher(@NotNull Function<? super String, ? extends FetchVersionResult> fetcher) {
    myFetcher = fetcher;
  }

  /**
   * Also makes sure an empty-path row exists, so the new renderer has a row to draw into.
   */
  public void setEmptyValueRenderer(@NotNull Renderer emptyValueRenderer) {
    myEmptyValueRenderer = emptyValueRenderer;

    //noinspection ConstantConditions
    addPath("", null);
  }

  /**
   * Drops cached failures and the empty-path entry, and clears the matching versions on listed
   * rows, so the next render fetches them again. Successful versions are kept.
   */
  public void clearUnknownVersions() {
    myVersionsCache.entrySet().removeIf(entry -> {
      FetchVersionResult value = entry.getValue();
      return entry.getKey().isEmpty() || value != null && !value.result;
    });

    for (Executable executable : myExecutables) {
      FetchVersionResult version = executable.version;
      if (executable.path.isEmpty() || version != null && !version.result) {
        executable.version = null;
      }
    }
  }

  /**
   * The query runs on the alarm's pooled thread while the progress icon spins. Repaints are posted
   * with any modality, so they also run while a modal dialog is open. Each path found is handed to
   * addDiscoveredPath.
   */
  public void discover(@NotNull Query<String> discover) {
    //noinspection ConstantConditions
    myDiscoverAlarm.addRequest(() -> {
      if (isDisposed) return;
      myDiscoveringIcon.resume();
      ApplicationManager.getApplication().invokeLater(this::repaint, ModalityState.any());
      discover.forEach(this::addDiscoveredPath);
      myDiscoveringIcon.suspend();
      ApplicationManager.getApplication().invokeLater(this::repaint, ModalityState.any());
    }, 0);
  }

  @Override
  public void dispose() {
    super.dispose();

    // The flag is set before the executor shuts down, so callbacks that are still queued see it
    // and skip updating rows.
    isDisposed = true;

    //noinspection ConstantConditions
    synchronized (myVersionFetchExecutor) {
      // This shares its lock with the isShutdown checks before execute, so no task is submitted
      // after shutdown. Tasks already queued still run.
      myVersionFetchExecutor.shutdown();
    }

    //noinspection ConstantConditions
    myChangedListeners.clear();

    //noinspection ConstantConditions
    myDiscoverAlarm.cancelAllRequests();

    // Strips every combo listener, including the selection listener added in the constructor.
    JComboBox comboBox = getComboBox();
    for (ActionListener listener : comboBox.getActionListeners()) {
      comboBox.removeActionListener(listener);
    }
  }

  private void showOptions() {
    // Opens the chooser at the current path. If no file is found for it, selectedDir is null and
    // the chooser picks its own start location.
    VirtualFile selectedDir = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(getPath()));
    FileChooserDescriptor descriptor = myFileChooserDescriptor;
    FileChooser.chooseFiles(descriptor, null, this, selectedDir, new FileChooser.FileChooserConsumer() {
      @Override
      public void consume(List<VirtualFile> selectedFiles) {
        // Each chosen file is added together with its VirtualFile, which skips the URL lookup in
        // addPath, and becomes the selection.
        for (VirtualFile file : selectedFiles) {
          //noinspection ConstantConditions
          getComboBox().setSelectedItem(addPath(file.getPath(), file));
        }
      }

      @Override
      public void cancelled() {
      }
    });
  }


  /**
   * @param path path to executable
   */
  @NotNull
  private synchronized Executable addPath(@NotNull String path, @Nullable VirtualFile file) {
    // Existing entries are matched with matchesPath and returned unchanged. Their stored
    // VirtualFile is never refreshed.
    Executable existing = ContainerUtil.find(myExecutables, s -> matchesPath(path, s));
    if (existing == null) {
      String systemDependentName = PathUtil.toSystemDependentName(path);
      // The path is stored in system-dependent form. When no file is given, it is looked up by
      // URL. A null result makes the row invalid unless the path is empty.
      Executable executable = new Executable(systemDependentName, file != null ? file : VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(path)));
      myExecutables.add(executable);
      //noinspection unchecked,ConstantConditions
      ((CollectionComboBoxModel)getComboBox().getModel()).update();
      return executable;
    }
    else {
      return existing;
    }
  }

  private void updateTooltip() {
    //noinspection ConstantConditions
    Object item = getComboBox().getSelectedItem();
    //noinspection ConstantConditions
    getComboBox().setToolTipText(item instanceof Executable ? ((Executable)item).path : null);
  }

  /**
   * The listener list is copy-on-write, so a listener added during iteration does not disturb it.
   */
  private void notifyChanged(ActionEvent e) {
    //noinspection ConstantConditions
    for (ActionListener changedListener : myChangedListeners) {
      changedListener.actionPerformed(e);
    }
  }

  private void fetchVersion(@NotNull String path, @NotNull Consumer<FetchVersionResult> consumer) {
    // On a cache hit the consumer runs synchronously on the calling thread, which during rendering
    // is the UI thread.
    FetchVersionResult cachedVersion = myVersionsCache.get(path);
    if (cachedVersion != null) {
      consumer.consume(cachedVersion);
      return;
    }

    if (myFetcher == null) return;

    // Each render of an unknown row queues another waiter, but the shared future means the fetcher
    // runs once per path at a time.
    Future<FetchVersionResult> future = getOrCreateFetchFuture(path);
    synchronized (myVersionFetchExecutor) {
      if (!myVersionFetchExecutor.isShutdown()) {
        myVersionFetchExecutor.execute(() -> {
          try {
            FetchVersionResult versionResult = future.get();
            // Only non-null results are delivered and cached. The consumer runs before the cache
            // is filled.
            if (versionResult != null) {
              consumer.consume(versionResult);
              myVersionsCache.put(path, versionResult);
            }
          }
          catch (InterruptedException e) {
            LOG.warn("Fetch interrupted", e);
          }
          catch (ExecutionException e) {
            LOG.warn("Fetch failed", e);
          }
        });
      }
    }
  }

  @NotNull
  private Future<FetchVersionResult> getOrCreateFetchFuture(@NotNull String path) {
    // The task removes its map entry once the fetcher returns. After that, a new call for the path
    // either hits the cache or starts a new fetch.
    FutureTask<FetchVersionResult> future = new FutureTask<>(() -> {
      FetchVersionResult result = myFetcher.fun(path);
      myRunningFetches.remove(path);
      return result;
    });
    // If another fetch for the path is already registered, the task built above is discarded
    // without running.
    Future<FetchVersionResult> runningFetch = myRunningFetches.putIfAbsent(path, future);
    if (runningFetch != null) {
      return runningFetch;
    }

    //noinspection ConstantConditions
    synchronized (myVersionFetchExecutor) {
      if (!myVersionFetchExecutor.isShutdown()) {
        myVersionFetchExecutor.execute(future);
      }
    }

    return future;
  }

  @NotNull
  public static ComponentPanelBuilder decorateForUI(@NotNull GoExecutablePathField field) {
    // Wraps the field in a panel labelled with its title plus a colon, for example "Go SDK:".
    return UI.PanelFactory.panel(field).withLabel(field.getTitle() + ":");
  }

  private static boolean matchesPath(String path, Executable s) {
    // Compares with FileUtil's path rules rather than plain string equality, so the stored
    // system-dependent form still matches the incoming path.
    return FileUtil.comparePaths(s.path, path) == 0;
  }

  private boolean addDiscoveredPath(String path) {
    // Returning false ends the discovery query's iteration once the field is disposed.
    if (isDisposed) return false;

    // Adding is posted to the UI thread because addPath updates the combo model.
    ApplicationManager.getApplication().invokeLater(() -> addPath(path, null), ModalityState.any());
    return true;
  }

  /**
   * Fills the left side of the empty-path row.
   */
  public interface Renderer {
    void render(@NotNull SimpleColoredComponent component);
  }

  /**
   * When result is true, message is the version text. When it is false, message is an optional
   * error, and the renderer supplies fallback text if it is null.
   */
  public static class FetchVersionResult {
    public final boolean result;
    @Nls public final String message;

    public FetchVersionResult(boolean result, @Nls String message) {
      this.result = result;
      this.message = message;
    }
  }

  /**
   * One combo row. The renderer compares instances by identity to check that a row still sits at
   * the same index.
   */
  private static final class Executable {
    @NotNull
    @NlsSafe
    public final String path;
    @Nullable
    public final VirtualFile file;

    @Nullable
    public volatile FetchVersionResult version;

    private Executable(@NotNull String path, @Nullable VirtualFile file) {
      this.path = path;
      this.file = file;
    }

    public boolean isValid() {
      // An empty path always counts as valid, so the empty row never shows the invalid-path
      // marker.
      return path.isEmpty() || file != null && file.isValid();
    }
  }

  /**
   * Places the path on the left and the status on the right in one panel. The base class overlays
   * the discovery progress icon.
   */
  private final class GoExecutablePathRenderer extends ColoredListCellRendererWithProgressIcon<Executable> {
    @NotNull private final SimpleColoredComponent myLeftSideComponent = new SimpleColoredComponent();
    @NotNull private final SimpleColoredComponent myRightSideComponent;
    @NotNull private final JPanel myPanel;

    private GoExecutablePathRenderer() {
      super(GoExecutablePathField.this.myDiscoveringIcon);

      myLeftSideComponent.setMyBorder(null);

      myRightSideComponent = new SimpleColoredComponent();
      myRightSideComponent.setMyBorder(null);

      myPanel = new JPanel(new BorderLayout());
      myPanel.add(myLeftSideComponent, BorderLayout.CENTER);
      myPanel.add(myRightSideComponent, BorderLayout.EAST);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Executable> list,
                                                  Executable value,
                                                  int index,
                                                  boolean selected,
                                                  boolean hasFocus) {
      //noinspection ConstantConditions
      list.setEnabled(isEnabled());

      Font baseFont = list.getFont();
      myLeftSideComponent.setFont(baseFont);
      myRightSideComponent.setFont(UIUtil.getFont(UIUtil.FontSize.SMALL, baseFont));
      myRightSideComponent.setBorder(JBUI.Borders.emptyRight(5));

      // The enabled state is pushed down the panel tree only when it differs from the list's.
      if (myPanel.isEnabled() != list.isEnabled()) {
        UIUtil.setEnabled(myPanel, list.isEnabled(), true);
      }

      // A null value returns the panel before it is cleared or recoloured.
      if (value == null) return myPanel;

      myLeftSideComponent.clear();
      myRightSideComponent.clear();

      myPanel.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
      Color foreground = selected ? list.getSelectionForeground() : list.getForeground();
      myLeftSideComponent.setForeground(foreground);
      myRightSideComponent.setForeground(foreground);

      if (value.path.isEmpty()) {
        //noinspection ConstantConditions
        myEmptyValueRenderer.render(myLeftSideComponent);
      }
      else {
        myLeftSideComponent.append(value.path, SimpleTextAttributes.REGULAR_ATTRIBUTES);
      }

      FetchVersionResult version = value.version;

      // The right side shows the invalid marker first, then a known version in grey or an error in
      // red. Otherwise it starts a fetch and stays blank until the result arrives.
      if (!value.isValid()) {
        myRightSideComponent.append(GoBundle.message("go.executable.file.invalid.path.text"),
                                    selected ? SimpleTextAttributes.SELECTED_SIMPLE_CELL_ATTRIBUTES : SimpleTextAttributes.ERROR_ATTRIBUTES);
      }
      else if (version != null) {
        if (version.result) {
          String versionText = StringUtil.notNullize(version.message);
          myRightSideComponent.append(versionText,
                                      selected ? SimpleTextAttributes.SELECTED_SIMPLE_CELL_ATTRIBUTES : SimpleTextAttributes.GRAYED_ATTRIBUTES);
        }
        else {
          String errorTextWithFallback = StringUtil.notNullize(version.message,
                                                               GoBundle.message("go.executable.file.cannot.retrieve.version"));
          myRightSideComponent
            .append(errorTextWithFallback, selected ? SimpleTextAttributes.SELECTED_SIMPLE_CELL_ATTRIBUTES : SimpleTextAttributes.ERROR_ATTRIBUTES);
        }
      }
      else {
        // Captures the current modality so the later repaint runs in the same modal context as the
        // open popup.
        ModalityState modalityState = ModalityState.current();
        //noinspection ConstantConditions
        fetchVersion(value.path,
                     fetched -> onVersionFetched(value, list, index, modalityState, fetched));
      }

      return drawProgress(index, myPanel);
    }

    /**
     * Repaints only that cell, and only if the list is visible and the model still holds this
     * exact Executable at the index.
     */
    private void scheduleRepaint(@NotNull JList<? extends Executable> list, @NotNull Executable interpreterRef, int index) {
      if (list.isVisible()) {
        ListModel<? extends Executable> listModel = list.getModel();
        if (0 <= index && index < listModel.getSize()) {
          Executable fromModel = listModel.getElementAt(index);
          if (fromModel == interpreterRef) {
            list.repaint(list.getCellBounds(index, index));
          }
        }
      }
    }

    private void onVersionFetched(Executable value,
                                  JList<? extends Executable> list,
                                  int index,
                                  ModalityState modalityState,
                                  FetchVersionResult fetchedVersion) {
      // Runs on the executor thread, or inline on a cache hit. Storing the version on the row lets
      // the next render draw it without fetching again.
      if (!isDisposed && fetchedVersion != null) {
        value.version = fetchedVersion;

        //noinspection ConstantConditions
        ApplicationManager.getApplication().invokeLater(() -> scheduleRepaint(list, value, index),
                                                        modalityState);
      }
    }
  }
}
