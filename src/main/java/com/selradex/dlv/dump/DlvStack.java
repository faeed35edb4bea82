/*
 * Stores one goroutine call stack compactly: each frame becomes three ints, with function and file
 * names turned into ids by a shared `DlvStackIndex`. Equality and the hash cover the frame ints
 * and the async frame index, so equal stacks can be merged in hash-based collections. Stacks
 * render to a console with colours and file links, to a plain text buffer with full paths, or
 * frame by frame into a coloured text container. `ContentMatcher` tests whether a stack contains a
 * search text, caching results per stack and per frame so frames shared by many stacks are tested
 * once.
 */
package com.selradex.dlv.dump;

import com.selradex.dlv.DlvDebugProcess;
import com.selradex.dlv.protocol.DlvApi;
import com.selradex.i18n.GoBundle;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.AppExecutorUtil;

import gnu.trove.TIntByteHashMap;
import gnu.trove.TLongByteHashMap;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DlvStack {
  private static final int FRAME_SIZE = 3; // func, file, line
  private static final String RUNTIME_PREFIX = "runtime.";

  private final int myHash;

  @NotNull
  private final int[] myFrames;
  private final int myAsyncFrameIndex;

  DlvStack(@NotNull DlvStackIndex stackIndex, @NotNull List<DlvApi.Location> frames, int asyncFrameIndex) {
    // Frame i occupies slots `i*3` to `i*3+2`; a two-frame stack therefore uses six ints.
    myFrames = new int[frames.size() * FRAME_SIZE];
    for (int i = 0; i < frames.size(); i++) {
      DlvApi.Location location = frames.get(i);
      // A location with no function info passes null. Every reader substitutes the
      // unknown-function text whenever the index gives back null for an id.
      String funcName = location.function != null ? location.function.name : null;
      myFrames[FRAME_SIZE * i] = stackIndex.addFuncIfAbsent(funcName);
      myFrames[FRAME_SIZE * i + 1] = stackIndex.addFileIfAbsent(location.file);
      myFrames[FRAME_SIZE * i + 2] = location.line;
    }

    myAsyncFrameIndex = asyncFrameIndex;
    // The hash is computed once, since the frames never change after construction.
    myHash = Arrays.hashCode(myFrames) + 31 * myAsyncFrameIndex;
  }

  public void renderFrame(
    @NotNull DlvStackIndex stackIndex, @NotNull ColoredTextContainer renderer, int frameIndex, @NotNull String unknownFuncName,
    boolean hidden
  ) {
    // `frameIndex` counts frames, not array slots, so it is scaled by `FRAME_SIZE` to reach the
    // function id.
    @NlsSafe String funcName = ObjectUtils.notNull(stackIndex.getFuncName(myFrames[frameIndex * FRAME_SIZE]), unknownFuncName);
    DlvThreadDump.append(renderer, funcName, hidden);
  }

  public void renderStack(
    @NotNull DlvDebugProcess process, @NotNull DlvStackIndex stackIndex, @NotNull ConsoleView console, @NotNull String unknownFuncName
  ) {
    // The array length divided by `FRAME_SIZE` is the frame count.
    for (int i = 0; i < myFrames.length / FRAME_SIZE; i++) {
      int base = i * FRAME_SIZE;
      String func = ObjectUtils.notNull(stackIndex.getFuncName(myFrames[base]), unknownFuncName);
      ConsoleViewContentType contentType = getLineContentType(func, i);
      console.print(func, contentType);

      String file = stackIndex.getFile(myFrames[base + 1]);
      int line = myFrames[base + 2];
      // With no file or a negative line, only the function name is printed on that row.
      if (file != null && line >= 0) {
        console.print("(", contentType);
        console.printHyperlink(getShortFileName(file) + ":" + line, new FileHyperlinkInfo(process, file, line));
        console.print(")", contentType);
      }
      console.print("\n", contentType);
    }
  }

  public void print(@NotNull DlvStackIndex stackIndex, @NotNull String unknownFuncName, @NotNull StringBuilder buffer) {
    // Unlike `renderStack`, this writes the full file path and marks the async frame with a text
    // prefix instead of a colour.
    for (int i = 0; i < myFrames.length / FRAME_SIZE; i++) {
      int base = i * FRAME_SIZE;
      String func = ObjectUtils.notNull(stackIndex.getFuncName(myFrames[base]), unknownFuncName);
      buffer.append("  ");
      // An async index outside `0` to frameCount-1 marks no frame.
      if (i == myAsyncFrameIndex) {
        buffer.append("created at: ");
      }
      buffer.append(func);

      String file = stackIndex.getFile(myFrames[base + 1]);
      int line = myFrames[base + 2];
      if (file != null && line >= 0) {
        buffer.append(" (");
        buffer.append(file)
              .append(":")
              .append(line);
        buffer.append(")");
      }
      buffer.append("\n");
    }
  }

  @NotNull
  private ConsoleViewContentType getLineContentType(@NotNull String funcName, int frameIndex) {
    // The non-user check comes first, so a runtime frame stays dimmed even when it is the async
    // frame.
    if (!isUserLocation(funcName)) {
      return ConsoleViewContentType.LOG_DEBUG_OUTPUT;
    }
    else if (frameIndex == myAsyncFrameIndex) {
      return ConsoleViewContentType.LOG_VERBOSE_OUTPUT;
    }
    else {
      return ConsoleViewContentType.NORMAL_OUTPUT;
    }
  }

  private static boolean isUserLocation(@NotNull String funcName) {
    // A `runtime.` name counts as user code only if the next character is upper case. For example,
    // `runtime.Goexit` is true and `runtime.gopark` is false. Any other name needs a dot:
    // `main.main` is true and `foo` is false. The length check keeps `charAt` in bounds.
    if (funcName.length() > RUNTIME_PREFIX.length() && funcName.startsWith(RUNTIME_PREFIX)) {
      return Character.isUpperCase(funcName.charAt(RUNTIME_PREFIX.length()));
    }
    return funcName.indexOf('.') >= 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DlvStack stack = (DlvStack)o;
    // Comparing the cached hashes first rejects most unequal stacks without scanning the arrays.
    return myHash == stack.myHash && Arrays.equals(myFrames, stack.myFrames) && myAsyncFrameIndex == stack.myAsyncFrameIndex;
  }

  @Override
  public int hashCode() {
    return myHash;
  }

  @Contract("!null->!null")
  private static String getShortFileName(@Nullable String file) {
    if (file == null) return null;

    // Only `/` is treated as a separator; a path without it is returned whole.
    int lastSlashIndex = file.lastIndexOf("/");
    if (lastSlashIndex >= 0) {
      return file.substring(lastSlashIndex + 1);
    }
    else {
      return file;
    }
  }

  private static class FileHyperlinkInfo implements HyperlinkInfo {
    private final DlvDebugProcess myProcess;
    private final String myFile;
    private final int myLine;

    private FileHyperlinkInfo(@NotNull DlvDebugProcess process, @NotNull String file, int line) {
      myProcess = process;
      myFile = file;
      myLine = line;
    }

    @Override
    public void navigate(@NotNull Project project) {
      // The file lookup runs as a non-blocking read action on the app executor and is dropped once
      // the process is disposed. The result is handled on the UI thread.
      ReadAction.nonBlocking(() -> myProcess.findFile(myFile))
        .expireWith(myProcess)
        .finishOnUiThread(ModalityState.defaultModalityState(), vfile -> {
          if (vfile != null) {
            // `OpenFileDescriptor` counts lines from zero, so the stored line is shifted down by
            // one.
            new OpenFileDescriptor(project, vfile, myLine - 1, 0).navigate(true);
          }
          else {
            String msg = GoBundle.message("go.debugger.cannot.find.file", myFile);
            DlvDebugProcess.showNotification(myProcess.getSession().getProject(), NotificationType.WARNING, msg);
          }
        })
        .submit(AppExecutorUtil.getAppExecutorService());
    }
  }


  /**
   * Caches results at two levels: per stack id, and per distinct (file, function, line) frame.
   * `NOT_COMPUTED` must be 0, because the Trove maps return 0 for absent keys.
   */
  static class ContentMatcher {
    private static final byte NOT_COMPUTED = 0;
    private static final byte MATCHED = 1;
    private static final byte NOT_MATCHED = 2;

    @NotNull
    private final DlvStackIndex myStackIndex;
    @NotNull
    private final String myUnknownFunctionName;
    @NotNull
    private final String myText;
    private final boolean myIgnoreCase;

    @NotNull
    private final StringBuilder myStackLine;
    @NotNull
    private final TIntByteHashMap myStackMatchResults;
    /**
     * Keyed by file id; each inner map keys on the function id in the high 32 bits and the line in
     * the low 32 bits.
     */
    @NotNull
    private final Int2ObjectMap<TLongByteHashMap> myStackLineMatchResults;

    ContentMatcher(@NotNull DlvStackIndex stackIndex, @NotNull String unknownFunctionName, @NotNull String text, boolean ignoreCase) {
      myStackMatchResults = new TIntByteHashMap();
      myStackLineMatchResults = new Int2ObjectOpenHashMap<>();

      myStackIndex = stackIndex;
      myUnknownFunctionName = unknownFunctionName;
      myText = text;
      myIgnoreCase = ignoreCase;

      myStackLine = new StringBuilder();
    }

    boolean matches(int stackId) {
      byte stackResult = myStackMatchResults.get(stackId);
      if (stackResult != NOT_COMPUTED) {
        return stackResult == MATCHED;
      }

      // The stack id must be known to the index, otherwise this throws.
      DlvStack stack = Objects.requireNonNull(myStackIndex.getStack(stackId));
      for (int i = 0; i < stack.myFrames.length; i += FRAME_SIZE) {
        int funcId = stack.myFrames[i];
        int fileId = stack.myFrames[i + 1];
        int line = stack.myFrames[i + 2];

        long funcAndLine = ((long)funcId << 32) | line;
        TLongByteHashMap funcLineTable = myStackLineMatchResults.get(fileId);
        if (funcLineTable == null) {
          funcLineTable = new TLongByteHashMap();
          myStackLineMatchResults.put(fileId, funcLineTable);
        }

        byte lineMatchResult = funcLineTable.get(funcAndLine);
        if (lineMatchResult == NOT_COMPUTED) {
          fillStackLine(funcId, fileId, line);
          // When ignoring case, only the frame text is lowercased; `myText` is searched as given.
          lineMatchResult = myStackLine.indexOf(myText) >= 0 ? MATCHED : NOT_MATCHED;
          funcLineTable.put(funcAndLine, lineMatchResult);
        }

        // The scan stops at the first matching frame, and that result is cached for the whole
        // stack.
        if (lineMatchResult == MATCHED) {
          myStackMatchResults.put(stackId, MATCHED);
          return true;
        }
      }

      myStackMatchResults.put(stackId, NOT_MATCHED);
      return false;
    }

    private void fillStackLine(int funcId, int fileId, int line) {
      // One builder is reused across calls, so it is cleared before each frame.
      myStackLine.setLength(0);

      String funcName = ObjectUtils.notNull(myStackIndex.getFuncName(funcId), myUnknownFunctionName);
      myStackLine.append(myIgnoreCase ? StringUtil.toLowerCase(funcName) : funcName);

      String file = myStackIndex.getFile(fileId);
      if (file != null && line >= 0) {
        String shortFileName = getShortFileName(file);
        myStackLine.append("(")
                   .append(myIgnoreCase ? StringUtil.toLowerCase(shortFileName) : shortFileName)
                   .append(":")
                   .append(line)
                   .append(")");
      }
    }
  }
}
