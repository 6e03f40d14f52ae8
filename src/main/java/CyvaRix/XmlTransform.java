package CyvaRix;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// A canonicalising step of an XmlPipe, by the JDK's XML signature transforms. Codes: 0 C14N, 1 C14N with
// comments, 2 exclusive C14N, 3 exclusive with comments, 4 C14N 1.1, 5 C14N 1.1 with comments. The exclusive
// ones keep the prefixes of Prefix (comma or space separated) as inclusive namespaces.
public class XmlTransform extends XmlProcessor {
	private static final String[] ALGORITHMS = {CanonicalizationMethod.INCLUSIVE, CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS,
			CanonicalizationMethod.EXCLUSIVE, CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS,
			"http://www.w3.org/2006/12/xml-c14n11", "http://www.w3.org/2006/12/xml-c14n11#WithComments"};

	private String algorithm = "";

	private int algorithmCode = 0;

	private boolean exclusive;

	private boolean comments;

	private String prefix = "";

	private boolean skipDefaults;

	public XmlTransform(Object events, Object owner) {
		super(events, owner);
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setAlgorithmCode(int code) {
		algorithmCode = code;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public void setComments(boolean comments) {
		this.comments = comments;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
	}

	public void setSkipDefaults(boolean skipDefaults) {
		this.skipDefaults = skipDefaults;
	}

	@Override
	protected String process(String input) {
		try {
			TransformService c14n = TransformService.getInstance(ALGORITHMS[algorithmCode], "DOM");
			boolean withPrefixes = algorithmCode == 2 || algorithmCode == 3;
			c14n.init(withPrefixes ? new ExcC14NParameterSpec(Arrays.asList(prefix.trim().isEmpty() ? new String[0] : prefix.trim().split("[,\\s]+"))) : null);
			Document document = parse(input);
			// The JDK applies the prefix list once the parameters are marshalled, and to a node set only.
			c14n.marshalParams(new DOMStructure(document.createElementNS(XMLSignature.XMLNS, "ds:Transform")), null);
			List<Node> nodes = new ArrayList<>();
			collect(document, nodes);
			NodeSetData nodeSet = nodes::iterator;
			OctetStreamData out = (OctetStreamData) c14n.transform(nodeSet, null);
			return new String(out.getOctetStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(603, "Canonicalization failed: " + e.getMessage());
		}
	}

	// The document as an XPath node set in document order.
	private static void collect(Node node, List<Node> nodes) {
		nodes.add(node);
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			nodes.add(attributes.item(i));
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			collect(child, nodes);
		}
	}

	@Override
	public String describe() {
		return ALGORITHMS[algorithmCode] + (algorithm.isEmpty() ? "" : " (" + algorithm + ")") + (exclusive ? " exclusive" : "")
				+ (comments ? " with comments" : "") + (prefix.isEmpty() ? "" : " prefixes " + prefix) + (skipDefaults ? " skipping defaults" : "")
				+ ": " + super.describe();
	}
}
