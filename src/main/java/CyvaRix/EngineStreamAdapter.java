/*
 * Wraps a StreamEngine that reports back to this adapter, exposes the engine's config on text, and
 * relays status and progress events to an optional sink.
 */
package CyvaRix;

/**
 * Adapter that decodes text through a stream engine and forwards the engine's
 * status and progress events to an optional sink.
 */
public class EngineStreamAdapter implements StreamListener {
  private StreamEngine engine = null;
  private StreamSink listener = null;

  public EngineStreamAdapter() {
    this(null);
  }
  
  public EngineStreamAdapter(StreamSink listener) {
    this(listener, null);
  }
  
  public EngineStreamAdapter(StreamSink listener, Object ctx) {
    this.listener = listener;

    // Strict mode stays on only while the engine is set up; a ServiceException during setup is
    // dropped and the remaining setters are skipped.
    try {
      // Without a context, the adapter itself is passed as the context.
      engine = new StreamEngine(this, ctx == null ? this : ctx);
      engine.strictMode = true;
      engine.setStreaming(false);
      engine.setMode(2);
      engine.setKey(new byte[]{});
      engine.setIv(new byte[]{});
      engine.setName("");
      engine.setSalt(new byte[]{});
      engine.setLabel("");
      engine.setCaching(false);
      engine.setChecked(false);
      engine.setTrace(false);
      engine.setDebug(false);
    } 
    catch (ServiceException ex) {
    }

    // Strict mode is switched off after setup whether or not setup threw.
    engine.strictMode = false;
  }

  public String config(String text) {
    try {
      return engine.config(text);
    } 
    catch (ServiceException ex) {
      // The engine's ServiceException reaches callers wrapped in UncheckedServiceException.
      throw new UncheckedServiceException(ex);
    }
  }

  @Override
  public void onStatus(int statusCode, String statusMessage) {
    // Events are dropped when no sink was given.
    if (listener != null)
      listener.onStatus(statusCode, statusMessage);
  }

  @Override
  public void onProgress(long workDone, int percentDone) {
    if (listener != null)
      listener.onProgress(workDone, percentDone);
  }

  
}
