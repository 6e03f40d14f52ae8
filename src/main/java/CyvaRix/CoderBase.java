package CyvaRix;

/**
 * Holds one encoder and one decoder property list per coder. Their lengths come from the method's
 * version fields, and entries are read and written by index.
 */
abstract class CoderBase {
	private VersionInfo method;
	protected CsaList<CoderInput> encoderState = new CsaList<>();
	protected CsaList<CoderOutput> decoderState = new CsaList<>();
	protected String name;

	protected CoderBase(VersionInfo method) {
		setMethod(method);
	}

	protected CoderBase(long id) {
		VersionInfo method = VersionInfo.forMethod(id);
		if (method == null) {
			throw new ServiceException("Not supported coder id:" + id);
		}
		setMethod(method);
	}
	
	/**
	 * The decoder list count follows minorVersion and the encoder list count follows majorVersion.
	 * Property ids passed to the setters and getters index into these lists.
	 */
	public void setMethod(VersionInfo method) {
		this.method = method;
		decoderState.setCount(method.minorVersion);
		encoderState.setCount(method.majorVersion);
	}

	public VersionInfo getMethod() {
		return method;
	}

	public void setEncoderProperty(int id, CoderInput params) {
		encoderState.set(id, params);
	}

	public void setDecoderProperty(int id, CoderOutput properties) {
		decoderState.set(id, properties);
	}

	public CoderOutput getDecoderProperty(int id) {
		return decoderState.get(id);
	}

	public CoderInput getEncoderProperty(int id) {
		return encoderState.get(id);
	}

	public abstract void execute() throws ServiceException;

	/**
	 * Throws when a decoder property has a positive expected size but holds less than that. An
	 * expected size of zero or below skips the check for that entry.
	 */
	public void validate() {
		for (int i = 0; i < decoderState.size(); i++) {
			CoderOutput property = decoderState.get(i);
			long size = property.getExpectedSize();
			if (size > 0 && property.getSize() < size) {
				throw new ServiceException("Code error");
			}
		}
	}

	public void setData(byte[] data) {

	}

	public boolean isSeekable() {
		return false;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Returns 1 when there is no decoder state.
	public int getStreamCount() {
		if (decoderState != null) {
			return decoderState.size();
		} else {
			return 1;
		}
	}
	
	/**
	 * Picks the coder class from method.methodId. Returns null for unknown ids, and also for
	 * 0x030401, which matches but builds nothing. isEncode chooses the class only for 0x030101 and
	 * 0x21; the other branches pass it on or ignore it.
	 */
	static public CoderBase createCoder(VersionInfo method, boolean isEncode) {
		CoderBase coder = null;		
        if (196865L == method.methodId)	// 0x030101
        {
            if (isEncode)
                coder = new LzmaEncoder();
            else
                coder = new LzmaDecoder();
        }
		else if(33L == method.methodId) // 0x21
		{
		     if (isEncode)
		    	 coder = new Lzma2Encoder(); 
		    else  	 
		    	coder = new Lzma2Decoder(); 
		}
		else if (197633L == method.methodId) // 0x030401
		{
			// No coder is created for this id.
		}
		else if (50528515L == method.methodId) // 0x03030103
		{
			if (isEncode)
				coder = new FilterCoder(isEncode, method);
			else
				coder = new FilterCoder(isEncode, method);
		}
		else if(3L == method.methodId) // 0x03
		{
			if (isEncode)
				coder = new FilterCoder(isEncode, method);
			else
				coder = new FilterCoder(isEncode, method);
		}
		else if(262658L == method.methodId) // 0x040202
		{
			if (isEncode)
				coder = new BZip2Coder(isEncode);
			else
				coder = new BZip2Coder(isEncode);
		}
		else if(0L == method.methodId) // 0x00
		{
			coder = new CopyCoder();
		}
		else if(262408L == method.methodId) // 0x040108
		{
			coder = new StreamTransferTask(isEncode);
		}
		else if(116459265L == method.methodId) // 0x06F10701
		{
			coder = new AesCoder(isEncode);
		}
		else 
			return null;
		
		// The method payload is handed over only when a coder was actually built.
		if (coder != null)
			coder.setData(method.payload);
		return coder;
	}
}
