package CyvaRix;

// Events of As4MessageClient; each does nothing unless implemented. The client's events
// (ClientEventListener) arrive under the names of the same shape.
public interface As4EventSink extends ClientEventListener {
	@Override
	default void onInfo(String messageId, String refToMessageId, String timestamp, String kind) {
		onMessageInfo(messageId, refToMessageId, timestamp, kind);
	}

	@Override
	default void onBinaryInfo(String contentId, String contentType, String name, byte[] data) {
		onPart(contentId, contentType, name, data);
	}

	@Override
	default void onMessage(String name, String value) {
		onProperty(name, value);
	}

	@Override
	default void onServerAuthentication(String certificate, String subject, String issuer, String status, String detail, boolean accept) {
		onMessage(certificate, subject, issuer, status, detail, accept);
	}

	@Override
	default void onOptions(String name, String[] values, String selected, boolean[] flags) {
		onSelect(name, values, selected, flags);
	}

	default void onError(int messageId, String refToMessageId) {
	}

	default void onWarning(int messageId, String message) {
	}

	default void onProgress(int licenseCode) {
	}

	default void onLog(int messageId, String compressionSchema) {
	}

	default void onHeader(String signType, String certSubject) {
	}

	default void onProperty(String certSubject, String signType) {
	}

	default void onMessageInfo(String shareableHeader, String messageId, String contentType, String payloadSchema) {
	}

	default void onMessage(String shareableHeader, String messageId, String mpcId, String contentType, String payloadSchema, boolean isSenderDrvCompressed) {
	}

	default void onPart(String partId, String contentType, String name, byte[] data) {
	}

	default void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
	}

	default void onStatus(String incomplete) {
	}

	default void onCount(int messageLength) {
	}

	default void onSelect(String payloadIdMp, String[] payloadId, String length, boolean[] data) {
	}

	default void onTransfer(int processTimeout, long clientLicense, int clientStat, byte[] errorMessage) {
	}
}
