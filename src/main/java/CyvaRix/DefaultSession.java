/*
 * A BaseSession whose no-argument form passes null options to the base.
 */
package CyvaRix;

public class DefaultSession extends BaseSession {
  public DefaultSession() {
    this(null);
  }

  public DefaultSession(SessionOptions options) {
    super(options);
  }
  
}
