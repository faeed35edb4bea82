package com.selradex.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains information about cells in the consecutive lines. Cells from different lines are vertically aligned according to
 * their column number.
 */
class GoRowBlock {
  private final GoFormattingRules myRules;
  final private List<Row> myRows;
  private final Map<PsiElement, Row> myElementRows;

  private final List<Alignment> myBorders;
  private int myCellIndex;
  private int myMaxCellCount;

  GoRowBlock(@NotNull GoFormattingRules rules) {
    myRows = new ArrayList<Row>();
    myElementRows = new HashMap<PsiElement, Row>();
    myBorders = new ArrayList<Alignment>();
    // -1 means no cell is started in the current row yet.
    myCellIndex = -1;
    myMaxCellCount = 0;
    myRules = rules;
  }

  void startNewRow(@NotNull PsiElement element) {
    // Borders to the right of the last cell of the previous row are dropped, so a shorter row does
    // not keep aligning later columns with earlier rows.
    resetSubsequentColumns(myCellIndex);

    Row row = new Row();
    myElementRows.put(element, row);
    myRows.add(row);
    myCellIndex = -1;
  }

  /**
   * Starts a new cell with the given element.
   *
   * @param firstCellElement a cell element
   */
  void startCell(@Nullable PsiElement firstCellElement) {
    startCell(firstCellElement, firstCellElement);
  }

  /**
   * Starts  a new cell. Sets the given first element as a left boundary of the cell and the last cell as the right boundary of the cell.
   *
   * @param firstCellElement a first element of the cell
   * @param lastElement      a last element of the cell
   */
  void startCell(@Nullable PsiElement firstCellElement, @Nullable PsiElement lastElement) {
    // A cell may have no elements at all, but a last element without a first one is rejected.
    if (firstCellElement == null && lastElement != null) throw new IllegalArgumentException();
    Row row = ContainerUtil.getLastItem(myRows);
    Cell cell = new Cell();
    cell.firstElement = firstCellElement;
    cell.lastElement = lastElement;
    if (myCellIndex >= 0) {
      Cell prevCell = row.cells.get(myCellIndex);
      // The previous cell's right border is set only once the next cell begins, so the last cell
      // in a row has no border.
      prevCell.rightBorder = getNextBorder();
    }
    row.cells.add(cell);
    myMaxCellCount = Math.max(myMaxCellCount, row.cells.size());
    myCellIndex++;
    // A multiline element before this cell breaks the column alignment chain from that point on.
    resetColumnsIfMultiline(row, myCellIndex);
  }

  void setComment(@NotNull PsiComment comment) {
    if (myCellIndex < 0) throw new IllegalStateException("Cell is not started");
    Row row = ContainerUtil.getLastItem(myRows);
    Cell cell = row.cells.get(myCellIndex);
    // An empty current cell takes the comment as its content; otherwise the comment opens a new
    // cell.
    if (cell.firstElement == null) {
      cell.firstElement = comment;
      resetColumnsIfMultiline(row, myCellIndex);
    }
    else {
      startCell(comment);
    }
  }

  @Nullable
  Row getRow(@NotNull PsiElement element) {
    return myElementRows.get(element);
  }

  void resetColumns() {
    myBorders.clear();
  }

  private void resetSubsequentColumns(int cellIndex) {
    if (cellIndex < 0) return;
    // Keeps borders 0..cellIndex-1 so earlier columns stay aligned across rows.
    myBorders.subList(cellIndex, myBorders.size()).clear();
  }

  /**
   * Remove empty columns
   */
  void collapseEmptyColumns() {
    // For each column, consecutive rows sharing the same right border form a group; a group whose
    // cells are all empty is removed from every row in it.
    for (int cellIdx = 0; cellIdx < myMaxCellCount; cellIdx++) {
      int startRow = 0;
      while (startRow < myRows.size()) {
        Row row = myRows.get(startRow);
        Cell cell = ContainerUtil.getOrElse(row.cells, cellIdx, null);
        Alignment alignment = cell != null ? cell.rightBorder : null;
        if (cell == null || alignment == null) {
          startRow++;
          continue;
        }

        int endRow = startRow + 1;
        boolean collapse = cell.firstElement == null;
        while (endRow < myRows.size()) {
          Row row1 = myRows.get(endRow);
          Cell cell1 = ContainerUtil.getOrElse(row1.cells, cellIdx, null);
          if (cell1 == null || cell1.rightBorder != alignment) break;
          collapse &= cell1.firstElement == null;
          endRow++;
        }

        if (collapse) {
          // startRow is not advanced here: after collapsing, the same rows are checked again
          // because later cells have shifted into this column.
          collapseColumn(startRow, endRow, cellIdx);
        }
        else {
          startRow = endRow;
        }
      }
    }
  }

  private void collapseColumn(int startRow, int endRow, int cellIdx) {
    for (int row = startRow; row < endRow; row++) {
      collapseCell(myRows.get(row), cellIdx);
    }
  }

