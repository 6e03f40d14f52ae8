/*
 * Builds a plan from target and arguments, stores it in plan, and runs it over input.
 */
package CyvaRix;

public class QueryStepTask extends QueryStep
{
  public QueryStepTask()
  {
  }

  @Override
  public ResultCursor execute() throws Exception
  {
    StepBuilder sb = new StepBuilder(source, getSettings());
    plan = sb.build(new StepParams(target, getArguments(), null, null));

    return sb.run(plan, input, getMode());
  }
}
