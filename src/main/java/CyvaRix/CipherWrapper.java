/*
 * Gives a cipher engine (`PairHolder`) a settings and encrypt/decrypt API that throws only
 * unchecked exceptions, wrapping each `ServiceException` in an `UncheckedServiceException`. The
 * constructor builds the engine with this object as its event sink, then loads default settings
 * while the engine's `initializing` flag is set. Name-based setters map case-insensitive names to
 * the integer codes the engine takes. Log and progress events coming back from the engine go to
 * the optional listener and are dropped when none was given.
 */
package CyvaRix;

public class CipherWrapper implements CipherEvents {
   private PairHolder engine;
   private CipherListener listener;

   public CipherWrapper() {
      this(null);
   }

   public CipherWrapper(CipherListener listener) {
      this(listener, null);
   }

   public CipherWrapper(CipherListener listener, Object target) {
      this.engine = null;
      this.listener = null;
      this.listener = listener;

      try {
         // The engine reports events back through this object; when no target is passed, this
         // object is used as the target too.
         this.engine = new PairHolder(this, target == null ? this : target);
         // The flag stays set while every default below is applied and is cleared again after the
         // block.
         this.engine.initializing = true;
         this.engine.setEnabled(false);
         this.engine.setCipherMode(0);
         this.engine.setInputText("");
         this.engine.setKey(new byte[0]);
         this.engine.setTag(new byte[0]);
         this.engine.setIv(new byte[0]);
         this.engine.setInputPath("");
         this.engine.setOutputPath("");
         this.engine.setHexEncoded(false);
         this.engine.setPaddingMode(0);
         this.engine.setOverwrite(false);
      } catch (ServiceException e) {
      }

      // Runs after the try block whether or not a default setter threw, because the catch above is
      // empty.
      this.engine.initializing = false;
   }

   public void setMode(int mode) {
      try {
         this.engine.setCipherMode(mode);
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   /**
    * Example: "gcm" or "GCM" selects code 6. A null name or any name outside the ten listed raises
    * a `ServiceException`, which the catch turns into an `UncheckedServiceException`.
    */
   public void setModeByName(String mode) {
      try {
         if (mode == null) {
            throw new ServiceException("The Enum string value can't be null.");
         }

         if (mode.equalsIgnoreCase("CBC")) {
            this.setMode(0);
         } else if (mode.equalsIgnoreCase("ECB")) {
            this.setMode(1);
         } else if (mode.equalsIgnoreCase("OFB")) {
            this.setMode(2);
         } else if (mode.equalsIgnoreCase("CFB")) {
            this.setMode(3);
         } else if (mode.equalsIgnoreCase("CTS")) {
            this.setMode(4);
         } else if (mode.equalsIgnoreCase("8OFB")) {
            this.setMode(5);
         } else if (mode.equalsIgnoreCase("GCM")) {
            this.setMode(6);
         } else if (mode.equalsIgnoreCase("8CFB")) {
            this.setMode(7);
         } else if (mode.equalsIgnoreCase("CTR")) {
            this.setMode(8);
         } else {
            // XTS is the last accepted name; anything that reaches here and is not XTS is
            // rejected.
            if (!mode.equalsIgnoreCase("XTS")) {
               throw new ServiceException("The Enum string value '" + mode + "' is invalid.");
            }

            this.setMode(9);
         }

      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   /**
    * The array is cloned, so later changes to the caller's array do not reach the engine; null is
    * passed on as null.
    */
   public void setKey(byte[] value) {
      try {
         this.engine.setKey(value != null ? value.clone() : null);
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   public void setTag(byte[] value) {
      try {
         this.engine.setTag(value != null ? value.clone() : null);
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   public void setIv(byte[] value) {
      try {
         this.engine.setIv(value != null ? value.clone() : null);
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   /**
    * `Arrays.copyOfRange` copies `value[offset]` up to but not including `value[offset + len]`.
    * For example, offset 4 and len 16 take bytes 4 to 19. If the range runs past the end of
    * `value`, the copy is padded with zero bytes.
    */
   public void setIvRange(byte[] value, int offset, int len) {
      try {
         this.engine.setIv(java.util.Arrays.copyOfRange(value, offset, offset + len));
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   public void setIvString(String value) {
      try {
         // The string becomes bytes using the engine's current charset, so the same text can give
         // different IV bytes under different charsets.
         this.engine.setIv(Strings.toBytes(value, this.engine.getCharset()));
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   public byte[] getOutput() {
      return this.engine.getOutput();
   }

   public void setPaddingMode(int value) {
      try {
         this.engine.setPaddingMode(value);
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   /**
    * Example: "ansix923" selects padding code 3. Null or an unknown name throws the same unchecked
    * wrapper as `setModeByName`.
    */
   public void setPaddingModeByName(String mode) {
      try {
         if (mode == null) {
            throw new ServiceException("The Enum string value can't be null.");
         }

         if (mode.equalsIgnoreCase("PKCS7")) {
            this.setPaddingMode(0);
         } else if (mode.equalsIgnoreCase("ZEROS")) {
            this.setPaddingMode(1);
         } else if (mode.equalsIgnoreCase("NONE")) {
            this.setPaddingMode(2);
         } else if (mode.equalsIgnoreCase("ANSIX923")) {
            this.setPaddingMode(3);
         } else {
            if (!mode.equalsIgnoreCase("ISO10126")) {
               throw new ServiceException("The Enum string value '" + mode + "' is invalid.");
            }

            this.setPaddingMode(4);
         }

      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   public String config(String configurationString) {
      try {
         return this.engine.config(configurationString);
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   public void reset() {
      try {
         this.engine.reset();
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   /**
    * The `fEncrypt` flag is passed to the engine unchanged; its meaning is decided there.
    */
   public byte[] encrypt(byte[] buff, boolean fEncrypt) {
      try {
         return this.engine.encrypt(buff, fEncrypt);
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   public void flush() {
      try {
         this.engine.flush();
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   public byte[] decrypt(byte[] buff, boolean fEncrypt) {
      try {
         return this.engine.decrypt(buff, fEncrypt);
      } catch (ServiceException e) {
         throw new UncheckedServiceException(e);
      }
   }

   /**
    * Events the engine raises come here, because the constructor registered this object with it.
    */
   @Override
   public void logMessage(int logLevel, String message) {
      if (this.listener != null) {
         this.listener.logMessage(logLevel, message);
      }

   }

   @Override
   public void reportProgress(long progress, int action) {
      if (this.listener != null) {
         this.listener.reportProgress(progress, action);
      }

   }
}
