package CyvaRix;

/**
  * The <code>MessageRelay</code> class formats message text through an
  * <code>MessageFormatEngine</code> and relays messages and warnings to an optional
  * message listener.
  *
  */
public class MessageRelay implements MessageHandler
{
	/**
	  * The engine that is used to perform the text conversions and retrieval.
	  */
	private MessageFormatEngine engine    = null;
	/**
	 * With no listener, messages and warnings are dropped.
	 */
	private MessageListener listener = null;

	/**
	  * Constructs a message relay without a <code>MessageListener</code>.
	  */
	public MessageRelay ()
	{
		this( null );
	}

	/**
	  * Constructs a message relay with the specified <code>MessageListener</code>.
	  *
	  * @param  listener <code>MessageListener</code> that will receive relayed messages.
	  */
	public MessageRelay (MessageListener listener)
	{
		this(listener, null);
	}

	/**
	  * Constructs a message relay with the specified <code>MessageListener</code>.
	  * <p>If the <code>Object source</code> argument is specified, the warnings and
	  * messages will be sent to this source, rather than the <code>MessageRelay</code>
	  *
	  * @param  listener <code>MessageListener</code> that will receive relayed messages.
	  * @param  source <code>Object</code> that will send the warnings and messages.
	  */
	public MessageRelay (MessageListener listener, Object source)
	{
		this.listener = listener;

		try
		{
			// Messages come back to this relay. They are reported as sent by source, or by this
			// relay when source is null.
			engine = new MessageFormatEngine( this, (source == null)
			                     ? this : source );
			// Configuration mode covers the settings below. If one setting throws, the remaining
			// ones are skipped and keep the engine's own values.
			engine.configuring      = true;
			engine.setVerbose(false);
			engine.setTerminator("");
			engine.setHeapSize(88);
			engine.setSplitCharacters("");
			engine.setIndexCharacters("");
			engine.setIndexValueSeparator("");
			engine.setTokenBufferSize(60);
			engine.setEscapeCharacter("");
			engine.setCaseSensitive(false);
		} catch (ServiceException ex)
		{
		    // Configuration errors are ignored.
		}

		// This is cleared after the try, so a failed setting still ends configuration mode.
		engine.configuring = false;
	}

	/**
	  * Reads ("Name") or changes ("Name=value") a setting, without any message
	  * listener activities.
	  *
	  * @param  configurationString  "Name" or "Name=value".
	  * @return  String
	  * The setting's value, or "" after a change
	  */
	public String config (String configurationString)
	{
		try
		{
			return engine.config(configurationString);
		} catch (ServiceException ex)
		{
			// Callers see failures as an UncheckedServiceException that wraps the original.
			throw new UncheckedServiceException(ex);
		}
	}

	/**
	  * Handles the invocation of a message to the message listener.
	  *
	  * @param  code  Message code to be returned.
	  * @param  messageText  Message text to be returned.
	  */
	@Override
	public void onMessage (int code, String messageText)
	{
		if( listener != null )
			listener.messageReceived(code, messageText);
	}

	/**
	  * Handles the invocation of a message to the message listener.
	  *
	  * @param  code  Message code to be returned.
	  * @param  messageText  Message text to be returned.
	  * @param  detailedMessage  Detailed message text to be returned.
	  */
	@Override
	public void onMessageDetail (int code, String messageText,
	                             String detailedMessage)
	{
		if( listener != null )
			listener.detailReceived(code, messageText, detailedMessage);
	}

	/**
	  * Handles the invocation of a warning to the message listener.
	  *
	  * @param  code  Warning code to be returned.
	  * @param  messageText  Message text to be returned.
	  */
	@Override
	public void onWarning (int code, String messageText)
	{
		if( listener != null )
			listener.warningReceived(code, messageText);
	}
}
