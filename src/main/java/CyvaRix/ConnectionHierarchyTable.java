package CyvaRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class ConnectionHierarchyTable extends SystemTable {

  public static final String[] CONTEXT_NAMES = ConnectionContexts.NAMES;

	public ConnectionHierarchyTable()
	throws Exception
	{
		super("sys_connection_hierarchy");
	}

	@Override
	public void initialize()
	throws Exception
	{
		columns = new ColumnDescriptor2[2];
		columns[0] = createColumn(0, "Context", 255);
		columns[1] = createColumn(1, "Definition", 20000);

		super.initialize();
	}

	@Override
	public List<Row> loadRows(
		ExecutionContext context,
		ErrorReportLevel reportLevel,
		FilterCriteria schemaFilter,
		ColumnSelection visibleColumns
	)
		throws Exception
	{
		String context_filter = getFilterValue(schemaFilter, "Context", visibleColumns);

		List<Row> rows = new ArrayList<Row>();
		ColumnDescriptor2[] allCols = selectColumns(columns, null);
		HashMap colmap = buildColumnMap(allCols);

		for (int i = 0; i < CONTEXT_NAMES.length; i++)
		{
			String name = CONTEXT_NAMES[i];
			if (context_filter != null && !StringUtil.matches(context_filter, name))
				continue;

			// The first character of the context name is dropped, so a name "_x" reads
			// "/resources/x.json".
			String data = "/resources/" + name.substring(1) + ".json";
			try
			{
				data = StringUtil.readResource(data, "UTF-8");
			}
			catch (Exception ex)
			{
				// data still holds the path here, because the read threw before assigning it. A
				// missing built-in resource fails the whole load.
				throw ExceptionWrapper.wrap(ErrorCategory.CORE, ex, "Error reading the resource file : '{0}'", new Object[]{data});
			}

			Vector cols = new Vector(allCols.length);
			// Padding with nulls lets set() fill the slots by column index; unset columns stay
			// null.
			cols.setSize(allCols.length);
			cols.set(0, name);
			cols.set(1, data);

			RowEntry pk = new RowEntry("", new RowValues(false, colmap, cols, null));
			rows.add(new TableRow(pk, true));
		}

		// Assumes a ConnectionExecutionContext whose connection is a Connection2; anything else
		// throws ClassCastException.
		Connection2 conn = (Connection2)((ConnectionExecutionContext)context).getConnection();
		ProfileArchive archive = conn.getProfileArchive();
		if (archive != null)
		{
			// Pairs of archive entry path and context name, read two at a time.
			String[] hs = { "Resources/ado.json", "_api_ado", "Resources/jdbc.json", "_api_jdbc", "Resources/synch.json", "_api_synch", "Resources/enthubh.json", "_api_enthubh", "Resources/datahubh.json", "_api_datahubh" };
			for (int i = 0; i < hs.length; i += 2) {
				String name = hs[i + 1];
				if (context_filter != null && !StringUtil.matches(context_filter, name))
					continue;

				String data = null;
				try
				{
					data = archive.readEntry(hs[i], false);
				}
				catch (Exception ex)
				{
					// A missing archive entry is only logged. The row is still added, with a null
					// Definition.
					conn.getLogger().log(2, MessageKeys.CONNECTION, "Warning: Unable to find the '{0}' hierarchy in the profile archive.", name);
				}

				Vector cols = new Vector(allCols.length);
				cols.setSize(allCols.length);
				cols.set(0, name);
				cols.set(1, data);

				RowEntry pk = new RowEntry("", new RowValues(false, colmap, cols, null));
				rows.add(new TableRow(pk, true));
			}
		}

		return rows;
	}

}
