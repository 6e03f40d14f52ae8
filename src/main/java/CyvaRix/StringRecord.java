/*
 * Record built with type from 115 and tag class 192, holding a key at field 0 and last and first
 * names at fields 6 and 7. Each setter stores null for an empty value, and each getter returns an
 * empty string when its field is absent.
 */
package CyvaRix;

class StringRecord extends RecordBase
{
    public StringRecord()
    {
        setType( encodeNumber( 115L ) );
        setTagClass( 192 );
    }

    public String getKey( boolean unicode )
    {
        // A missing field or tag 64 yields an empty string, and tags 161 and 177 return raw text,
        // ignoring the unicode flag.
        RecordBase field = getField( 0 );

        if ( field == null || field.getTag() == 64 )
            return "";

        if ( field.getTag() == 161 ||
             field.getTag() == 177 )
            return field.getRawText();

        return field.getText( unicode );
    }

    public String getLastName()
    {
        return stringOr( getField( 6 ), "" );
    }

    public String getFirstName()
    {
        return stringOr( getField( 7 ), "" );
    }

    public void setKey( String value )
    {
        storeAt( Strings.isEmpty( value )
                  ? null
                  : encodeKey( value ), 0 );
    }

    public void setLastName( String value )
    {
        storeAt( Strings.isEmpty( value )
                  ? null
                  : encodeName( value ), 6 );
    }

    public void setFirstName( String value )
    {
        storeAt( Strings.isEmpty( value )
                  ? null
                  : encodeName( value ), 7 );
    }
}
