package CyvaRix;

import java.util.List;

class SingleStoreUpsertDialect extends DialectBase {

	@Override
	public String getDriverClass() {
		return "cdata.jdbc.singlestore.SingleStoreDriver";
	}

	@Override
	public DialectBase copy() {
		return new SingleStoreUpsertDialect();
	}

	/**
	 * Columns whose position appears in keyIdx are keys; every other column is set from
	 * VALUES(col) on conflict.
	 */
	@Override
	public String buildMergeStatement(String targetTableSQL, String stageTableSQL, List<String> columns, int[] keyIdx)
			throws Exception {

		StringBuilder updateList = new StringBuilder();

		for (int i = 0; i < columns.size(); i++) {
			String key = columns.get(i);
			boolean found = false;
			for (int j = 0; j < keyIdx.length; j++)
			{
				if (i == keyIdx[j])
				{
					found = true;
					break;
				}	
			}
			if (!found)
			{
				if (updateList.length() > 0) {
					updateList.append(",");
				}
				updateList.append(quoteIdentifier(key)).append("=").append("VALUES(").append(quoteIdentifier(key)).append(")");
			}
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ").append(targetTableSQL);
		// SELECT * with no column list maps by position, so the stage table's column order must
		// match the target's.
		sb.append(" SELECT * FROM ").append(stageTableSQL).append(" AS B ");
		// If every column is a key, a plain INSERT is emitted with no conflict clause.
		if (updateList.length() > 0) {
			sb.append("ON DUPLICATE KEY UPDATE ");
			sb.append(updateList.toString());
		}

		return sb.toString();
	}

}
