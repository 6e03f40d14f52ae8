package CyvaRix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;

// The cipher core of CipherWrapper (as PairHolder): AES in the mode CipherMode names (0 CBC, 1 ECB, 2 OFB,
// 3 CFB, 4 CTS, 5 8-bit OFB, 6 GCM, 7 8-bit CFB, 8 CTR, 9 XTS) with the padding PaddingMode names (0 PKCS7,
// 1 zeros, 2 none, 3 ANSI X9.23, 4 ISO 10126). encrypt and decrypt take the data in pieces and give the
// output once the last piece is in; without data they read InputPath, else InputText. The output is hex
// text when HexEncoded is set (decrypt then reads hex) and goes to OutputPath too when one is set.
// GCM appends its tag to the ciphertext; decrypting, it checks Tag, or else the data's last 16 bytes.
public class BasePair extends ComponentCore {
	// AbstractCipherMode's mode and padding for each number above
	private static final int[] MODES = { 1, 2, 3, 4, 5, 3, 0, 4, 6 };
	private static final int[] PADDINGS = { 2, 3, 1, 4, 5 };

	private final ByteArrayOutputStream input = new ByteArrayOutputStream();
	private Boolean encrypting = null;
	private byte[] output = emptyBytes;

	// algorithm 0 is AES, the only one
	public BasePair(Object events, Object owner, int algorithm) {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setCipherMode(int value) {
		if (value < 0 || value > 9)
			throw new ServiceException("Invalid cipher mode: " + value + ".");
		set("CipherMode", value);
	}

	public void setPaddingMode(int value) {
		if (value < 0 || value >= PADDINGS.length)
			throw new ServiceException("Invalid padding mode: " + value + ".");
		set("PaddingMode", value);
	}

	public void setInputText(String value) {
		set("InputText", value);
	}

	public void setKey(byte[] value) {
		set("Key", value);
	}

	public void setTag(byte[] value) {
		set("Tag", value);
	}

	public void setIv(byte[] value) {
		set("Iv", value);
	}

	public void setInputPath(String value) {
		set("InputPath", value);
	}

	public void setOutputPath(String value) {
		set("OutputPath", value);
	}

	public void setHexEncoded(boolean value) {
		set("HexEncoded", value);
	}

	public void setOverwrite(boolean value) {
		set("Overwrite", value);
	}

	public String getCharset() {
		return getEncoding();
	}

	public byte[] getOutput() {
		return output;
	}

	public String config(String text) {
		return getConfigProperty(text);
	}

	public byte[] encrypt(byte[] data, boolean last) {
		return run(data, last, true);
	}

	public byte[] decrypt(byte[] data, boolean last) {
		return run(data, last, false);
	}

	// Ends a run whose last piece has not come
	public void flush() {
		if (encrypting != null)
			run(emptyBytes, true, encrypting);
	}

	public void reset() {
		input.reset();
		encrypting = null;
		output = emptyBytes;
	}

	private byte[] run(byte[] data, boolean last, boolean encrypt) {
		encrypting = encrypt;
		input.writeBytes(data == null ? emptyBytes : data);
		if (!last)
			return emptyBytes;

		encrypting = null;
		byte[] bytes = input.toByteArray();
		input.reset();
		try {
			if (bytes.length == 0)
				bytes = getString("InputPath").isEmpty() ? Strings.toBytes(getString("InputText"), getCharset())
						: Files.readAllBytes(new File(getString("InputPath")).toPath());
			boolean hex = getBoolean("HexEncoded");
			if (hex && !encrypt)
				bytes = HexFormat.of().parseHex(new String(bytes, StandardCharsets.US_ASCII).trim());

			output = crypt(bytes, encrypt);
			if (hex && encrypt)
				output = HexFormat.of().formatHex(output).getBytes(StandardCharsets.US_ASCII);
			writeOutput();
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(e, e.getMessage());
		}
		return output;
	}

	private void writeOutput() throws IOException {
		if (getString("OutputPath").isEmpty())
			return;
		File file = new File(getString("OutputPath"));
		if (file.exists() && !getBoolean("Overwrite"))
			throw new ServiceException("Output file already exists: " + file + ".");
		Files.write(file.toPath(), output);
	}

	private byte[] crypt(byte[] data, boolean encrypt) throws Exception {
		int mode = getInt("CipherMode");
		byte[] key = getBytes("Key");
		byte[] iv = getBytes("Iv");
		if (mode == 9)
			return XtsCipher.crypt(key, iv, data, encrypt);
		if (mode == 6) {
			AesGcmEngine gcm = new AesGcmEngine();
			if (encrypt) {
				return gcm.createEncryptor(key, iv, null).sealAll(data);
			}
			byte[] tag = getBytes("Tag");
			if (tag.length == 0 && data.length >= 16) {
				tag = Arrays.copyOfRange(data, data.length - 16, data.length);
				data = Arrays.copyOf(data, data.length - 16);
			}
			gcm.setTagLength(tag.length * 8);
			return gcm.createDecryptor(key, iv, null, tag).doFinal(data, 0, data.length);
		}

		if (mode != 1 && iv.length != 16)
			throw new ServiceException("The IV must be 16 bytes long in this cipher mode.");
		int wordSize = mode == 5 || mode == 7 ? 8 : 128;
		int padding = PADDINGS[getInt("PaddingMode")];
		CipherEngine engine = encrypt ? new AesEncryptor(key, iv, MODES[mode], padding, wordSize)
				: new AesDecryptor(key, iv, MODES[mode], padding, wordSize);
		return engine.doFinal(data, 0, data.length);
	}
}
