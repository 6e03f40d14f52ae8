/*
 * Maps a numeric coder method ID to its name through a chain of exact equality tests. The IDs are
 * all distinct, so the order of the tests does not change the result. An unknown ID falls through
 * to the empty string, so callers test for "" rather than null.
 */
package CyvaRix;

/**
 * Maps a 7-Zip coder method ID to a human-readable name. Returns
 * the empty string for unrecognised IDs.
 */
class CoderMethodNames {

	public static String nameOf(long methodId) {
		if (methodId == 0x00L)      return "Copy";
		if (methodId == 0x03L)      return "Delta";
		if (methodId == 0x21L)      return "Lzma2";
		if (methodId == 0x30401L)   return "PPMD";
		if (methodId == 0x30101L)   return "Lzma";
		if (methodId == 0x40108L)   return "Deflate";
		if (methodId == 0x40202L)   return "BZip2";
		if (methodId == 0x3030103L) return "BCJ";
		if (methodId == 0x303011BL) return "BCJ2";
		if (methodId == 0x3030205L) return "PPC";
		if (methodId == 0x3030301L) return "Alpha";
		if (methodId == 0x3030401L) return "IA64";
		if (methodId == 0x3030501L) return "ARM";
		if (methodId == 0x3030605L) return "M68";
		if (methodId == 0x3030701L) return "ARMT";
		if (methodId == 0x3030805L) return "Sparc";
		if (methodId == 0x6F10701L) return "AES256";
		if (methodId == 0x37F01L)   return "Experimental";
		return "";
	}
}
