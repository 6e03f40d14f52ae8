/*
 * Wraps a ResultSource and forwards row navigation, counts and the job to it, while appending
 * synthetic sync columns to its columns. getColumns builds the column list and an index map on
 * first use and caches them until reset. getCellValue answers the synthetic columns itself and
 * routes every other index to the source through the map. Which synthetic columns appear depends
 * on syncMode, includeSyncColumns and skipChecksum.
 */
package CyvaRix;

import java.sql.Types;
import java.util.List;

/**
 * ResultSource that adds the sync columns to the columns of its source.
 */
public class SyncColumnsResultSet implements ResultSource {
	private ResultSource source;
	private ColumnDescriptor2[] columns;
	/**
	 * Maps an output column index to the source column index getCellValue reads.
	 */
	private int[] columnMap;
	/**
	 * Output positions of the synthetic columns; -1 means the column is absent, so no index
	 * matches it.
	 */
	private int activeIndex;
	private int startIndex;
	private int endIndex;
	private int operationIndex;
	private int versionIndex;
	/**
	 * Position of the named source column in the source, or -1; its value fills the start column
	 * when skipChecksum is set.
	 */
	private int sourceIndex;

	private boolean includeSyncColumns;
	private boolean skipChecksum = false;
	private boolean syncMode;
	private String sourceName;

	public SyncColumnsResultSet(ResultSource source, boolean includeSyncColumns, String sourceColumn, boolean sensitive, boolean skipChecksum, boolean syncMode) throws Exception {
		this.source = source;
		this.activeIndex = -1;
		this.startIndex = -1;
		this.endIndex = -1;
		this.operationIndex = -1;
		this.versionIndex = -1;
		this.sourceIndex = -1;
		this.includeSyncColumns = includeSyncColumns;
		this.skipChecksum = skipChecksum;
		this.syncMode = syncMode;
		// findColumn runs here, so the source must be able to return its columns at construction.
		this.sourceIndex = findColumn(this.source.getColumns(), sourceColumn, sensitive);
		this.sourceName = sourceColumn;
	}

	/**
	 * Move to the next record.
	 */
	@Override
	public boolean moveNext() throws Exception {
		return source.moveNext();
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return source.isAfterLast();
	}

	/**
	 * Move to a specific row number in the data set.
	 */
	@Override
	public boolean absolute(int row) throws Exception {
		return source.absolute(row);
	}

	/**
	 * Resets source and clears the cached columns.
	 */
	@Override
	public void reset() throws Exception {
		source.reset();
		columns = null;
	}

