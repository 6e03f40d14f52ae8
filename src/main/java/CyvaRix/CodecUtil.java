/*
 * Static helpers that wrap a Codec object to encode and decode byte ranges, check hex and
 * base64url text, and write results into a ByteSink. Each codec call builds a new Codec, sets its
 * input and a format code, runs it, then passes takeBytes to the caller or the sink, so no state
 * is shared between calls. toEncodingCode maps the public formats 1 to 3 to codec codes, and
 * format 0 skips the codec. Errors raised here are ServiceException with codes 104, 500, 501 or
 * 502.
 */
package CyvaRix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CodecUtil
{
    public static void appendInt( ByteSink target, int value )
    {
        target.write( IntCodec.toBytes( value ) );
    }

    /**
     * Throws code 501 naming the feature when CryptoConfiguration.useFipsCompliantApi is set;
     * otherwise it returns with no effect.
     */
    public static void requireNotFips( String feature )
    {
        if ( CryptoConfiguration.useFipsCompliantApi )
            throw new ServiceException( 501,
                                        feature + " is not supported in FIPS mode." );
    }

    public static boolean fileExists( String path )
    {
        return new File( path ).exists();
    }

    /**
     * Maps ids 0 to 8 to hash names in a fixed order; any other id, including a negative one,
     * yields an empty string.
     */
    public static String hashName( int id )
    {
        switch ( id )
        {
            case 0:
                return "SHA1";
            case 1:
                return "SHA224";
            case 2:
                return "SHA256";
            case 3:
                return "SHA384";
            case 4:
                return "SHA512";
            case 5:
                return "RIPEMD160";
            case 6:
                return "MD2";
            case 7:
                return "MD5";
            case 8:
                return "MD5SHA1";
        }
        return "";
    }

    public static void writeLength( byte[] source, int len, ByteSink sink )
    {
        // Converts the first len bytes of source with format 8 and the trailing true flag, passes
        // that through Strings.wrapLength, then writes it to the sink.
        sink.writeBytes( Strings.wrapLength( Strings.convertBytes( 8, source, 0, len, true ) ) );
    }

    public static boolean isAlphanumeric( char c )
    {
        if ( 'a' <= c && c <= 'z' )
            return true;
        if ( 'A' <= c && c <= 'Z' )
            return true;
        if ( '0' <= c && c <= '9' )
            return true;
        return false;
    }

    public static void decodeHex( String hex, ByteSink sink )
    {
        // Odd-length input is dropped silently, with nothing written and no error, so a caller
        // that needs a failure should call isHex first.
        if ( hex.length() % 2 != 0 )
            return;

        sink.write( Strings.convertBytes( 8, Strings.toBytes( hex ) ) );
    }

    public static boolean isHex( String hex )
    {
        // An odd length fails at once; an empty string has even length and no characters to
        // reject, so it returns true.
        if ( hex.length() % 2 != 0 )
            return false;

        int length = hex.length();
        for ( int index = 0; index < length; index++ )
        {
            char c = hex.charAt( index );
            boolean valid =
                    ( 'a' <= c && c <= 'f' ) ||
                            ( 'A' <= c && c <= 'F' ) ||
                            ( '0' <= c && c <= '9' );
            if ( !valid )
                return false;
        }
        return true;
    }

    public static void encodeBase64Url( String input, ByteSink sink )
    {
        byte[] data = Strings.toBytes( input );
        encodeBase64Url( data, 0, data.length, sink );
    }

    public static void encodeBase64Url( byte[] data, int offset, int length, ByteSink sink )
    {
        // Lower case and wrapping are both turned off before the input is set, and code 14 matches
        // the code that decodeBase64UrlUnchecked decodes with.
        Codec codec = new Codec( null, new Object() );
        codec.setLowerCase( false );
        codec.setWrapped( false );
        codec.setInput( data, offset, length );
        codec.setFormat( 14 );
        try
        {
            codec.run( 2 );
        }
        catch ( ServiceException e )
        {
        }
        // Any ServiceException from run was caught and dropped above, so this write still happens
        // with whatever takeBytes yields.
        sink.write( codec.takeBytes() );
    }

    public static void decodeBase64UrlUnchecked( String input, ByteSink sink )
    {
        byte[] data = Strings.toBytes( input );
        // No character check is done here, so any bytes reach the codec; decodeBase64Url adds the
        // check first.
        decodeWithFormat( data, 0, data.length, 14, sink );
    }

    public static void decodeBase64Url( String input, ByteSink sink )
    {
        // Validation runs before any decoding, so nothing reaches the sink when a character is
        // rejected.
        if ( !isBase64Url( input ) )
            throw new ServiceException( 502,
                                        "Invalid character in base64url string." );
        decodeBase64UrlUnchecked( input, sink );
    }

    public static void decodeWithFormat( byte[] data, int offset, int length,
                                         int format, ByteSink sink )
    {
        Codec codec = new Codec( null, new Object() );
        codec.setInput( data, offset, length );
        codec.setFormat( format );
        // Unlike encodeBase64Url, exceptions from run are not caught here and pass to the caller.
        codec.run( 1 );
        sink.write( codec.takeBytes() );
    }

    public static boolean isBase64Url( String str )
    {
        // A null string is treated as length zero and, like an empty string, passes as valid.
        int len = ( str == null ) ? 0 : str.length();
        for ( int i = 0; i < len; i++ )
        {
            char c = str.charAt( i );
            boolean valid =
                    ( 'a' <= c && c <= 'z' ) ||
                            ( 'A' <= c && c <= 'Z' ) ||
                            ( '0' <= c && c <= '9' ) ||
                            ( c == '-' ) || ( c == '_' );
            if ( !valid )
                return false;
        }
        return true;
    }

    /**
     * Maps public formats 1, 2 and 3 to codec codes 1, 8 and 14; anything else, including 0, gives
     * -1, which the callers turn into error 500.
     */
    private static int toEncodingCode( int format )
    {
        if ( format == 1 )
            return 1;
        else if ( format == 2 )
            return 8;
        else if ( format == 3 )
            return 14;
        else
            return -1;
    }

    public static void decodeField( HexBuffer src, int format, HexBuffer dest )
    {
        // Only the first getLength bytes of src are decoded, and the result replaces the contents
        // of dest through setBytes.
        dest.setBytes( decodeBytes( format, src.getBytes(), 0, src.getLength() ) );
    }

    public static byte[] decodeBytes( int format, byte[] data, int offset, int length )
    {
        // Format 0 means no encoding, so the range goes through Strings.copyRange without a codec.
        if ( format == 0 )
            return Strings.copyRange( data, offset, length );

        // Example: format 3 maps to code 14, the same code the base64url helpers use, while format
        // 4 maps to -1 and throws.
        int enc = toEncodingCode( format );
        if ( enc == -1 )
            throw new ServiceException(
                    500,
                    "Unsupported encoding format." );

        Codec codec = new Codec( null, new Object() );
        codec.setInput( data, offset, length );
        codec.setFormat( enc );
        codec.run( 1 );
        return codec.takeBytes();
    }

    public static byte[] encodeBytes( int format, byte[] data, int offset, int length )
    {
        if ( format == 0 )
            return Strings.copyRange( data, offset, length );

        int enc = toEncodingCode( format );
        if ( enc == -1 )
            throw new ServiceException(
                    500,
                    "Unsupported encoding format." );

        Codec codec = new Codec( null, new Object() );
        // Wrapping is turned on here, unlike encodeBase64Url, which turns it off.
        codec.setWrapped( true );
        codec.setInput( data, offset, length );
        codec.setFormat( enc );
        codec.run( 2 );
        return codec.takeBytes();
    }

    public static long fileLength( String path )
    {
        return new File( path ).length();
    }

    public static void readStreamInto( InputStream stream, ByteSink sink ) throws ServiceException
    {
        int bytesRead;
        // Reads in 256 KiB chunks until read returns -1 at end of stream, and writes only the
        // bytesRead prefix of each chunk.
        byte[] buffer = new byte[256 * 1024];
        try
        {
            while ( ( bytesRead = stream.read( buffer ) ) > 0 )
                sink.write( buffer, bytesRead );
        }
        catch ( IOException e )
        {
            // An IOException is rewrapped as code 104 with its message appended; bytes already
            // written to the sink stay there.
            throw new ServiceException( 104,
                                        "An I/O exception has occurred: " + ServiceException.messageOf( e ) );
        }
    }
}
