/*
 * Encodes query values and forwards log callbacks to a delegate when one is set; every other
 * callback does nothing. encodeQueryValue runs the string's bytes through a Codec and then adjusts
 * the resulting text: * becomes %2a, %20 becomes a space, and a final . becomes %2E.
 */
package CyvaRix;

public class SapUrlEncoder extends CryptoConfiguration implements CallbackListener {
	private MessageSink delegate;

	public SapUrlEncoder() {
		super(new Object());
	}

	public static String encodeQueryValue(String string) throws ServiceException {
		Codec encoder = new Codec(null, new Object());
		byte[] input = Strings.toBytes(string);
		encoder.setInput(input, 0, input.length);
		encoder.setFormat(3);
		encoder.setFlags(2);
		encoder.run(2);
		 String encodedString = Strings.fromBytes(encoder.takeBytes());

		 StringBuffer encoded = new StringBuffer();
		 for (int i=0; i<encodedString.length(); i++) {
		      char c = encodedString.charAt(i);
		      if(c=='*'){
		          encoded.append("%2a");
		      } else if(i<encodedString.length()-3 && c=='%' && encodedString.charAt(i+1)=='2' && encodedString.charAt(i+2)=='0'){
		          encoded.append(' ');
		          i+=2;
		      } else if(i==encodedString.length()-1 && c=='.'){
		          encoded.append("%2E");
		      } else {
		          encoded.append(c);
		      }
		 }
		 return encoded.toString();
	}

	@Override
	public void onText(String text) {
	}

	@Override
	public void onLog(int level, String message) {
		if (delegate != null)
			delegate.log(level, message);
	}

	@Override
	public void onOpen(String name) {
	}

	@Override
	public void onClose(String name) {
	}

	@Override
	public void onHeader(String first, String second, String third, boolean flag) {
	}

	@Override
	public void onValues(String name, String[] values) {
	}

	@Override
	public void onComment(String text) {
	}

	@Override
	public void onBegin(String name) {
	}

	@Override
	public void onEnd(String name) {
	}

	@Override
	public void onElement(String first, String second, String third, boolean flag) {
	}

	@Override
	public void onAttribute(String name, String value) {
	}

	@Override
	public void onProperty(String name, String value) {
	}

}