	/**
	 * Get column definitions for this data set.
	 */
	@Override
	public ColumnDescriptor2[] getColumns() throws Exception {
		if (columns == null) {
			ColumnDescriptor2[] baseColumns = source.getColumns();
			int needed = 0;
			int total = 0;
			// Extra slots: three in sync mode, five when sync columns are included without
			// skipChecksum, otherwise three. For example, four source columns outside sync mode
			// with sync columns included give 9.
			if (syncMode) {
				needed = 3 + baseColumns.length;
				total = 3 + baseColumns.length;
			}
			else {
				if (includeSyncColumns && !skipChecksum) {
					needed = 5 + baseColumns.length;
					total = 5 + baseColumns.length;
				}
				else {
					needed = 3 + baseColumns.length;
					total = 3 + baseColumns.length;
				}
			}
			ColumnDescriptor2[] result = new ColumnDescriptor2[needed];
			columnMap = new int[total];

			int idx = 0;
			// add source columns, rebuilding computed ones as plain columns
			for (int i = 0; i < baseColumns.length; i++) {
				// A computed column is replaced by a plain descriptor that keeps its name, type,
				// size, precision and scale and has empty catalog fields.
				if (baseColumns[i].isComputed()) {
					result[i] = new ColumnDescriptor2(idx, "", "", "", "",
											 baseColumns[i].getName(), baseColumns[i].getName(),
											 baseColumns[i].getDataType(), baseColumns[i].getSubType(), baseColumns[i].getColumnSize(), baseColumns[i].getPrecision(), baseColumns[i].getScale(),
											 false, false, false, false, false, false, false, (String) null, (String) null, (List) null);
					columnMap[i] = idx;
					idx++;
				}
				else {
					// idx rises once per source column, so it equals i here and source columns
					// keep their positions.
					result[idx] = baseColumns[idx];
					columnMap[i] = idx;
					idx++;
				}
			}

			// Outside sync mode, or with skipChecksum set, the extra columns are active, start and
			// end; sync mode without skipChecksum adds operation, version and start instead.
			if (!syncMode || skipChecksum) {
				ColumnDescriptor2 active = new ColumnDescriptor2(idx, "", "", "", "", "_cdatasync_active", "_cdatasync_active", Types.BOOLEAN, 0, 2, 0, 0, false, false, false, true, false, false, false, (String) null, (String) null, (List) null);
				ColumnDescriptor2 start = new ColumnDescriptor2(idx + 1, "", "", "", "", "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 0, 20, 0, 0, false, false, false, true, false, false, false, (String) null, (String) null, (List) null);
				ColumnDescriptor2 end = new ColumnDescriptor2(idx + 2, "", "", "", "", "_cdatasync_end", "_cdatasync_end", Types.TIMESTAMP, 0, 20, 0, 0, false, false, false, true, false, false, false, (String) null, (String) null, (List) null);
				result[idx] = active;
				activeIndex = idx;
				columnMap[activeIndex] = idx;
				idx++;

				result[idx] = start;
				startIndex = idx;
				columnMap[startIndex] = idx++;

				result[idx] = end;
				endIndex = idx;
				columnMap[endIndex] = idx++;

				columns = result;
			} else if (syncMode && !skipChecksum) {
				ColumnDescriptor2 operation = new ColumnDescriptor2(idx, "", "", "", "", "_cdatasync_operation", "_cdatasync_operation", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, (String) null, (String) null, (List) null);
				ColumnDescriptor2 version = new ColumnDescriptor2(idx + 1, "", "", "", "", "_cdatasync_version", "_cdatasync_version", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, (String) null, (String) null, (List) null);
				ColumnDescriptor2 start = new ColumnDescriptor2(idx + 2, "", "", "", "", "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 0, 20, 0, 0, false, false, false, true, false, false, false, (String) null, (String) null, (List) null);
				result[idx] = operation;
				operationIndex = idx;
				columnMap[operationIndex] = idx;
				idx++;

				result[idx] = version;
				versionIndex = idx;
				columnMap[versionIndex] = idx;
				idx++;

				result[idx] = start;
				startIndex = idx;
				columnMap[startIndex] = idx++;

				columns = result;
			}

			// Fills the last two of the five slots; with four source columns, active is 4, start
			// 5, end 6, operation 7 and version 8.
			if (includeSyncColumns && (!skipChecksum && !syncMode)) {
				ColumnDescriptor2 operation = new ColumnDescriptor2(idx, "", "", "", "", "_cdatasync_operation", "_cdatasync_operation", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, (String) null, (String) null, (List) null);
				ColumnDescriptor2 version = new ColumnDescriptor2(idx + 1, "", "", "", "", "_cdatasync_version", "_cdatasync_version", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, (String) null, (String) null, (List) null);
				result[idx] = operation;
				operationIndex = idx;
				columnMap[operationIndex] = idx;
				idx++;

				result[idx] = version;
				versionIndex = idx;
				columnMap[versionIndex] = idx;
				idx++;

				columns = result;
			}
		}
		return columns;
	}

	/**
	 * Returns a value for a specific column index.
	 */
	@Override
	public Object getValue(int columnIndex) throws Exception {
		// Calling getColumns builds the cache on first access, so indexes and the declared type
		// are valid here.
		return getCellValue(columnIndex, getColumns()[columnIndex].getDataType());
	}

	/**
	 * Returns a value for a specific column index and data type.
	 */
	@Override
	public Object getCellValue(int columnIndex, int dataType) throws Exception {
		// With skipChecksum set, start carries the source column's value, active is always true
		// and end is always null.
		if (skipChecksum) {
			if (columnIndex == activeIndex) {
				return Boolean.valueOf(true);
			}
			else if (columnIndex == startIndex) {
				return source.getCellValue(sourceIndex, dataType);
			}
			else if (columnIndex == endIndex) {
				return null;
			}
			else {
				return source.getCellValue(columnMap[columnIndex], dataType);
			}
		} else {
			// Otherwise start is the current time, operation is "I" and version is the source
			// column's name, not its value.
			if (columnIndex == activeIndex) {
				return Boolean.valueOf(true);
			}
			else if (columnIndex == startIndex) {
				return ResultValue.now();
			}
			else if (columnIndex == endIndex) {
				return null;
			}
			else if (columnIndex == operationIndex) {
				return "I";
			}
			else if (columnIndex == versionIndex) {
				return sourceName;
			}
			else {
				return source.getCellValue(columnMap[columnIndex], dataType);
			}
		}
	}

	/**
	 * Returns the number of columns in this result set.
	 */
	@Override
	public int getColumnCount() {
		// Returns 0 until getColumns has built the list, and again after reset.
		if (columns != null) {
			return columns.length;
		}
		else {
			return 0;
		}
	}

	/**
	 * Returns the number of rows of the source.
	 */
	@Override
	public int getRowCount() throws Exception {
		return source.getRowCount();
	}

	/**
	 * Passes the job on to the source.
	 */
	@Override
	public void setJob(Engine newJob) {
		source.setJob(newJob);
	}

	public static boolean matchName(String left, String right, boolean caseSensitve) {
		if (caseSensitve) {
			// The case-sensitive branch treats two nulls as equal and avoids calling equals on a
			// null left value.
			return left == null ? right == null : left.equals(right);
		}
		else {
			return StringUtil.equalsIgnoreCase(left, right);
		}
	}

	/**
	 * Find a column by name, returns -1 if not found.
	 */
	public static int findColumn(ColumnDescriptor2[] columns, String name, boolean caseSensitive) {
		// A column's alias, when present, is matched instead of its name; the first match wins,
		// and -1 is returned when no column matches.
		int index = 0;
		for (ColumnDescriptor2 column2 : columns) {
			if (column2.getAlias() != null) {
				if (matchName(name, column2.getAlias(), caseSensitive)) {
					return index;
				}
			} else if (matchName(name, column2.getName(), caseSensitive)) {
				return index;
			}
			index++;
		}
		return -1;
	}
}
