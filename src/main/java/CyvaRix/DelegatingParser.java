/*
 * Adapts TextParserCore to a ParseListener. The core reports items, strengths, named values, name
 * parts and extracts through this class, which forwards each report to the listener when one is
 * set and drops it otherwise. The constructor applies empty defaults to the core while the core's
 * initializing flag is set.
 */
package CyvaRix;

public class DelegatingParser
  implements ParseCallback
{
  private TextParserCore parser =null;
  private ParseListener listener = null;
  
  public DelegatingParser()
  {
    this( null );
  }
  
  public DelegatingParser( final ParseListener listener )
  {
    this( listener, null );
  }
  
  public DelegatingParser( final ParseListener listener, final Object scanner )
  {
    this.listener = listener;
    try
    {
      // Without a scanner argument, this object serves as both the callback and the scanner.
      this.parser = new TextParserCore( this, ( scanner != null ) ? scanner : this );
      // The initializing flag is true only while the defaults are applied. A ServiceException from
      // any setter is ignored, and the setters after it are skipped.
      this.parser.initializing = true;
      this.parser.setEnabled( false );
      this.parser.setText( "" );
      this.parser.setMode( 4 );
    	this.parser.setPosition( 0 );
    	this.parser.setDefaultValue( "" );
    	this.parser.setDelimiter( "" );
      this.parser.setEscape( "" );
    }
    catch( ServiceException e )
    { }
    this.parser.initializing = false;
  }
  
  public String config( String value )
  {
    try
    {
      return this.parser.config( value );
    }
    catch (ServiceException e)
    {
      // The checked ServiceException is rethrown unchecked, so callers need no throws clause.
      throw new UncheckedServiceException( e );
    }
  }
  
  @Override
  public void onItem( int itemType, boolean[] plusStatus )
  {
      if ( this.listener != null )
      {
        this.listener.onItem( itemType, plusStatus );
      }
  }
  @Override
  public void onStrength( int strength )
  {
    if ( this.listener != null )
    {
      this.listener.onStrength( strength );
    }
  }
  @Override
  public void onNamedValue( String name, int value, int indexInto, String options, boolean[] plusStatus )
  {
    if ( this.listener != null )
    {
      this.listener.onNamedValue( name, value, indexInto, options, plusStatus );
    }
  }
  @Override
  public void onNameParts( String[] nameParts, boolean[] plusStatus )
  {
    if ( this.listener != null )
    {
      this.listener.onNameParts( nameParts, plusStatus );
    }
  }
  @Override
  public void onExtract( byte array[], String type, long originalItemLength, int maxExtractLength )
  {
      if ( this.listener != null )
      this.listener.onExtract( array, type, originalItemLength, maxExtractLength );
  }
}
