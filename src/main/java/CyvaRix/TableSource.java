/*
 * Enumerates three source kinds: FROM_DATA, FROM_COLUMNS and FROM_SCRIPTINFO.
 */
package CyvaRix;

public enum TableSource {
	FROM_DATA,
	FROM_COLUMNS,
	FROM_SCRIPTINFO,
}
