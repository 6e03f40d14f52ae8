package CyvaRix;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

// The scalar functions the engine evaluates, by the SQL name each gives itself; the formatters by the
// name of their SQL function; the relative date keywords by keyword.
public class FunctionRegistry {
    private static final Set<String> AGGREGATES = Set.of("COUNT", "SUM", "MIN", "MAX", "AVG");
    private static final Hashtable<String, BaseFunction> functions = new Hashtable<>();
    private static final Hashtable<String, Function<MetadataSource, DateRangeBase>> ranges = new Hashtable<>();

    static {
        for (BaseFunction f : new BaseFunction[] {new UpperFunction(), new LeftFunction(), new ReplaceFunction(),
                new ReplicateFunction(), new NcharFunction(), new MaskFunction(), new StartsWithFunction(),
                new LeastFunction(), new NegateFunction(), new QuarterFunction(), new MonthNameFunction(),
                new WeekFunction(), new WeekFunction2(), new SecondFunction(), new MakeDateFunction(),
                new IsDateFunction(), new LastQuarterDayFunction(), new LastWeekFunction(), new LastYearFunction(),
                new SmallDateTimeFromPartsFunction(), new SysDateTime(), new SysUtcDateTimeFunction(),
                new DateTimeFunction(), new SqrtFunction(), new SquareFunction(), new SinFunction(), new TanFunction(),
                new RadiansFunction(), new RandomFunction(), new JsonExtractFunction(), new JsonCountFunction(),
                new JsonAvgFunction(), new JsonEscapeFunction(), new XmlEscapeFunction(), new QuoteNameFunction(),
                new RowNumberColumn()}) {
            register(f);
        }
        register(new Formatter("FORMAT", new FormatNumberFunction()::apply));
        register(new Formatter("HMAC_SHA256", new HmacSha256Function()::apply));
        ranges.put("TODAY", TodayDateFunction::new);
        ranges.put("YESTERDAY", YesterdayRange::new);
        ranges.put("TOMORROW", TomorrowRange::new);
        ranges.put("THIS_WEEK", ThisWeekRange::new);
        ranges.put("LAST_N_WEEKS", LastNWeeksRange::new);
    }

    public static void register(BaseFunction function) {
        functions.put(function.getName().toUpperCase(Locale.ROOT), function);
    }

    // The function of that name, or null.
    public static BaseFunction get(String name) {
        return functions.get(name.toUpperCase(Locale.ROOT));
    }

    public static boolean isAggregate(String name) {
        return AGGREGATES.contains(name.toUpperCase(Locale.ROOT));
    }

    // The range of a relative date keyword over the source's dates, or null when the name is none.
    public static DateRangeBase getRange(String keyword, MetadataSource source) {
        Function<MetadataSource, DateRangeBase> range = ranges.get(keyword.toUpperCase(Locale.ROOT));
        return range == null ? null : range.apply(source);
    }

    // A formatter called as a SQL function of two text arguments (value, pattern or key).
    private static final class Formatter extends BaseFunction {
        private final FormatterFunction formatter;

        Formatter(String name, FormatterFunction formatter) {
            super(name, java.sql.Types.VARCHAR, 2, 2);
            this.formatter = formatter;
        }

        @Override
        public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
            if (!checkArgs(args, true)) {
                return null;
            }
            return formatter.apply(new String[] {ValueConverter.asString(args[0], null), ValueConverter.asString(args[1], null)});
        }
    }
}
