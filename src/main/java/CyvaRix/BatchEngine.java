package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// Runs a batch of statements, one after the other, through the engine it wraps; the first failure ends it.
public class BatchEngine implements Engine {
    private final ConnectionContext context;
    private final Engine engine;

    public BatchEngine(ConnectionContext context, Engine engine) {
        this.context = context;
        this.engine = engine;
    }

    @Override
    public ResultSource execute(QueryRequest request, Object[] parameters) throws ConversionException {
        return engine.execute(request, parameters);
    }

    public List<ResultSource> execute(List<QueryRequest> batch, List<Object[]> parameters) throws ConversionException {
        List<ResultSource> results = new ArrayList<>();
        for (int i = 0; i < batch.size(); i++) {
            results.add(engine.execute(batch.get(i), parameters.get(i)));
        }
        return results;
    }
}
