package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class AmqpStateTest {
	private static final HexFormat HEX = HexFormat.of();

	private static DispositionMessage read(byte[] data) {
		DispositionMessage m = new DispositionMessage();
		m.load(data);
		return m;
	}

	@Test
	void deliveryStatesAreWrittenAndReadBackByteForByte() {
		DispositionMessage rejected = new DispositionMessage();
		rejected.setState(1);
		assertEquals(606, assertThrows(ServiceException.class, () -> rejected.setRejectErrorCondition("x")).getErrorCode());
		rejected.setInHandler(true);
		rejected.setRejectErrorCondition("amqp:not-found");
		rejected.setRejectErrorDescription("no queue");
		byte[] bytes = rejected.encode();
		assertEquals("005325c0210100531dc01b02a30e616d71703a6e6f742d666f756e64a1086e6f207175657565", HEX.formatHex(bytes));
		DispositionMessage back = read(bytes);
		assertEquals(1, back.getDeliveryOutcome());
		assertEquals("amqp:not-found", back.getRejectErrorCondition());
		assertEquals("no queue", back.getRejectErrorDescription());
		AmqpValue value = new AmqpValue();
		value.load(bytes);
		assertArrayEquals(bytes, value.encode());

		assertEquals("00532445", HEX.formatHex(new DispositionMessage().encode()));
		DispositionMessage modified = new DispositionMessage();
		modified.setInHandler(true);
		modified.setState(3);
		modified.setModifiedUndeliverableHere(true);
		modified.setModifiedMessageAnnotations("{\"x-opt-count\": 5, \"x-opt-to\": [\"a\", null]}");
		DispositionMessage modifiedBack = read(modified.encode());
		assertEquals(3, modifiedBack.getDeliveryOutcome());
		assertFalse(modifiedBack.isModifiedDeliveryFailed());
		assertTrue(modifiedBack.isModifiedUndeliverableHere());
		assertEquals("{\"x-opt-count\":5,\"x-opt-to\":[\"a\",null]}", modifiedBack.getModifiedMessageAnnotations(false));
		modified.setModifiedMessageAnnotations("{bad");
		assertEquals(202, assertThrows(ServiceException.class, modified::encode).getErrorCode());

		assertEquals(4, read(HEX.parseHex("005323c00402520144")).getDeliveryOutcome());
	}

	@Test
	void dispositionAndSourceFilterEncode() {
		Settings disposition = new Settings();
		disposition.setActive(true);
		disposition.setInterval(7);
		disposition.setOptionsValue(new DispositionMessage());
		byte[] bytes = disposition.encode();
		assertEquals("005315c00b0641520740400053244541", HEX.formatHex(bytes));
		Settings back = new Settings();
		back.load(bytes);
		assertEquals(7, back.getStartTime());
		assertFalse(back.isFlagged());
		assertEquals(0, back.getOptions().getDeliveryOutcome());

		SessionFilter source = new SessionFilter();
		source.addFilter("queue");
		source.addSessionFilter("s1");
		AmqpValue read = new AmqpValue();
		read.load(source.encode());
		assertEquals(40, read.getDescriptor());
		assertEquals("queue", read.getElement(0).getString());
		assertEquals("com.microsoft:session-filter", read.getElement(7).getElement(0).getString());
		assertEquals("s1", read.getElement(7).getElement(1).getString());
	}
}
