package CyvaRix;

/**
 * Receives status, data and column notifications.
 */
public interface ResultListener {
		/**
		 * Notifies a status change.
		 */
		void onStatus(int totalRows, String info);

		/**
		 * Receives result data.
		 */
		void onData(byte[] data);

		/**
		 * Receives the information of a column.
		 */
		void onColumn(int dataType, String name, int size, String schema, String table, String baseName, int nullable);
}