  private static void collapseCell(@NotNull Row row,
                                   int cellIdx) {
    // Shifts first elements left by one, then drops the last cell; last elements and borders stay
    // at their positions.
    for (int i = cellIdx; i < row.cells.size() - 1; i++) {
      Cell curCell = row.cells.get(i);
      Cell nextCell = row.cells.get(i + 1);
      curCell.firstElement = nextCell.firstElement;
    }
    row.cells.remove(row.cells.size() - 1);
    // The new last cell loses its right border, matching the rule that the final cell in a row has
    // none. A row with a single cell would have none left here.
    row.cells.get(row.cells.size() - 1).rightBorder = null;
  }

  /**
   * Reset columns if there are multiline elements between the given cell and the previous non-empty cell.
   *
   * @param row       a row
   * @param cellIndex a cell index
   */
  private void resetColumnsIfMultiline(@NotNull Row row, int cellIndex) {
    int prevCellIdx = row.findLastNonEmptyCellBefore(cellIndex);
    if (prevCellIdx < 0) return;
    PsiElement prev = row.cells.get(prevCellIdx).firstElement;
    PsiElement last = row.cells.get(cellIndex).firstElement;
    if (hasNewlines(prev, last)) {
      // New borders are assigned from the previous non-empty cell onward, so these cells no longer
      // align with columns in earlier rows.
      resetSubsequentColumns(prevCellIdx);
      for (int i = prevCellIdx; i < row.cells.size(); i++) {
        row.cells.get(i).rightBorder = getNextBorder();
      }
    }
  }

  /**
   * Checks whether there are multiline elements between two elements. Includes left boundary, but does not
   * include right one.
   *
   * @param first  first element
   * @param second second element
   * @return true if there are multiline elements between the given elements, inclusive first element, exclusive last element
   */
  private boolean hasNewlines(@Nullable PsiElement first, @Nullable PsiElement second) {
    if (first == null || second == null) return false;

    PsiElement element = first;
    // Walks siblings from first up to but not including second; if second is not a later sibling
    // the walk runs to the end of the siblings.
    while (element != null && element != second) {
      if (GoFormatterUtil.isMultiline(element, myRules)) return true;
      element = element.getNextSibling();
    }
    return false;
  }

  /**
   * Contains information about one {@link Row row} of the table.
   */
  static class Row {
    private final List<Cell> cells;

    Row() {
      cells = new ArrayList<Cell>();
    }

    /**
     * Returns a column (cell index) of the cell with the given element as a left boundary of the element.
     *
     * @param firstCellElement the first element of the cell.
     * @return a column number
     */
    int getColumn(@NotNull PsiElement firstCellElement) {
      for (int i = 0; i < cells.size(); i++) {
        if (cells.get(i).firstElement == firstCellElement) {
          return i;
        }
      }
      throw new IllegalArgumentException("Cannot find column for " + firstCellElement);
    }

    /**
     * Returns an alignment for the cell with the given number.
     *
     * @param column a cell column
     * @return an alignment that is the common alignment of all aligned cells in the same column
     */
    Alignment getAlignment(int column) {
      // A cell's alignment is the right border of the cell before it; column 0 has none.
      return column > 0 ? cells.get(column - 1).rightBorder : null;
    }

    /**
     * Returns the last element of the cell, that precedes the given column.
     *
     * @param column a column
     * @return the last element of the nearest cell on the left to the given one or null if there is no such a cell.
     */
    @Nullable
    PsiElement findLastElementBefore(int column) {
      for (int i = column - 1; i >= 0; i--) {
        Cell cell = cells.get(i);
        // lastElement is preferred because it is the right boundary of the cell; firstElement is
        // used when only one element was set.
        if (cell.lastElement != null) {
          return cell.lastElement;
        }
        if (cell.firstElement != null) {
          return cell.firstElement;
        }
      }
      return null;
    }

    /**
     * Returns the index of the nearest non-empty cell (i.e. a cell which contains at least one element) on the left to the given cell.
     *
     * @param cellIndex a cell to define a left boundary for a search.
     * @return an index of the nearest non-empty cell on the left to the given one if there is one or -1 if all cells on the left are empty.
     */
    private int findLastNonEmptyCellBefore(int cellIndex) {
      for (int i = cellIndex - 1; i >= 0; i--) {
        if (cells.get(i).firstElement != null) return i;
      }
      return -1;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      for (Cell cell : cells) {
        sb.append(cell.toString()).append(" ");
      }
      return sb.toString();
    }
  }

  /**
   * A cell of a row, bounded by its first and last elements.
   */
  private static class Cell {
    /**
     * A first element of the cell.
     */
    private PsiElement firstElement;
    /**
     * A last element of the cell.
     */
    private PsiElement lastElement;
    /**
     * An alignment of the right boundary of the cell.
     */
    private Alignment rightBorder;

    @Override
    public String toString() {
      String text;
      if (firstElement != null) {
        text = firstElement.getText();
        if (lastElement != null) {
          text += "..." + lastElement.getText();
        }
      }
      else {
        text = "null";
      }
      return text + (rightBorder != null ? " [" + rightBorder + "]" : "");
    }
  }

  @NotNull
  private Alignment getNextBorder() {
    // Reuses the shared border for this column index so cells in the same column across rows get
    // the same alignment object.
    if (myCellIndex < myBorders.size()) {
      return myBorders.get(myCellIndex);
    }
    Alignment alignment = Alignment.createAlignment(true);
    myBorders.add(alignment);
    return alignment;
  }
}
