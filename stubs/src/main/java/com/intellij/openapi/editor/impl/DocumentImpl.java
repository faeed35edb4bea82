// Stand-in for the host: the plain Document, a text with its line starts, listeners and range markers.
package com.intellij.openapi.editor.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

/** Line breaks are "\n" only (as the host keeps them in documents). */
public class DocumentImpl extends UserDataHolderBase implements Document {
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();
  private final List<Marker> myMarkers = Collections.synchronizedList(new ArrayList<>());
  private final boolean myWritable;
  private String myText;
  private int[] myLineStarts;
  private long myModificationStamp;

  public DocumentImpl(@NotNull CharSequence text) {
    this(text, true);
  }

  public DocumentImpl(@NotNull CharSequence text, boolean writable) {
    myWritable = writable;
    setTextInner(text.toString());
  }

  private void setTextInner(@NotNull String text) {
    myText = text;
    int count = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') count++;
    }
    int[] starts = new int[count];
    int line = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') starts[line++] = i + 1;
    }
    myLineStarts = starts;
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public @NotNull CharSequence getCharsSequence() {
    return myText;
  }

  @Override
  public @NotNull CharSequence getImmutableCharSequence() {
    return myText;
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  @Override
  public int getLineCount() {
    return myText.isEmpty() ? 0 : myLineStarts.length;
  }

  @Override
  public int getLineNumber(int offset) {
    if (offset < 0 || offset > myText.length()) {
      throw new IndexOutOfBoundsException("Wrong offset: " + offset + "; length: " + myText.length());
    }
    int low = 0;
    int high = myLineStarts.length - 1;
    while (low < high) {
      int mid = (low + high + 1) >>> 1;
      if (myLineStarts[mid] <= offset) low = mid;
      else high = mid - 1;
    }
    return low;
  }

  @Override
  public int getLineStartOffset(int line) {
    if (line == 0 && myText.isEmpty()) return 0;
    checkLine(line);
    return myLineStarts[line];
  }

  @Override
  public int getLineEndOffset(int line) {
    if (line == 0 && myText.isEmpty()) return 0;
    checkLine(line);
    return line + 1 < myLineStarts.length ? myLineStarts[line + 1] - 1 : myText.length();
  }

  private void checkLine(int line) {
    if (line < 0 || line >= myLineStarts.length) {
      throw new IndexOutOfBoundsException("Wrong line: " + line + "; line count: " + myLineStarts.length);
    }
  }

  @Override
  public void insertString(int offset, @NotNull CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  @Override
  public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    if (startOffset < 0 || endOffset > myText.length() || startOffset > endOffset) {
      throw new IndexOutOfBoundsException("Wrong range: (" + startOffset + "," + endOffset + "); length: " + myText.length());
    }
    // Only the writable flag is checked. The host's document also requires a write action and
    // fails without one, and on a read-only document it throws its own read-only exception, not
    // IllegalStateException.
    if (!myWritable) throw new IllegalStateException("The document is read-only");
    String oldFragment = myText.substring(startOffset, endOffset);
    String newFragment = s.toString();
    DocumentEvent event = new DocumentEvent(this, startOffset, oldFragment, newFragment);
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    setTextInner(myText.substring(0, startOffset) + newFragment + myText.substring(endOffset));
    // Counts this document's edits up from 0; the host takes stamps from a counter shared by all
    // documents.
    myModificationStamp++;
    synchronized (myMarkers) {
      for (Marker marker : myMarkers) marker.update(startOffset, endOffset, newFragment.length());
    }
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  @Override
  public void setText(@NotNull CharSequence text) {
    replaceString(0, myText.length(), text);
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public boolean isWritable() {
    return myWritable;
  }

  @Override
  public @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset) {
    Marker marker = new Marker(startOffset, endOffset);
    myMarkers.add(marker);
    return marker;
  }

  @Override
  public void addDocumentListener(@NotNull DocumentListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public void removeDocumentListener(@NotNull DocumentListener listener) {
    myListeners.remove(listener);
  }

  @Override
  public String toString() {
    return "DocumentImpl[" + myText.length() + " chars]";
  }

  private final class Marker extends UserDataHolderBase implements RangeMarker {
    private int myStart;
    private int myEnd;
    private boolean myValid = true;
    private boolean myGreedyToRight;

    Marker(int start, int end) {
      myStart = start;
      myEnd = end;
    }

    /**
     * A replacement of [start, end) by {@code newLength} chars: a marker after it moves, one over it dies, one that it
     * covers only an end of keeps the rest; text inserted at an empty marker that is greedy to the right joins it.
     */
    void update(int start, int end, int newLength) {
      int delta = newLength - (end - start);
      if (end < myStart || end == myStart && !(myGreedyToRight && start == end && myStart == myEnd)) {
        myStart += delta;
        myEnd += delta;
      }
      else if (start > myEnd || start == myEnd && !(myGreedyToRight && start == end)) {
        return;
      }
      else if (start >= myStart && end <= myEnd) {
        myEnd += delta;
      }
      else if (start > myStart) {
        myEnd = start;
      }
      else if (end < myEnd) {
        myStart = start + newLength;
        myEnd += delta;
      }
      else {
        myValid = false;
      }
    }

    @Override
    public @NotNull Document getDocument() {
      return DocumentImpl.this;
    }

    @Override
    public boolean isValid() {
      return myValid;
    }

    @Override
    public int getStartOffset() {
      return myStart;
    }

    @Override
    public int getEndOffset() {
      return myEnd;
    }

    @Override
    public void setGreedyToRight(boolean greedy) {
      myGreedyToRight = greedy;
    }

    @Override
    public void dispose() {
      myValid = false;
      myMarkers.remove(this);
    }
  }
}
