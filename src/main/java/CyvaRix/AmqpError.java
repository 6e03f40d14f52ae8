package CyvaRix;

// The AMQP error (descriptor 0x1d): a condition symbol and a description.
public class AmqpError extends AmqpValue {
	public AmqpError(String condition, String description) {
		setDescriptor(createULong(0x1D));
		setType(0xC0);
		setElement(createSymbol(condition), 0);
		setElement(createString(description), 1);
	}

	// The error a value holds, or null when it is no error.
	public static AmqpError fromValue(AmqpValue value) {
		if (value == null || value.getDescriptor() != 0x1D) {
			return null;
		}
		return new AmqpError(value.getElement(0).getString(), value.getElement(1).getString());
	}

	public String getCondition() {
		return getElement(0).getString();
	}

	public String getDescription() {
		return getElement(1).getString();
	}
}
