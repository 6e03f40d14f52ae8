/*
 * Query operator for UNPIVOT: the statement's first two column names become the output columns and
 * the rest are value columns handed to UnpivotData, which produces the rows from the opened input.
 * describeColumns builds a two-column schema: the first output takes the type of the first source
 * child, and the second is VARCHAR sized to the longest value-column name. Children whose type
 * differs from the first child's are rejected.
 */
package CyvaRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class UnpivotOperator extends BaseOperator {

	/**
	 * Length of the longest value-column name; it sizes the second output column.
	 */
	private int maxValueLength = 0;
	private List<String> valueColumns;
	private List<String> idColumns;

	public UnpivotOperator(UnpivotStatement unpivotStatement, Operator source) {
		super(unpivotStatement.getAlias(), source);
		initColumns(unpivotStatement);
	}

	// The first two columns name the output columns, the rest are the unpivoted value columns.
	private void initColumns(UnpivotStatement unpivotStatement) {
		this.valueColumns = new ArrayList<String>();
		this.idColumns = new ArrayList<String>();
		for (ColumnClause column : unpivotStatement.getColumns()) {
			if (this.idColumns.size() < 2) {
				this.idColumns.add(column.getName());
			} else {
				String name = column.getName();
				if (name.length() > maxValueLength) {
					maxValueLength = name.length();
				}
				this.valueColumns.add(name);
			}
		}
	}

	@Override
	public void bindOutput(OutputTarget preOutputTarget, OutputTarget postOutputTarget) {
		// A post target that matches either output column, ignoring case, stops here and is not
		// bound upstream; any other pair goes to the base class.
		if (postOutputTarget != null && (StringUtil.equalsIgnoreCase(postOutputTarget.getColumnName(), this.idColumns.get(0)) || StringUtil.equalsIgnoreCase(postOutputTarget.getColumnName(), this.idColumns.get(1)))) {
			return;
		} else {
			super.bindOutput(preOutputTarget, postOutputTarget);
		}
	}

	@Override
	protected void prepare(Engine context) throws Exception {
	}

	@Override
	@SuppressWarnings("boxing")
	protected ColumnDescriptor2[] describeColumns() throws Exception {
		Operator[] sources = getSources();
		if (sources == null || sources.length == 0) {
			throw ErrorFactory.create(new ErrorMessage(ErrorCategory.SQL, 393217, "Unpivot columns should be specified."));
		}
		ColumnDescriptor2[] output = null;
		// Placeholder until the first child fixes the type that every later child must match.
		int parentType = Integer.MAX_VALUE;
		for (Operator source : sources) {
			// Reset for each source, so it indexes children within one source; a source with
			// children A and B reads descriptors at positions 0 and 1.
			int column = 0;
			for (Operator value : source.getChildren()) {
				ColumnDescriptor2 type = value.getColumnDescriptor(value.getRelation(), column);
				if (output == null) {
					parentType = type.getDataType();
					output = new ColumnDescriptor2[2];
					output[0] = new ColumnDescriptor2(0, type.getCatalogName(), type.getSchemaName(), getTableName(), getTableName(), this.idColumns.get(
							0), this.idColumns.get(0), type.getDataType(), type.getSubType(), type.getColumnSize(), type.getPrecision(), type.getScale(), type.isAutoIncrement(), type.isCaseSensitive(), type.isCurrency(), type.isNullable(), type.isSearchable(), type.isSigned(),
							type.isReadOnly(), null, null, null);
					// Catalog and schema are empty and the column is nullable and searchable.
					output[1] = new ColumnDescriptor2(1, "", "", getTableName(), getTableName(), this.idColumns.get(1), this.idColumns.get(1), Types.VARCHAR, 0, this.maxValueLength,
							0, 0, false, false, false, true, true, false, false, null, null, null);
				} else if (type.getDataType() != parentType) {
					throw ErrorFactory.create(new ErrorMessage(ErrorCategory.SQL, 393217, "Incomparable type of unpivot columns."));
				}
				column++;
			}
		}
		// Stays null when no source has any children.
		return output;
	}

	@Override
	protected DataSet createData(Engine context) throws Exception {
		return new UnpivotData(valueColumns, openInput(context), getResultColumns());
	}

	@Override
	protected DataRow getRow(DataSet data, int idx) throws Exception {
		// The element is cast, so the data set has to hold DataRow entries.
		return (DataRow) data.get(idx);
	}
}
