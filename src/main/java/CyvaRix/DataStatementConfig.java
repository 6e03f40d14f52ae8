/*
 * Immutable set of statement options, read once from a PropertySource through a Builder that
 * supplies defaults when the source or a key is missing. builderFrom parses the source, setters
 * adjust the builder, and build copies its fields into a new instance. toBuilder goes the other
 * way, so a copy can be changed without touching the original. The timeout applies only when a
 * value was parsed; otherwise effectiveTimeout falls back to the value the caller passes.
 */
package CyvaRix;

public class DataStatementConfig
{
	private final boolean ignoreKeyNotFound;
	private final ErrorReportLevel metadataExceptionMode;
	private final boolean queryPassThrough;
	private final int maxThreads;
	private final boolean timeoutSet;
	private final int timeoutValue;

	private DataStatementConfig(final Builder builder)
	{
		this.ignoreKeyNotFound = builder.isIgnoreKeyNotFound();
		this.metadataExceptionMode = builder.getMetadataExceptionMode();
		this.queryPassThrough = builder.isQueryPassThrough();
		this.maxThreads = builder.getMaxThreads();
		this.timeoutSet = builder.isTimeoutSet();
		this.timeoutValue = builder.getTimeoutValue();
	}

	public boolean isIgnoreKeyNotFound()
	{
		return this.ignoreKeyNotFound;
	}

	public ErrorReportLevel getMetadataExceptionMode()
	{
		return this.metadataExceptionMode;
	}

	public boolean isQueryPassThrough()
	{
		return this.queryPassThrough;
	}

	public int getMaxThreads()
	{
		return this.maxThreads;
	}

	public boolean isTimeoutSet()
	{
		return this.timeoutSet;
	}

	public int effectiveTimeout(final int env)
	{
		// Example: with no Timeout key, effectiveTimeout(30) returns 30, while with Timeout "10"
		// it returns 10.
		return this.timeoutSet ? this.timeoutValue : env;
	}

	public Builder toBuilder()
	{
		return new Builder( this );
	}

	@Override
	public String toString()
	{
		return "DataStatementConfig{" +
			   "ignoreKeyNotFoundExceptions=" + ignoreKeyNotFound +
			   ", reportMetadataExceptionMode=" + metadataExceptionMode +
			   ", queryPassThrough=" + queryPassThrough +
			   ", maxThreads=" + maxThreads +
			   ", timeout=" + (timeoutSet ? "" + timeoutValue : "not set") +
			   '}';
	}

	public static DataStatementConfig.Builder builderFrom(final PropertySource configSource)
	{
		return new DataStatementConfig.Builder( configSource );
	}

	public static class Builder
	{
		private boolean ignoreKeyNotFound;
		private ErrorReportLevel metadataExceptionMode;
		private boolean queryPassThrough;
		private int maxThreads;
		private boolean timeoutSet;
		private int timeoutValue;

		/**
		 * Create a new Builder from the given configuration source.
		 */
		private Builder(final PropertySource configSource)
		{
			// Stored inverted: ThrowsKeyNotFound defaults to false, so keys that are not found are
			// ignored unless the source sets it to true.
			this.ignoreKeyNotFound = ! Builder.readBoolean( configSource, "ThrowsKeyNotFound", false );
			this.metadataExceptionMode = configSource == null
						     ? ErrorReportLevel.None
						     : PropertiesParser.parseLevel( configSource );
			this.queryPassThrough = Builder.readBoolean( configSource, "QueryPassthrough", false );
			// Defaults to 5 and is floored at 1, so "0" and "-3" both give 1.
			this.maxThreads = Math.max( Builder.readInt( configSource, "MaxThreads", 5 ), 1 );
			final String timeoutString = configSource == null ? null : configSource.get( "Timeout" );

			// An empty or missing Timeout leaves timeoutSet false, and a value that fails to parse
			// is dropped the same way before either field is assigned; a parsed long is narrowed
			// to int by the cast.
			if ( ! StringUtil.isEmpty( timeoutString ) )
			{
				try
				{
					this.timeoutValue = (int) StringUtil.parseLong( timeoutString, 0 );
					this.timeoutSet = true;
				}
				catch (final ConversionException e)
				{
					// ignoring invalid value
				}
			}
		}

		/**
		 * Copies every field, so toBuilder followed by build gives the same settings.
		 */
		private Builder(final DataStatementConfig dataStatementConfig)
		{
			this.ignoreKeyNotFound = dataStatementConfig.ignoreKeyNotFound;
			this.metadataExceptionMode = dataStatementConfig.metadataExceptionMode;
			this.queryPassThrough = dataStatementConfig.queryPassThrough;
			this.maxThreads = dataStatementConfig.maxThreads;
			this.timeoutSet = dataStatementConfig.timeoutSet;
			this.timeoutValue = dataStatementConfig.timeoutValue;
		}

		private static boolean readBoolean(final PropertySource configSource, final String key, final boolean defaultValue)
		{
			// A null source yields the default for every key, matching the null checks in the
			// constructor.
			return configSource == null
				   ? defaultValue
				   : StringUtil.toBoolean( configSource.get( key ), defaultValue );
		}

		private static int readInt(final PropertySource configSource, final String key, final int defaultValue)
		{
			return configSource == null
				   ? defaultValue
				   : StringUtil.toInt( configSource.get( key ), defaultValue );
		}

		public boolean isIgnoreKeyNotFound()
		{
			return this.ignoreKeyNotFound;
		}

		public ErrorReportLevel getMetadataExceptionMode()
		{
			return this.metadataExceptionMode;
		}

		/**
		 * The only setter, and it returns the builder for chaining; the other fields are fixed by
		 * the source.
		 */
		public Builder setQueryPassThrough(final boolean queryPassThrough)
		{
			this.queryPassThrough = queryPassThrough;

			return this;
		}

		public boolean isQueryPassThrough()
		{
			return this.queryPassThrough;
		}

		public int getMaxThreads()
		{
			return this.maxThreads;
		}

		public boolean isTimeoutSet()
		{
			return this.timeoutSet;
		}

		public int getTimeoutValue()
		{
			return this.timeoutValue;
		}

		public DataStatementConfig build()
		{
			return new DataStatementConfig( this );
		}
	}

}
