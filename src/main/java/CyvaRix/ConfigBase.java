/*
 * Holds shared configuration flags, an optional listener for forwarded messages, and a first-error
 * slot guarded by a lock object that the caller supplies. processConfig turns a command into an
 * IniEntry, and processProperty either reports the current value of a setting or stores a new
 * value. An error set from any thread through setError is held until waitFor finishes waiting on
 * the same lock and rethrows it through throwPendingError. Each logging helper builds its text
 * only when its flag is on and passes it to logMessage, which does nothing unless a subclass
 * overrides it.
 */
package CyvaRix;

public class ConfigBase
{
    /**
     * Monitor shared with the caller; setError, throwPendingError, setGuiAvailable and waitFor all
     * synchronize on it, so error handoff only works when the waiting side uses the same object.
     */
    protected Object lock;

    /**
     * Holds only the first error set since the last clear, and is cleared when it is thrown or
     * when setError(null) is called.
     */
    protected ServiceException pendingError = null;

    /**
     * Stays null unless the constructor's listener is a MessageSink, and while it is null
     * forwardMessage and forwardData do nothing.
     */
    private MessageSink sink;
	
    private boolean guiAvailable = false;

    protected boolean unicode = false;

    protected boolean autoCommit = true;

    private String libraryPath = "";

    protected boolean logRawData = false;

    protected boolean logPerformanceData = false;

    protected boolean logStructureParse = false;

    protected boolean logProcess = false;

    public ConfigBase( Object listener, Object lock )
    {
    	if ( listener instanceof MessageSink )
    		sink = (MessageSink)listener;
        this.lock = lock;
    }
    
    protected String processProperty( IniEntry prop )
    {
        // Each branch follows one rule: a bare entry returns the current value as text, otherwise
        // the value is stored and an empty string is returned; a name that matches no branch
        // throws code 202 quoting that name.
        if ( prop.matchesName( "LibrfcPath" ) )
        {
            //XFormat: LibrfcPath, string, Path to the RFC library

            if ( prop.isBare() )
                return libraryPath;

            libraryPath = prop.getValue();
            return "";
        }
        else if ( prop.matchesName( "LogRawData" ) )
        {
            //XFormat: LogRawData, bool, Set this to TRUE to log raw data

            if ( prop.isBare() )
                return logRawData? "True": "False";

            logRawData = prop.getBoolean();
            return "";
        }
        else if ( prop.matchesName( "LogPerformanceData" ) )
        {
            //XFormat: LogPerformanceData, bool, Set to TRUE to capture performance data

            if ( prop.isBare() )
                return logPerformanceData? "True": "False";

            logPerformanceData = prop.getBoolean();
            return "";
        }
        else if ( prop.matchesName( "LogStructureParse" ) )
        {
            //XFormat: LogStructureParse, bool, Makes the system provide details of SAP structure parsing.

            if ( prop.isBare() )
                return logStructureParse? "True": "False";

            logStructureParse = prop.getBoolean();
            return "";
        }
        
        else if ( prop.matchesName( "LogProcess" ) )
        {
            //XFormat: LogProcess, bool, Makes the system log processing details

            if ( prop.isBare() )
                return logProcess? "True": "False";

            logProcess = prop.getBoolean();
            return "";
        }
        else if ( prop.matchesName( "GuiAvailable" ) )
        {
            // Tells whether the host system has a GUI available or not
            if ( prop.isBare() )
                return "" + isGuiAvailable();

            // A bare GuiAvailable query returns lowercase "true" or "false" from string
            // concatenation, unlike the "True" or "False" of the log flags, and setting the value
            // goes through setGuiAvailable so it takes the lock.
            setGuiAvailable( prop.getBoolean() );
            return "";
        }
        else
            throw new ServiceException( 202,
                                    "Unknown config property name \""+prop.getName()+"\"." );
    }

    public static long nowMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * No-op hook; the log helpers below send their text here, so nothing is emitted unless a
     * subclass overrides it.
     */
    public void logMessage( String message )
    {
        // do nothing
    }

    public void reportStatus( int errCode, String errMsg )
    {
        // do nothing
    }
	
    /**
     * A null exception is reported as status 0 with "OK"; otherwise its error code and message go
     * to reportStatus.
     */
    public void reportException( ServiceException except )
    {
        if ( except != null )
        	reportStatus( except.getErrorCode(), except.getMessage() );
        else
        	reportStatus( 0, "OK" );
    }

    public void forwardMessage( String message )
    {
    	if ( sink != null )
    		sink.forwardMessage( message );
    }
    public void forwardData( byte[] receptacle, String pos, String contl, String seqNr, boolean[] status )
    {
        if ( sink != null )
        	sink.forwardData(receptacle, pos, contl, seqNr, status);
    }
    public String processConfig( String command )
    {
        // Example: a bare "LogProcess" command returns "True" or "False", while a command with a
        // value sets the flag and returns an empty string.
        return processProperty( new IniEntry( command ) );
    }

