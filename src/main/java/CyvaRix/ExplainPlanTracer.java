package CyvaRix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * Builds a tree of ExplainNode objects from trace callbacks. Each trace* call opens a child of the
 * node on top of the stack and pushes it, and endTrace pops it. Messages, slices, elements and
 * parameters attach to whichever node is on top. All tree and stack access happens under lock.
 */
public class ExplainPlanTracer
  extends QueryTracer
{
  private final ExplainNode rootNode = new ExplainNode();

  /**
   * Holds the open nodes, innermost on top. When it is empty, the next node becomes a child of
   * rootNode.
   */
  private final Stack<ExplainNode> nodeStack = new Stack();

  public ExplainPlanTracer(int level, String logName, boolean rolling)
  {
    super(level, logName, rolling);
    this.rootNode.operation = "EXPLAIN";
  }

  @Override
  protected void traceStatement(QueryStatement query, String operation, String[] attrNames, String[] attrValues)
    throws Exception
  {
    openNode(query, null, operation, attrNames, attrValues);
  }

  @Override
  protected void traceStatementText(QueryStatement query, String text)
    throws Exception
  {
    openNode(query, null, text, null, null);
  }

  @Override
  protected void traceSliced(QueryStatement query, String name, int sliceSize)
    throws Exception
  {
    String[] attrNames = { "slice" };
    String[] attrValues = { StringUtil.intToString(sliceSize) };
    openNode(query, null, name, attrNames, attrValues);
  }

  @Override
  protected void traceOperation(PlanOperation operation, String details)
    throws Exception
  {
    openNode(null, operation, details, null, null);
  }

  @Override
  protected void traceSimple(String text)
    throws Exception
  {
    openNode(null, null, text, null, null);
  }

  @Override
  protected void endTrace(Exception exception, String warning)
    throws Exception
  {
    synchronized (this.lock)
    {
      // An end call with nothing open is dropped, so an extra endTrace cannot pop past the root.
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode node = this.nodeStack.peek();
      // The exception is recorded only when its description is non-empty.
      if (exception != null)
      {
        String msg = StringUtil.describeError(exception);
        if (!StringUtil.isEmpty(msg))
        {
          node.exceptionType = exception.getClass().getSimpleName();
          node.exceptionMessage = msg;
        }

      }

      String costTime = elapsedTime();
      // Time is stored only when timing is enabled and the elapsed text is non-empty.
      if ((!StringUtil.isEmpty(costTime)) && (isTimingEnabled())) {
        node.executionTime = costTime;
      }
      this.nodeStack.pop();

      // Once the outermost node closes, later nodes are tagged with the "reading result" phase
      // until reset() clears the flag.
      if (this.nodeStack.size() == 0) {
        this.readingResult = true;
      }
    }
  }

  @Override
  protected void addMessage(String msg, MessageLevel level)
    throws Exception
  {
    if (StringUtil.isEmpty(msg)) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }

      ExplainNode node = this.nodeStack.peek();

      // INFO and COMMENTS share the infos list. Levels other than the four listed are discarded.
      if ((level.equals(MessageLevel.INFO)) || (level.equals(MessageLevel.COMMENTS)))
        node.infos.add(msg);
      else if (level.equals(MessageLevel.ACTION))
        node.actions.add(msg);
      else if (level.equals(MessageLevel.WARNING))
        node.warnings.add(msg);
    }
  }

  @Override
  protected void addSlice(int sliceSize, String name)
    throws Exception
  {
    if (StringUtil.isEmpty(name)) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode node = this.nodeStack.peek();
      node.slices.add(name);
    }
  }

  @Override
  protected void addElements(ElementSet elements, PushLevel level)
    throws Exception
  {
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode node = this.nodeStack.peek();

      // Each call overwrites the level, so the last call on a node wins.
      node.pushingLevel = level.toString();

      // One itemsSet is shared across all levels, so an element present under several levels is
      // listed once. The ungrouped list gets a fresh set. Hashtable key order is unspecified, so
      // element order across levels can vary.
      Hashtable map = elements.getElementsByLevel();
      if (map == null)
      {
        List list = elements.getElements();
        if (list != null) {
          addElementStrings(node, list, new HashSet());
        }
        return;
      }

      HashSet itemsSet = new HashSet();
      Enumeration iterator = map.keys();
      while (iterator.hasMoreElements())
      {
        PushLevel tempOperLevel = (PushLevel)iterator.nextElement();
        List tempElements = (List)map.get(tempOperLevel);
        addElementStrings(node, tempElements, itemsSet);
      }
    }
  }

  @Override
  protected void addParameters(QueryStatement query)
    throws Exception
  {
    // A null query or an empty list adds nothing. Otherwise one line is added, for example
    // "Parameters: a=1, b=x". A null entry still gets its separator.
    ParameterList parameters = query == null ? null : query.getParameters();
    if ((parameters == null) || (parameters.size() == 0)) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.nodeStack.size() == 0) {
        return;
      }
      ExplainNode node = this.nodeStack.peek();
      StringBuilder sb = new StringBuilder("Parameters");
      sb.append(": ");
      for (int i = 0; i < parameters.size(); i++)
      {
        if (i > 0)
          sb.append(", ");
        ParamValue paramInfo = parameters.get(i);
        if (paramInfo != null) {
          sb.append(paramInfo.getName()).append("=").append(paramInfo.getValue());
        }
      }
      node.infos.add(sb.toString());
    }
  }

  /**
   * Only the phase flag is cleared. Nodes already in the tree, open nodes on the stack and the id
   * counter are kept.
   */
  @Override
  public void reset()
  {
    this.readingResult = false;
  }

  @Override
  public String getOutput()
  {
    String info;
    synchronized (this.lock)
    {
      ExplainNode root = currentNode();
      info = root == null ? "" : ExplainPlanFormatter.format(root);

      // Errors while writing the file are ignored, and the text is returned either way.
      if (!StringUtil.isEmpty(this.outputFile))
        try {
          StringUtil.prepareFile(this.outputFile);
          StringUtil.writeFile(info, this.outputFile, false);
        } catch (Exception e) {
        }
    }
    return info;
  }

  @Override
  public void flush()
    throws Exception
  {
  }

  /**
   * If the root holds exactly one child and no messages of its own, that child is returned. Output
   * then starts at the first real statement instead of the EXPLAIN placeholder. Root slices and
   * elements are not part of this check.
   */
  protected ExplainNode currentNode()
  {
    if ((this.rootNode.children.size() == 1) && (this.rootNode.infos.isEmpty()) && (this.rootNode.actions.isEmpty()) && (this.rootNode.warnings.isEmpty())) {
      return this.rootNode.children.get(0);
    }
    return this.rootNode;
  }

  private void openNode(QueryStatement query, PlanOperation operation, String operator, String[] attrNames, String[] attrValues)
    throws Exception
  {
    // The query's operation is used only when the caller gave none.
    if ((operation == null) && (query != null)) {
      operation = operationOf(query);
    }
    synchronized (this.lock)
    {
      ExplainNode node = new ExplainNode();
      // Ids start at 1 and follow the order in which nodes are opened.
      node.id = StringUtil.intToString(++this.nodeCounter);
      node.operation = (operator == null ? "" : operator);
      node.phase = (this.readingResult ? "reading result" : "query execution");

      // Impact is recorded only when it differs from the default and impact tracing is enabled.
      if ((this.impact != defaultImpact) && (isImpactEnabled())) {
        node.impact = this.impact.toString();
      }
      if ((attrNames != null) && (attrValues != null))
      {
        // Entries beyond the shorter array are ignored, and names other than slice, new_query and
        // instance are skipped.
        int attrCount = Math.min(attrNames.length, attrValues.length);
        for (int tempCount = 0; tempCount < attrCount; tempCount++)
        {
          String tempName = attrNames[tempCount];
          String tempValue = attrValues[tempCount];
          if (StringUtil.isEqual("slice", tempName))
            node.slice = tempValue;
          else if (StringUtil.isEqual("new_query", tempName))
            node.newQuery = tempValue;
          else if (StringUtil.isEqual("instance", tempName)) {
            node.instance = tempValue;
          }

        }

      }

      if (operation != null) {
        node.query = operation.toString();
      }
      ExplainNode parentNode = this.nodeStack.size() == 0 ? this.rootNode : this.nodeStack.peek();

      parentNode.children.add(node);
      this.nodeStack.push(node);
    }
  }

  private void addElementStrings(ExplainNode node, List<Object> tempElements, HashSet<Object> itemsSet)
    throws Exception
  {
    if (tempElements == null) {
      return;
    }
    IdentifierFormatter idFormatter = IdentifierFormatter.getInstance();

    for (Object item : tempElements)
    {
      // Duplicates are detected by equals/hashCode against every item already seen in this set.
      if (itemsSet.contains(item))
      {
        continue;
      }
      itemsSet.add(item);
      String name = formatElement(item, idFormatter);
      if (name != null)
        node.elements.add(name);
    }
  }

  public static class ExplainPlanFormatter
  {
    public static String format(ExplainPlanTracer.ExplainNode root)
    {
      StringBuilder sb = new StringBuilder();
      formatNode(sb, root, null, true);
      return sb.toString();
    }

    private static void formatNode(StringBuilder out, ExplainPlanTracer.ExplainNode node, String prefix, boolean last)
    {
      // The root (null prefix) prints with no branch, and its children start at column 0. For
      // example, a grandchild under a non-last child prints as "|   `-- [#3] op".
      String branch = prefix == null ? "" : last ? "`-- " : "+-- ";
      String childPrefix = prefix == null ? "" : prefix + (last ? "    " : "|   ");

      out.append(prefix == null ? "" : prefix).append(branch).append(nodeLabel(node)).append("\r\n");

      List details = nodeDetails(node);
      int detailCount = details.size();
      int childCount = node.children.size();
      for (int i = 0; i < detailCount; i++)
      {
        // Details print before children. The last detail gets the closing branch only when no
        // child follows it.
        boolean lastDetail = (i == detailCount - 1) && (childCount == 0);
        String detailBranch = lastDetail ? "`-- " : "+-- ";
        out.append(childPrefix).append(detailBranch).append((String)details.get(i)).append("\r\n");
      }

      for (int i = 0; i < childCount; i++)
        formatNode(out, node.children.get(i), childPrefix, i == childCount - 1);
    }

    private static String nodeLabel(ExplainPlanTracer.ExplainNode node)
    {
      StringBuilder sb = new StringBuilder();
      if (!StringUtil.isEmpty(node.id))
        sb.append("[#").append(node.id).append("] ");
      // A node with an empty operation is labelled "op".
      sb.append(StringUtil.isEmpty(node.operation) ? "op" : node.operation);

      StringBuilder attrs = new StringBuilder();
      if (!StringUtil.isEmpty(node.impact))
        appendField(attrs, "impact", node.impact);
      if (!StringUtil.isEmpty(node.phase))
        appendField(attrs, "phase", node.phase);
      if (!StringUtil.isEmpty(node.slice))
        appendField(attrs, "slice", node.slice);
      if (attrs.length() > 0) {
        sb.append(" (").append(attrs.toString()).append(")");
      }
      return sb.toString();
    }

    private static void appendField(StringBuilder attrs, String name, String value)
    {
      if (attrs.length() > 0)
        attrs.append(", ");
      attrs.append(name).append("=").append(value);
    }

    /**
     * Detail lines keep this fixed order: query, level, elements, infos, actions, warnings,
     * slices, exception, time.
     */
    private static List<String> nodeDetails(ExplainPlanTracer.ExplainNode node)
    {
      List details = new ArrayList();
      if (!StringUtil.isEmpty(node.query))
        details.add("query: " + node.query);
      if (!StringUtil.isEmpty(node.pushingLevel))
        details.add("Pushing_Level: " + node.pushingLevel);

      for (int i = 0; i < node.elements.size(); i++)
        details.add("element: " + node.elements.get(i));
      for (int i = 0; i < node.infos.size(); i++)
        details.add("info: " + node.infos.get(i));
      for (int i = 0; i < node.actions.size(); i++)
        details.add("action: " + node.actions.get(i));
      for (int i = 0; i < node.warnings.size(); i++)
        details.add("warning: " + node.warnings.get(i));
      for (int i = 0; i < node.slices.size(); i++)
        details.add("slice: " + node.slices.get(i));
      if (!StringUtil.isEmpty(node.exceptionMessage))
        details.add("exception (" + node.exceptionType + ")" + ": " + node.exceptionMessage);

      if (!StringUtil.isEmpty(node.executionTime)) {
        // " ms" is appended to whatever text elapsedTime returned, giving for example
        // "execution_time: 12 ms".
        details.add("execution_time: " + node.executionTime + " ms");
      }
      return details;
    }
  }

  /**
   * Fields default to empty strings so the formatter's isEmpty checks skip unset values. newQuery
   * and instance are stored but never printed by the formatter.
   */
  public static class ExplainNode
  {
    public String id = "";

    public String operation = "";

    public String phase = "";

    public String impact = "";

    public String slice = "";

    public String newQuery = "";

    public String instance = "";

    public String query = "";

    public String executionTime = "";

    public String pushingLevel = "";
    public String exceptionType = "";
    public String exceptionMessage = "";
    public final List<String> infos = new ArrayList();

    public final List<String> actions = new ArrayList();

    public final List<String> warnings = new ArrayList();

    public final List<String> slices = new ArrayList();

    public final List<String> elements = new ArrayList();

    public final List<ExplainNode> children = new ArrayList();
  }
}
