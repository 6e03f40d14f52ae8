/*
 * Holds process-wide crypto and platform settings in static fields, and per-instance state (flags,
 * a text codec, stored errors, a lock object) for the components built on it. The static
 * initializer fills the CR/LF byte constants, reads the line separator and detects a Dalvik VM,
 * which turns off the platform security API. applyConfigProperty is the single entry for named
 * settings: each name either reads the current value as text or assigns it, and many assignments
 * change static state shared by every instance. Errors recorded through setError are raised later,
 * one per call, by checkPendingErrors; both methods lock on the sync object given to the
 * constructor.
 */
package CyvaRix;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ThreadFactory;

public class CryptoConfiguration {
	/**
	 * Set only by the static initializer when the VM name is Dalvik; setUsePlatformSecurityApi and
	 * isUsable consult it.
	 */
	private static boolean isDalvik = false;

	/**
	 * Per-thread switch, false on each new thread; when true, checkPendingErrors raises error 301
	 * once javaThreadInterrupted is set for the same thread.
	 */
	public static ThreadLocal<Boolean> detectThreadInterrupt = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return defaultValue();
		};

		protected Boolean defaultValue() {
			return Boolean.FALSE;
		}
	};

	/**
	 * Per-thread marker, false by default, which checkPendingErrors reads and clears and the
	 * DetectThreadInterrupt setting resets.
	 */
	public static ThreadLocal<Boolean> javaThreadInterrupted = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return defaultValue();
		};

		protected Boolean defaultValue() {
			return Boolean.FALSE;
		}
	};

	public static final byte[] emptyBytes = new byte[0];

	public static final char[] emptyChars = new char[0];

	public static final Date epochDate = new Date(0L);

	public static final byte[] carriageReturnByte = new byte[1];

	public static final byte[] lineFeedByte = new byte[1];

	public static final byte[] crlfBytes = new byte[2];

	public static final byte[] doubleCrlfBytes = new byte[4];

	/**
	 * Taken from the line.separator property, falling back to CRLF when the property is unset.
	 */
	public static final String lineSeparator;

	public static final byte[] lineSeparatorBytes;

	public static final String fileSeparator;

	/**
	 * Static, so one setter call changes the behaviour of every instance; forced to false on
	 * Dalvik.
	 */
	public static boolean usePlatformSecurityApi = true;

	/**
	 * 1 is written by UsePlatformCryptoAPI and 2 by UseInternalCryptoAPI; the two settings share
	 * this field, so the later assignment wins.
	 */
	public static int platformCryptoMode = 0;

	public static ThreadFactory threadFactory = null;

	public static boolean useFipsCompliantApi = false;

	public static boolean allow3desInFips = false;

	public static boolean allowPkcs1InFips = true;

	public static boolean allowSha1InFips = true;

	protected static boolean allowWeakAlgorithms = true;

	protected static boolean allowWeakKeyLengths = true;

	protected static int rngAlgorithm = 1;

	public boolean initialized = false;

	protected TextCodec textCodec = new TextCodec(false);

	/**
	 * Holds the first error passed to setError; later errors are dropped until this one is cleared
	 * or raised.
	 */
	protected ServiceException error = null;

	/**
	 * Raised and cleared by checkPendingErrors only after error has been handled; this class
	 * assigns it nothing but null.
	 */
	protected ServiceException pendingError = null;

	protected String label = "";

	protected String description = "";

	protected boolean locked = false;

	protected Object syncObject = null;

	/**
	 * Bit 0x1 follows setFlagEnabled and bit 0x40000000 follows UseFIPSCompliantAPI; any non-zero
	 * value makes isUsable true.
	 */
	protected int flags = 0;

	public static boolean isDalvik() {
		return isDalvik;
	}

	public static void setUsePlatformSecurityApi(boolean bValue) {
		if (bValue) {
			// Enabling is refused on Dalvik with code 702; disabling is accepted on every VM.
			final String message = "The 'UsePlatformSecurityAPI' functionality is unavailable in current platform.";
				if (isDalvik()) {
					throw new ServiceException(702, message);
				}
		}
		usePlatformSecurityApi = bValue;
	}

	public void setFlagEnabled(boolean bValue) {
		if (bValue) {
			flags |= 0x00001;
		} else {
			flags &= ~0x00001;
		}
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isUsable() {
		// For example, on Dalvik with flags 0 the result is false even though the platform API is
		// off, while a non-Dalvik VM with the API off gives true.
		return ((flags != 0) || (!usePlatformSecurityApi && !isDalvik()));
	}

	public String getLabel() {
		return label;
	}

	static {
		carriageReturnByte[0] = '\r';

		lineFeedByte[0] = '\n';

		crlfBytes[0] = '\r';
		crlfBytes[1] = '\n';

		doubleCrlfBytes[0] = '\r';
		doubleCrlfBytes[1] = '\n';
		doubleCrlfBytes[2] = '\r';
		doubleCrlfBytes[3] = '\n';

		lineSeparator = System.getProperty("line.separator", "\r\n");

		lineSeparatorBytes = Strings.toBytes(lineSeparator);

		fileSeparator = File.separator;
		final String vmName = System.getProperty("java.vm.name");
		// The property may be absent, hence the null check; the match ignores case.
		if ((vmName != null) && vmName.equalsIgnoreCase("Dalvik")) {
			isDalvik = true;
				usePlatformSecurityApi = false;
		}
			// These assignments repeat the field initializers with the same values when the class
			// loads.
			threadFactory = null;

			useFipsCompliantApi = false;

			allow3desInFips = false;

			allowPkcs1InFips = true;

			allowSha1InFips = true;

			allowWeakAlgorithms = true;

			allowWeakKeyLengths = true;

			rngAlgorithm = 1;
	}

	/**
	 * The sync object is set first because setError and checkPendingErrors lock on it; a null one
	 * makes construction fail with code 202.
	 */
	protected CryptoConfiguration(Object syncObject) {
		setSyncObject(syncObject);

		setCharsetMode(getDefaultCharsetMode());
	}

	public TextCodec getTextCodec() {
		return textCodec;
	}

	public void lock() {
		try {
			// locked is set in finally, so the instance counts as locked even when the onLock hook
			// throws.
			onLock(!locked);
		} finally {
			locked = true;
		}
	}

	// Hook for subclasses; the flag is true on the first call only.
	public void onLock(boolean bInstance) {
	}

	public Object getSyncObject() {
		return syncObject;
	}

	public void setSyncObject(Object syncObject) {
		if (syncObject == null) {
			throw new ServiceException(202, "Synchronization object cannot be null.");
		}
		this.syncObject = syncObject;
	}

	// Japanese locales use charset mode 1, all others mode 0.
	protected int getDefaultCharsetMode() {
		final Locale currentLocale = Locale.getDefault();
		// Plain equals means only the exact ja and ja_JP locales qualify; a Japanese locale with a
		// variant or script gets mode 0.
		if (currentLocale.equals(Locale.JAPAN) || currentLocale.equals(Locale.JAPANESE)) {
			return 1;
		}
		return 0;
	}

	public void setStrictMode(boolean bStrict) throws ServiceException {
	}

	public boolean isBusy() {
		return false;
	}

	public void setCharsetMode(int mode) {
		textCodec.setCharsetMode(mode);
	}

	public int getCharsetMode() {
		return textCodec.getCharsetMode();
	}

	public void setEncoding(String encoding) {
		textCodec.setEncoding(encoding);
	}

	public String getEncoding() {
		return textCodec.getEncoding();
	}

	/**
	 * Passing null clears the stored error, and a second non-null error while one is stored is
	 * ignored. Exceptions that are not ServiceException are wrapped.
	 */
	public void setError(Exception e) {
		synchronized (syncObject) {
			if (e == null) {
				error = null;
			} else if (error == null) {
				error = (e instanceof ServiceException) ? (ServiceException) e : new ServiceException(e);
			}
		}
	}

	protected ServiceException getError() {
		return error;
	}

	protected void checkPendingErrors() throws ServiceException {
		synchronized (syncObject) {
			// The interrupt check runs first and clears the marker, so error 301 is raised once
			// per marking and any stored error waits for the next call.
			if (detectThreadInterrupt.get().booleanValue() && javaThreadInterrupted.get().booleanValue()) {
				javaThreadInterrupted.set(Boolean.FALSE);
				throw new ServiceException(301, "Thread interrupted.");
			}

			if (error != null) {
				// The throw has already captured the exception when finally clears the field, so
				// each stored error is raised once, and a single call raises at most one of error
				// and pendingError.
				try {
					throw error;
				} finally {
					error = null;
				}
			}
			if (pendingError != null) {
				try {
					throw pendingError;
				} finally {
					pendingError = null;
				}
			}
		}
	}

	/**
	 * When isFlag is true the current value is returned as text; otherwise the value is assigned
	 * and the empty string is returned. Most boolean options print as lowercase true/false, but
	 * the crypto API pair prints True/False. An unmatched name fails with code 202.
	 */
	protected String applyConfigProperty(ConfigLine configLine) throws ServiceException {
		if (configLine.matchesName("UsePlatformSecurityAPI")) {
			if (configLine.isFlag()) {
				return "" + usePlatformSecurityApi;
			} else {
				setUsePlatformSecurityApi(configLine.asBoolean());
			}
		} else if (configLine.matchesName("UseInternalSecurityAPI") || configLine.matchesName("UseManagedSecurityAPI")) {
			if (configLine.isFlag()) {
				return "" + !usePlatformSecurityApi;
			} else {
				setUsePlatformSecurityApi(!configLine.asBoolean());
			}
		} else if (configLine.matchesName("UsePlatformCryptoAPI")) {
			if (configLine.isFlag()) {
				return (platformCryptoMode == 1) ? "True" : "False";
			} else {
				// Assigning false writes 0, which also clears a mode 2 chosen earlier by
				// UseInternalCryptoAPI.
				platformCryptoMode = configLine.asBoolean() ? 1 : 0;
			}
		} else if (configLine.matchesName("UseInternalCryptoAPI")) {
			if (configLine.isFlag()) {
				return (platformCryptoMode == 2) ? "True" : "False";
			} else {
				platformCryptoMode = configLine.asBoolean() ? 2 : 0;
			}
		} else if (configLine.matchesName("Allow3DESInFIPS")) {
			if (configLine.isFlag()) {
				return "" + allow3desInFips;
			} else {
				allow3desInFips = configLine.asBoolean();
			}
		} else if (configLine.matchesName("AllowPKCS1InFIPS")) {
			if (configLine.isFlag()) {
				return "" + allowPkcs1InFips;
			} else {
				allowPkcs1InFips = configLine.asBoolean();
			}
		} else if (configLine.matchesName("AllowSHA1InFIPS")) {
			if (configLine.isFlag()) {
				return "" + allowSha1InFips;
			} else {
				allowSha1InFips = configLine.asBoolean();
			}
		} else if (configLine.matchesName("UseFIPSCompliantAPI")) {
			if (configLine.isFlag()) {
				return "" + useFipsCompliantApi;
			} else {
				if (configLine.asBoolean()) {
					// This check sits outside the try, so it surfaces with its own message;
					// failures inside the try, including the approved-only message below, are
					// rethrown with code 702 and a prefixed message.
					if (Security.getProvider("BCFIPS") == null) {
						throw new ServiceException("The required FIPS security provider 'BCFIPS' could not be found.");
					}
					try {
						// isInApprovedOnlyMode is looked up and called by reflection as a static
						// method, so the registrar class only has to be present at run time.
						Class cls = Class.forName("org.bouncycastle.crypto.CryptoServicesRegistrar");
						Method method = cls.getDeclaredMethod("isInApprovedOnlyMode");
						Boolean isInApprovedOnlyMode = (Boolean) method.invoke(cls);
						if (!isInApprovedOnlyMode.booleanValue()) {
							throw new ServiceException(
									"The FIPS security provider 'BCFIPS' is not configured to operate in FIPS only mode. The Java system property 'org.bouncycastle.fips.approved_only' must be set to 'true' to enforce FIPS approved only mode.");
						}
					} catch (Exception e) {
						throw new ServiceException(702, "Verification of FIPS only mode for the 'BCFIPS' security provider failed: " + e.getMessage());
					}
					flags |= 0x40000000;
				} else {
					flags &= ~0x40000000;
				}

				// The static value and the provider registry change only after the checks pass, so
				// a failed enable leaves them and the flag bit unchanged.
				useFipsCompliantApi = configLine.asBoolean();
				CryptoProviders.setFipsMode(useFipsCompliantApi);
			}
		} else if (configLine.matchesName("CryptoProvider")) {
			if (configLine.isFlag()) {
				return CryptoProviders.getCurrent().getName();
			} else {
				CryptoProviders.setCurrent(configLine.getValue());
			}
		} else if (configLine.matchesName("charset") || (configLine.matchesName("encoding"))) {
			if (configLine.isFlag()) {
				return getEncoding();
			} else {
				setEncoding(configLine.getRawValue());
			}
		} else if (configLine.matchesName("charsetmode")) {
			if (configLine.isFlag()) {
				return "" + getCharsetMode();
			} else {
				setCharsetMode(configLine.asInt());
			}
		} else if (configLine.matchesName("AllowWeakAlgorithms")) {
			if (configLine.isFlag()) {
				return "" + allowWeakAlgorithms;
			} else {
				allowWeakAlgorithms = configLine.asBoolean();
			}
		} else if (configLine.matchesName("AllowWeakKeyLengths")) {
			if (configLine.isFlag()) {
				return "" + allowWeakKeyLengths;
			} else {
				allowWeakKeyLengths = configLine.asBoolean();
			}
		} else if (configLine.matchesName("RNGAlgorithm")) {
			if (configLine.isFlag()) {
				return "" + rngAlgorithm;
			} else {
				rngAlgorithm = configLine.asInt();
			}
		} else if (configLine.matchesName("DetectThreadInterrupt")) {
			if (configLine.isFlag()) {
				return "" + detectThreadInterrupt.get();
			} else {
				// Changing detection also clears this thread's interrupted marker, so an earlier
				// marking is not reported afterwards.
				detectThreadInterrupt.set(Boolean.valueOf(configLine.asBoolean()));
				javaThreadInterrupted.set(Boolean.valueOf(false));
			}
		} else if (configLine.matchesName("JAVAThreadInterrupted") && configLine.isFlag()) {
			return "" + javaThreadInterrupted.get();
		} else {
			throw new ServiceException(202, "Unknown config property name \"" + configLine.getName() + "\".");
		}
		return "";
	}

	public String getConfigProperty(String name) throws ServiceException {
		// The line built from the bare name goes through the same dispatch, and its result is
		// returned unchanged.
		return applyConfigProperty(new ConfigLine(name));
	}

	public void reportResult(ServiceException e) {
		if (e != null) {
			// A null result is reported as code 0 with the message OK.
			onResult(e.getErrorCode(), e.getMessage());
		} else {
			onResult(0, "OK");
		}
	}

	public void onResult(int code, String message) {
	}

	public int getStringLength(String in) {
		return in.length();
	}

	public int compareStrings(String s1, String s2) {
		return s1.compareTo(s2);
	}

	public int compareStringsIgnoreCase(String s1, String s2) {
		// Lower-cases with the default locale, then goes through compareStrings, so an override of
		// that method also applies here.
		return compareStrings(s1.toLowerCase(), s2.toLowerCase());
	}

	/**
	 * Compares at most length leading characters of each string: ab vs abc with length 3 compares
	 * ab with abc and is negative, while abcdef vs abcxyz with length 3 compares abc with abc and
	 * gives 0.
	 */
	public int comparePrefixes(String str1, String str2, int length) {
		final int l1 = Math.min(str1.length(), length);
		final int l2 = Math.min(str2.length(), length);
		return compareStrings(Strings.substring(str1, 0, l1), Strings.substring(str2, 0, l2));
	}

	/**
	 * Parses an optional sign and the digits after it, ignoring the rest, and gives 0 on any
	 * failure. For -42abc the digit scan stops at index 3, the start moves back to 0 and -42 is
	 * parsed; for abc, a lone sign or a value beyond int range, parsing fails and 0 is returned.
	 */
	public int parseLeadingInt(String in) {
		int result = 0;
		if ((in == null) || (in.length() == 0)) {
			return result;
		}
		int startIdx = 0;

		if ('-' == in.charAt(0)) {
			startIdx++;
		} else if ('+' == in.charAt(0)) {
			startIdx++;
		}

		int endIdx = startIdx;
		for (; ((endIdx < in.length()) && (in.charAt(endIdx) >= '0') && (in.charAt(endIdx) <= '9')); endIdx++) {
		}
		try {

			// keep the minus sign in the parsed text
			if ('-' == in.charAt(0)) {
				startIdx--;
			}
			result = Integer.parseInt(Strings.substring(in, startIdx, endIdx));
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Uses the configured factory, falling back to a plain Thread when there is no factory or it
	 * returns null; the thread is returned unstarted.
	 */
	public static Thread newThread(Runnable runnable) {
		Thread t = null;
			if (threadFactory != null) {
				t = threadFactory.newThread(runnable);

			}
			if (t == null) {

				t = new Thread(runnable);

			}
		return t;
	}
}
