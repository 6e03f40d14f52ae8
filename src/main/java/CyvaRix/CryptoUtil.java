package CyvaRix;

import java.security.SecureRandom;

final class CryptoUtil {
	private static final SecureRandom random = new SecureRandom();

	private CryptoUtil() {
	}

	static boolean isValidSize(KeySizeRange[] ranges, int size) {
		for (KeySizeRange range : ranges) {
			if (size < range.getMin() || size > range.getMax())
				continue;
			if (range.getStep() == 0 ? size == range.getMin() : (size - range.getMin()) % range.getStep() == 0)
				return true;
		}
		return false;
	}

	static void rejectSize(KeySizeRange[] ranges) throws CryptoException {
		StringBuilder sizes = new StringBuilder();
		for (KeySizeRange range : ranges) {
			sizes.append(sizes.length() == 0 ? "" : ", ").append(range.getMin());
			if (range.getMax() > range.getMin())
				sizes.append(" to ").append(range.getMax()).append(" in steps of ").append(range.getStep());
		}
		throw new CryptoException("Invalid key size. Valid key sizes in bits: " + sizes + ".");
	}

	static byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}
}
