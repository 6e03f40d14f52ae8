package CyvaRix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

// A step of an XmlPipe. It gathers its input (whole, or in pieces until the last one), and run() hands its
// output to the pipe under its index, then the end of it. This step checks that its input is well-formed
// XML and passes it on unchanged; XmlTransform canonicalises instead.
public class XmlProcessor {
	protected final Object events;

	private PipeListener pipe;

	private Object owner;

	private int index;

	private boolean resolved;

	private boolean bound;

	private int mode;

	private String name = "";

	private final StringBuilder source = new StringBuilder();

	private String lastInput = "";

	public XmlProcessor(Object events, Object owner) {
		this.events = events;
		this.owner = owner;
	}

	public void setPipe(PipeListener pipe) {
		this.pipe = pipe;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	// The mode as text; an empty text is mode 0.
	public void setMode(String mode) {
		setMode(mode.isEmpty() ? 0 : Integer.parseInt(mode.trim()));
	}

	public void setName(String name) {
		this.name = name;
	}

	// Adds a piece of the input; the last piece runs the step.
	public void setSource(String text, boolean last) {
		source.append(text);
		if (last) {
			run();
		}
	}

	public void setSource(String text) {
		source.setLength(0);
		source.append(text);
	}

	public void setSource(InputStream in) {
		try {
			byte[] bytes = in.readAllBytes();
			// The bytes as the parser reads them: by the declared encoding, else the detected one (only the prolog is
			// read for it); no byte order mark.
			XMLStreamReader prolog = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(bytes));
			String encoding = prolog.getCharacterEncodingScheme() != null ? prolog.getCharacterEncodingScheme() : prolog.getEncoding();
			setSource(new String(bytes, encoding).replaceFirst("^\uFEFF", ""));
		} catch (IOException | XMLStreamException e) {
			throw new ServiceException(e);
		}
	}

	public void run() {
		String input = source.toString();
		source.setLength(0);
		lastInput = input;
		String output = process(input);
		resolved = true;
		if (pipe != null) {
			pipe.onInputChanged(index, output);
			pipe.onInputCleared(index);
		}
	}

	protected String process(String input) {
		parse(input);
		return input;
	}

	// The text is read as characters: its XML declaration names the encoding of bytes it no longer has.
	protected Document parse(String input) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// external entities and DTDs are not loaded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(input)));
		} catch (Exception e) {
			throw new ServiceException(603, "The input of XML processor " + index + " is not well-formed: " + e.getMessage());
		}
	}

	public String describe() {
		return (name.isEmpty() ? "" : name + " ") + "(mode " + mode + (resolved ? ", run" : "") + (bound ? ", bound" : "") + "): " + lastInput;
	}
}
