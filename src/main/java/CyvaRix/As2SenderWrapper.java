/*
 * Creates an outgoing message sender, fills it with default settings, and passes its events on to
 * an optional listener. The wrapper gives itself to the sender as the event target. Each On*
 * method sends its arguments unchanged to the listener when one is set, and does nothing when none
 * is set. The certificate and configuration calls turn a checked ServiceException into
 * UncheckedServiceException. A failure while the constructor applies defaults is swallowed
 * instead.
 */
package CyvaRix;

public class As2SenderWrapper implements As2SenderEvents {
   private As2Sender sender;
   private As2SenderListener listener;

   /**
    * With no listener, every event that reaches the wrapper is dropped.
    */
   public As2SenderWrapper() {
      this((As2SenderListener) null);
   }

   public As2SenderWrapper(As2SenderListener listener) {
      this(listener, (Object) null);
   }

   /**
    * A null listenerProxy makes the wrapper itself the sender's second constructor argument as
    * well as its first.
    */
   public As2SenderWrapper(As2SenderListener listener, Object listenerProxy) {
      this.sender = null;
      this.listener = null;
      this.listener = listener;

      // If a setter throws, the remaining defaults are skipped and the exception is discarded, so
      // later properties keep whatever values the sender already holds.
      try {
         this.sender = new As2Sender(this, listenerProxy == null ? this : listenerProxy);
         this.sender.initialized = true;
         this.sender.setConnected(false);
         this.sender.setSenderId("");
         this.sender.setReceiverId("");
         this.sender.setMessageId("");
         this.sender.setCompression(0);
         this.sender.setEncryptionAlgorithm("3DES");
         this.sender.setEncryptionCertificate("");
         this.sender.setLogDirectory("");
         this.sender.setReceiptRecipient("");
         // The default receipt request asks for an optional pkcs7 signed receipt with an optional
         // sha-256 MIC, which matches the sha-256 signing default set below.
         this.sender.setReceiptOptions("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
         this.sender.setReceiptUrl("");
         this.sender.setSubject("");
         this.sender.setSigningCertificate("");
         this.sender.setSignatureAlgorithm("sha-256");
         this.sender.setProxyType(0);
         this.sender.setUrl("");
         this.sender.setTimeout(60);
         this.sender.setLocalHost("");
         this.sender.setKeepAlive(false);
         this.sender.setAsync(false);
         this.sender.setComponentInfo("IPWorks EDI AS2Sender Component - www.nsoftware.com");
      } catch (ServiceException ignored) {
      }

      this.sender.initialized = false;
   }

   /**
    * Wraps the encoded certificate string in a ColumnDefinition and installs it.
    */
   public void setCertificate(String encoded) {
      try {
         this.sender.setCertificate(new ColumnDefinition(encoded));
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   /**
    * Installs a certificate picked from a store by type, store name, password and subject.
    */
   public void setCertificate(int storeType, String store, String password, String subject) {
      try {
         this.sender.setCertificate(new ColumnDefinition(storeType, store, password, subject));
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   /**
    * Returns the value that getConfigProperty gives for the configuration string.
    */
   public String config(String configurationString) {
      try {
         return this.sender.getConfigProperty(configurationString);
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   /**
    * Every event method in this class follows this pattern: forward when a listener is set,
    * otherwise ignore the event.
    */
   @Override
   public void onStatus(int status_code, String description) {
      if (this.listener != null) {
         this.listener.onStatus(status_code, description);
      }

   }

   @Override
   public void onError(int error_code, String description) {
      if (this.listener != null) {
         this.listener.onError(error_code, description);
      }

   }

   @Override
   public void onProgress(int percent_done) {
      if (this.listener != null) {
         this.listener.onProgress(percent_done);
      }

   }

   @Override
   public void onWarning(int warn_code, String description) {
      if (this.listener != null) {
         this.listener.onWarning(warn_code, description);
      }

   }

   @Override
   public void onHeader(String field, String value_) {
      if (this.listener != null) {
         this.listener.onHeader(field, value_);
      }

   }

   @Override
   public void onData(String text, byte[] data) {
      if (this.listener != null) {
         this.listener.onData(text, data);
      }

   }

   @Override
   public void onFile(String file, String filename, String content_type, byte[] data) {
      if (this.listener != null) {
         this.listener.onFile(file, filename, content_type, data);
      }

   }

   /**
    * outcome is an array, so anything the listener writes into it is visible in the same array the
    * sender passed in.
    */
   @Override
   public void onSignature(byte[] signature, String format, String message_digest_oid, String signature_oid, boolean[] outcome) {
      if (this.listener != null) {
         this.listener.onSignature(signature, format, message_digest_oid, signature_oid, outcome);
      }

   }

   @Override
   public void onEnd(String text) {
      if (this.listener != null) {
         this.listener.onEnd(text);
      }

   }

   @Override
   public void onBytes(int bytes_transferred) {
      if (this.listener != null) {
         this.listener.onBytes(bytes_transferred);
      }

   }

   @Override
   public void onPart(int part_number, long part_size, int content_length, byte[] data) {
      if (this.listener != null) {
         this.listener.onPart(part_number, part_size, content_length, data);
      }

   }
}
