package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class XmlPipeTest {
	private static final String DOC = "<?xml version=\"1.0\"?>\n<!-- head -->\n"
			+ "<a:root xmlns:a=\"urn:a\" xmlns:b=\"urn:b\" xmlns:c=\"urn:c\"><a:item b:at=\"1\"   z='2'><!-- note --><c:x/></a:item></a:root>";

	@Test
	void canonicalXmlInTwoVariantsOneFeedingTheNext() {
		XmlPipe inclusive = new XmlPipe();
		inclusive.addTransform("C14N_COMMENTS", "", false, true, "");
		inclusive.setInputString(DOC);
		String withComments = "<!-- head -->\n<a:root xmlns:a=\"urn:a\" xmlns:b=\"urn:b\" xmlns:c=\"urn:c\">"
				+ "<a:item z=\"2\" b:at=\"1\"><!-- note --><c:x></c:x></a:item></a:root>";
		assertEquals(withComments, inclusive.getOutput());

		XmlPipe chain = new XmlPipe();
		chain.addProcessor("check", 0);
		chain.addTransform("C14N_COMMENTS", "", false, true, "");
		chain.addTransform("EXC_C14N", "", true, false, "b");
		chain.setInputText(DOC.substring(0, 40), false);
		chain.setInputText(DOC.substring(40), true);
		assertEquals("<a:root xmlns:a=\"urn:a\" xmlns:b=\"urn:b\"><a:item z=\"2\" b:at=\"1\"><c:x xmlns:c=\"urn:c\"></c:x></a:item></a:root>",
				chain.getOutput());

		assertEquals(602, assertThrows(ServiceException.class, () -> chain.addTransform("C14N2", "", false, false, "")).getErrorCode());
		XmlPipe broken = new XmlPipe();
		broken.addProcessor("check", 0);
		assertThrows(ServiceException.class, () -> broken.setInputString("<a><b></a>"));
	}

	@Test
	void bytesAreReadByTheirDeclaredEncoding() {
		XmlPipe pipe = new XmlPipe();
		pipe.addProcessor("check", 0);
		pipe.addTransform("C14N", "", false, false, "");
		pipe.setInputStream(new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>Grüße</a>".getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals("<a>Grüße</a>", pipe.getOutput());
	}
}