    public boolean isLogRawData()
    {
        return logRawData;
    }

    public boolean isLogPerformanceData()
    {
        return logPerformanceData;
    }

    public void logPerformance( String message, String functionName,
                                long millis )
    {
        if ( !isLogPerformanceData() )
            return;

        // The message and functionName are appended with no separator between them, followed by
        // the time text.
        HexBuffer buf = new HexBuffer();
        buf.append( message );
        buf.append( functionName );
        buf.append( " time cost: " );
        buf.append( millis );
        buf.append( " milliseconds." );
        logMessage( buf.getText() );
    }

    public boolean isLogStructureParse()
    {
        return logStructureParse;
    }

    public void logStructureParse( String structure, String field, int offset,
                                   int length, int decimals, char exid )
    {
        if ( !isLogStructureParse() )
            return;

        // Tab-separated label and value pairs are appended in a fixed order, and the text is built
        // only when LogStructureParse is on.
        HexBuffer buf = new HexBuffer();
        buf.append( "StructureParse\tstructure type: " );
        buf.append( structure );
        buf.append( "\tcolumn name: " );
        buf.append( field );
        buf.append( "\toffset: " );
        buf.append( offset );
        buf.append( "\tlength: " );
        buf.append( length );
        buf.append( "\tdecimals: " );
        buf.append( decimals );
        buf.append( "\texid: " );
        buf.append( exid );
        logMessage( buf.getText() );
    }

    public boolean isLogProcess()
    {
        return logProcess;
    }

    public void logProcessMessage( String message )
    {
        if ( !isLogProcess() )
            return;

        HexBuffer buf = new HexBuffer();
        buf.append( "Process:\t" );
        buf.append( message );
        logMessage( buf.getText() );
    }
    
    // Returns the current pending exception

    protected ServiceException getPendingError()
    {
        return pendingError;
    }

    public void setError( Exception error )
    {
        synchronized( lock )
        {
            // Null clears any held error; a non-null error is kept only if none is held yet, and
            // an error that is not a ServiceException is wrapped in one.
            if ( error == null )
                pendingError = null;
            // But we only remember the first error set
            else if ( pendingError == null )
                pendingError = error instanceof ServiceException
                             ? (ServiceException)error
                             : new ServiceException( error );
        }
    }

    protected void throwPendingError() throws ServiceException
    {
        synchronized( lock )
        {
            if ( pendingError != null )
            {
                try
                {
                    // The finally block clears the slot as the exception leaves, so each held
                    // error is thrown once and a later waitFor finds none.
                    throw pendingError;
                }
                finally
                {
                    pendingError = null;
                }
            }
        }
    }

    public boolean isGuiAvailable()
    {
        return guiAvailable;
    }

    public void setGuiAvailable( boolean value ) throws ServiceException
    {
        synchronized( lock )
        {
            this.guiAvailable = value;
        }
    }
		
    public void waitDefault() throws ServiceException
    {
        waitFor( 20 );
    }

    public void waitFor( int timeout ) throws ServiceException
    {
        try
        {
            // Waits on the shared lock, also passing the current guiAvailable flag; a
            // ConversionException becomes code -1, and any error set during the wait is thrown
            // afterwards.
            StringUtil.waitOn( lock, timeout, guiAvailable );
        }
        catch ( ConversionException e )
        {
            throw new ServiceException( -1, e.getMessage() );
        }
        throwPendingError();
    }

    public int compareStrings( String str1, String str2 )
    {
        return str1.compareTo( str2 );
    }

    public int stringLength( String str )
    {
        return str.length();
    }

    public int compareIgnoreCase( String str1, String str2 )
    {
        // Both strings are lowercased before compareStrings, so an override of compareStrings also
        // changes this comparison.
        return compareStrings( str1.toLowerCase(), str2.toLowerCase() );
    }
    
    public static int parseInt( String str )
    {
        // Null or empty input gives 0.
        if ( str == null || str.length() == 0 )
            return 0;
        int result = 0, x = 0;
        int sign = 1;
        // Only a leading '-' counts as a sign; a leading '+' is a non-digit, so the result is 0.
        if ( '-' == str.charAt( x ) )
        {
            sign = -1;
            x++;
        }
        for ( ; x < str.length(); x++ )
        {
			// Check if the character is a number
            if ( str.charAt( x ) < '0' || str.charAt( x ) > '9' )
                return sign*result;
            // Parsing stops at the first non-digit and returns what was read so far, so "-12a3"
            // gives -12 and "-" gives 0; there is no overflow check, so a long run of digits wraps
            // as int arithmetic does.
            result = result*10 + ( str.charAt( x ) - '0' );
        }
        return sign*result;
    }
}
