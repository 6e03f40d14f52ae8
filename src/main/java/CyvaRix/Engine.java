package CyvaRix;

/** The engine that runs parsed statements. */
public interface Engine {
  ResultSource execute(QueryRequest request, Object[] parameters) throws ConversionException;
}
