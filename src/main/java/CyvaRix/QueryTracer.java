package CyvaRix;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Traces how the engine runs a statement: the engine calls begin/operation ... end around each query and
 * provider operation it runs, with messages and the elements given to the source in between; a subclass builds
 * its report from the callbacks. Level 1 reports how much each operation gives the source (impact), level 2 also
 * the time each node takes.
 */
public abstract class QueryTracer {
  protected static final PushLevel defaultImpact = PushLevel.None;

  protected final Object lock = new Object();
  protected boolean readingResult;
  protected int nodeCounter;
  protected PushLevel impact = defaultImpact;
  protected String outputFile;
  private final int level;
  private final Deque<Long> started = new ArrayDeque<Long>();

  protected QueryTracer(int level, String logName, boolean rolling) {
    this.level = level;
    this.outputFile = rolling && logName != null ? logName + "." + System.currentTimeMillis() : logName;
  }

  // ---- what the engine calls

  public void begin(QueryStatement query, String operation) {
    started.push(System.nanoTime());
    run(() -> traceStatement(query, operation, null, null));
  }

  /** A provider operation, with the share of the query the source takes. */
  public void operation(PlanOperation operation, String details, PushLevel impact) {
    this.impact = impact;
    started.push(System.nanoTime());
    run(() -> traceOperation(operation, details));
    this.impact = defaultImpact;
  }

  public void message(String text, MessageLevel level) {
    run(() -> addMessage(text, level));
  }

  public void elements(ElementSet elements, PushLevel level) {
    run(() -> addElements(elements, level));
  }

  public void parameters(QueryStatement query) {
    run(() -> addParameters(query));
  }

  public void end(Exception exception) {
    run(() -> endTrace(exception, null));
  }

  private interface Callback {
    void call() throws Exception;
  }

  private static void run(Callback callback) {
    try {
      callback.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
  }

  // ---- for the subclasses

  /** The milliseconds since the innermost open node began. */
  protected String elapsedTime() {
    Long start = started.poll();
    return start == null ? "" : Long.toString((System.nanoTime() - start) / 1000000);
  }

  protected boolean isTimingEnabled() {
    return level >= 2;
  }

  protected boolean isImpactEnabled() {
    return level >= 1;
  }

  protected PlanOperation operationOf(QueryStatement query) throws Exception {
    return new PlanOperation(IdentifierFormatter.getInstance().format(query));
  }

  protected String formatElement(Object item, IdentifierFormatter formatter) throws Exception {
    return item instanceof String ? (String) item : formatter.format(item);
  }

  protected abstract void traceStatement(QueryStatement query, String operation, String[] attrNames, String[] attrValues)
      throws Exception;

  protected abstract void traceStatementText(QueryStatement query, String text) throws Exception;

  protected abstract void traceSliced(QueryStatement query, String name, int sliceSize) throws Exception;

  protected abstract void traceOperation(PlanOperation operation, String details) throws Exception;

  protected abstract void traceSimple(String text) throws Exception;

  protected abstract void endTrace(Exception exception, String warning) throws Exception;

  protected abstract void addMessage(String msg, MessageLevel level) throws Exception;

  protected abstract void addSlice(int sliceSize, String name) throws Exception;

  protected abstract void addElements(ElementSet elements, PushLevel level) throws Exception;

  protected abstract void addParameters(QueryStatement query) throws Exception;

  public abstract void reset();

  public abstract String getOutput();

  public abstract void flush() throws Exception;
}
