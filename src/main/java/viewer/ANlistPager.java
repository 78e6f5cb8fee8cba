/*
 * Tracks which screen of a list is visible. It keeps two sizes: the planned size, set by the
 * constructor and the setters, and the size in use, which newSize can replace until resetSize.
 * Every change goes through moveTo, which clamps first between 0 and lastFirst and aligns it to
 * the start of a line.
 */
package viewer;

import java.io.Serializable;

/**
 * Paging state of a list view: which element is shown first, with how many lines of how many
 * columns per screen. first() is always a multiple of the columns, between 0 and the first element
 * of the last screen. Columns &lt;= 0 count as 1, lines &lt;= 0 as "all lines".
 */
public class ANlistPager implements Serializable {

	// the planned size, set by the constructor and the setters
	private int plannedElements;
	private int plannedCols;
	private int plannedLines;

	// the size in use: the planned one, or the one newSize set for a while
	private int elements;
	private int cols;
	private int lines;

	private int first = 0;
	private int savedFirst = 0;
	/**
	 * True while newSize is in force, meaning savedFirst holds the position to return to.
	 */
	private boolean sizeOverridden = false;

	public ANlistPager(int numberOfElements, int dispCols, int dispLines) {
		plannedElements = numberOfElements;
		plannedCols = dispCols;
		plannedLines = dispLines;
		resetSize();
	}

	public int first() {
		return first;
	}

	public int dispColumns() {
		return (cols <= 0) ? 1 : cols;
	}

	public int dispLines() {
		// When no line count is set, a single screen shows the whole list, but never fewer than 1
		// line.
		return (lines <= 0) ? Math.max(linesInList(), 1) : lines;
	}

	/** Lines the whole list needs. */
	public int linesInList() {
		int c = dispColumns();
		// Ceiling division: 10 elements in 3 columns need (10+2)/3 = 4 lines. A negative element
		// count counts as 0.
		return (Math.max(elements, 0) + c - 1) / c;
	}

	private int lastFirst() {
		// The first element of the last full screen, e.g. 10 elements, 3 columns and 2 lines give
		// (4-2)*3 = 6.
		return Math.max(0, linesInList() - dispLines()) * dispColumns();
	}

	/** Moves first to f, kept in range and on a line start; true if it changed. */
	private boolean moveTo(int f) {
		// The value is clamped before alignment. Since lastFirst is already a multiple of the
		// columns, the result stays in range after alignment.
		f = Math.max(0, Math.min(f, lastFirst()));
		f -= f % dispColumns();
		boolean paged = (f != first);
		first = f;
		return paged;
	}

	public boolean nextPage() {
		return moveTo(first + dispLines() * dispColumns());
	}

	public boolean prevPage() {
		return moveTo(first - dispLines() * dispColumns());
	}

	public boolean nextLine() {
		return moveTo(first + dispColumns());
	}

	public boolean prevLine() {
		return moveTo(first - dispColumns());
	}

	public boolean toStart() {
		return moveTo(0);
	}

	public boolean toEnd() {
		return moveTo(lastFirst());
	}

	public void setDispCols(int dispCols) {
		plannedCols = dispCols;
		cols = dispCols;
		moveTo(first);
	}

	public void setDispLen(int dispLines) {
		plannedLines = dispLines;
		lines = dispLines;
		moveTo(first);
	}

	public void setNumbersOfElements(int numberOfElements) {
		plannedElements = numberOfElements;
		elements = numberOfElements;
		moveTo(first);
	}

	/** Uses another size until resetSize; an argument &lt; 0 keeps the current value. */
	public void newSize(int first, int numberOfElements, int dispCols, int dispLines) {
		// Only the first override saves the position, so repeated newSize calls still let
		// resetSize return to the original position.
		if (!sizeOverridden) {
			savedFirst = this.first;
			sizeOverridden = true;
		}
		if (numberOfElements >= 0) elements = numberOfElements;
		if (dispCols >= 0) cols = dispCols;
		if (dispLines >= 0) lines = dispLines;
		moveTo((first >= 0) ? first : this.first);
	}

	/** Goes back to the planned size (and position). */
	public void resetSize() {
		if (sizeOverridden) {
			first = savedFirst;
			sizeOverridden = false;
		}
		elements = plannedElements;
		cols = plannedCols;
		lines = plannedLines;
		// The restored position is checked against the planned size, which may differ from the
		// size in force when it was saved.
		moveTo(first);
	}
}
