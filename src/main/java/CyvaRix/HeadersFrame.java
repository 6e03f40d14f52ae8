/*
 * Builds and reads HTTP/2 HEADERS frames and holds the HPACK codec they use. serialize writes an
 * optional pad length and priority fields, then a header block encoded from the connection's
 * pending headers, then padding; parse reverses that layout. Encoding and decoding update the
 * session's shared encoder and decoder tables as they go, so frames must be processed in wire
 * order. Integers use a prefix form with continuation bytes.
 */
package CyvaRix;

import java.util.Vector;

class HeadersFrame extends Frame
{
  private boolean                   endStream               =true;                      //True if the stream is about to be closed after the the Headers frame.
  private int                       padLength               =0;                         //The length of the padding in bytes.
  private int                       weight                  =0;                         //The weight of the stream.
  private int                       streamDependency        =0;                         //The streamdependency.
  private Vector                    headers                 =new Vector();              //The header-list.
  /**
   * Supplies the pending headers and the session whose tables, sensitive-header list and size
   * settings the codec uses.
   */
  private Http2Connection           connection              =null;

  private static final String[]     connectionHeaders       =new String[]               //HTTP/1.x headers that are not allowed to occur in the HEADERS frame
                                                              {
                                                                "connection",
                                                                "keep-alive",
                                                                "proxy-connection",
                                                                "transfer-encoding",
                                                                "upgrade"
                                                              };

  public void setEndStream(boolean endStream)
  {
    this.endStream=endStream;
  }

  public Vector getHeaders()
  {
    return headers;
  }

  /**
   * Flag bits read and set here are 0x1 end stream, 0x4 end headers and 0x20 priority; serialize
   * adds 0x8 for padding.
   */
  public boolean isEndStreamSet()
  {
    return ((getFlags()&0x1)==0x1);
  }

  public boolean isEndHeadersSet()
  {
    return ((getFlags()&0x4)==0x4);
  }

  public boolean isPrioritySet()
  {
    return ((getFlags()&0x20)==0x20);
  }

  public void setEndStreamFlag()
  {
    setFlags(getFlags()|0x1);
  }

  public void setEndHeadersFlag()
  {
    setFlags(getFlags()|0x4);
  }

  public HeadersFrame(Http2Connection connection)
  {
    this.connection=connection;
  }

  /**
   * True for any listed name, ignoring case, and for te unless its value is trailers: te: trailers
   * gives false, while TE: gzip gives true.
   */
  public static boolean isConnectionSpecific(String key,String value)
  {
    for (int nb=0;nb<connectionHeaders.length;nb++)
    {
      if (key.equalsIgnoreCase(connectionHeaders[nb]))
      {
        return true;
      }
      else if (key.equalsIgnoreCase("te")&&!value.equalsIgnoreCase("trailers"))
      {
           return true;
      }
    }

    return false;
  }

  /**
   * Payload order is pad length, then stream dependency and weight, then the header block, then
   * padLength zero bytes. The priority fields are written only if 0x20 is already set in the
   * flags, and 0x8 and, by default, 0x1 are added here. The header block is built from
   * connection.pendingHeaders with Huffman coding, not from the headers field.
   */
  @Override
  public byte[] serialize()
  {
    ByteBuf b=new ByteBuf();

    if (padLength>0)
    {
      b.writeByte(padLength);
      setFlags(getFlags()|0x8);
    }

    if (isPrioritySet())
    {
      b.writeInt(streamDependency);
      b.writeByte(weight);
    }

    b.write(encodeHeaders(true,connection.pendingHeaders,connection.getSession().getEncoderTable(),connection.getSession().getSensitiveHeaders()));

    if (padLength>0)
    {
      b.write(new byte[padLength]);
    }

    if (endStream)
      setEndStreamFlag();

    // Type 1 marks a HEADERS frame.
    setType(1);
    setPayload(b.toByteArray());

    return super.serialize();
  }

  @Override
  public void parse(byte[] fb)
  {
    // super.parse fills the flags and payload that the checks below read.
    super.parse(fb);

    ByteBuf b=new ByteBuf(getPayload());

    if ((getFlags()&0x8)==0x8)
    {
      padLength=b.readByte()&0xFF;    //convert signed to unsigned

      // A pad length at least equal to the frame length leaves no room for the header block, so it
      // is rejected with code 1.
      if (padLength>=getLength())
        throw new ServiceException(1,"PROTOCOL_ERROR: Received HeadersFrame has padLength greater than dataLength");
    }

    if (isPrioritySet())
    {
      streamDependency=b.readInt();
      weight=b.readByte()&0xFF;       //convert signed to unsigned
    }

    byte[] fragment=b.readRemaining();

    // The last padLength bytes are padding, so decoding stops before them: a 20-byte remainder
    // with padLength 5 decodes bytes 0 to 14.
    headers=decodeHeaders(fragment,0,fragment.length-padLength,connection);
  }

  /**
   * Writes value with an N-bit prefix. A value below 2^N-1 fits in one byte; otherwise the first
   * byte is 2^N-1 and the excess follows in 7-bit groups, low group first, with 0x80 set on all
   * but the last. For 1337 with prefix 5 this gives 31, then 154 (26+128) and 10 from the
   * remaining 1306. Callers OR their flag bits into byte 0.
   */
  public static byte[] encodeInteger(int value,int prefix)
  {
    ByteBuf o = new ByteBuf();
    int maxBase = (1 << prefix) - 1;
    int nb;

    if (value < maxBase)
    {
      o.append((byte) (value & 0xFF));
    }
    else
    {
      o.append((byte) (maxBase & 0xFF));
      nb = value - maxBase;

      while (nb >= 128)
      {
        o.append((byte) (((nb % 128) + 128) & 0xFF));
        nb = nb / 128;
      }
      o.append((byte) (nb & 0xFF));
    }

    return o.toByteArray();
  }

  /**
   * Inverse of encodeInteger. The first byte is masked to the prefix, which drops the flag bits,
   * and each continuation byte adds (k&127) shifted by r until a byte lacks 0x80. With prefix 5,
   * the bytes 31, 154, 10 give 31+26+10*128=1337.
   */
  public static int decodeInteger(ByteBuf b,int prefix)
  {
    int maxBase=(1<<prefix)-1;
    int value=b.readByte()&0xFF&maxBase;
    int r=0;
    int k;

    if (value<maxBase)
    {
      return value;
    }
    else
    {
      while (true)
      {
        k=b.readByte()&0xFF;
        value=value+(k&127)*(1<<r);
        r+=7;

        if ((k&128)!=128)
          break;
      }

      return value;
    }
  }

  /**
   * Each name is lowercased. A full name and value match in headerTable is sent as a 7-bit index
   * flagged 0x80. Otherwise the name goes out as an index or a literal: flagged 0x40, or 0x10 with
   * a 4-bit prefix when it appears in the comma-separated sensitiveHeaders. The value follows as a
   * string literal whose length byte carries 0x80 when Huffman-coded. Non-sensitive literals are
   * added to the table, which is then resized to 4096.
   */
  public static byte[] encodeHeaders(boolean huffmanCoding,Vector headers,HeaderTable headerTable,String sensitiveHeaders)
  {
    boolean                        neverIndexedFlag=false;
    String[]                          sensitive=new String[0];

    if (sensitiveHeaders.length()>0)
      sensitive=Strings.split(sensitiveHeaders,",",true);

    ByteBuf                           b=new ByteBuf();
    for (int x=0;x<headers.size();x++)
    {
      neverIndexedFlag=false;
      String                          name=((HeaderField)headers.get(x)).getName().toLowerCase();
      String                          value=((HeaderField)headers.get(x)).getValue();

      for (int x2=0;x2<sensitive.length;x2++)
      {
        if (name.equalsIgnoreCase(sensitive[x2]))
        {
          neverIndexedFlag=true;
          break;
        }
      }

      int index=headerTable.indexOf(new HeaderField(name,value));
      if (index!=-1)
      {
        byte[] bb;
        bb=encodeInteger(index,7);
        bb[0]|=0x80;
        b.write(bb);
      }
      else
      {
        index=headerTable.indexOfName(name);
        byte[] bb;

        if (index!=-1)
        {
          if (neverIndexedFlag)
          {
            bb=encodeInteger(index,4);
            bb[0]|=0x10;
          }
          else
          {
            bb=encodeInteger(index,6);
            bb[0]|=0x40;
          }
          b.write(bb);
        }
        else
        {
          // A zero index in the prefix byte means the name follows as a string literal.
          if (neverIndexedFlag)
            b.append((byte)0x10);
          else
            b.append((byte)0x40);

          if (huffmanCoding)
          {
            byte[] bA=HpackCodec.encode(name);
            int bAlength=bA.length;
            bb=encodeInteger(bAlength,7);
            bb[0]|=0x80;
            b.write(bb);
            b.write(bA,0,bAlength);
          }
          else
          {
            bb=encodeInteger(Strings.toBytes(name).length,7);
            b.write(bb);
            b.write(Strings.toBytes(name));
          }
        }
        if (huffmanCoding)
        {
          byte[] bA=HpackCodec.encode(value);
          int bAlength=bA.length;
          bb=encodeInteger(bAlength,7);
          bb[0]|=0x80;
          b.write(bb);
          b.write(bA,0,bAlength);
        }
        else
        {
          bb=encodeInteger(Strings.toBytes(value).length,7);
          b.write(bb);
          b.write(Strings.toBytes(value));
        }

        if (!neverIndexedFlag)
        {
          headerTable.add(name,value);
          headerTable.resize(4096);
        }
      }
    }

    return b.toByteArray();
  }

  /**
   * The 0x80 bit of the length byte is peeked before decodeInteger masks it off, and it selects
   * Huffman decoding of the len bytes that follow.
   */
  private static String decodeString(ByteBuf b)
  {
    String                            r="";
    boolean                           huffmanCoding=false;

    if ((b.peek(b.position())&0x80)==0x80)
    {
      huffmanCoding=true;
    }

    int len=decodeInteger(b,7);

    if (huffmanCoding)
      r=HpackCodec.decode(b.readBytes(len));
    else
      r=Strings.fromBytes(b.readBytes(len));

    return r;
  }

  /**
   * Decodes representations until position plus fragmentOffset reaches headerBlockEnd. Each one is
   * chosen by the highest flag bit of its first byte: 0x80 indexed, 0x40 literal added to the
   * table, 0x20 table size update, 0x10 never indexed, and anything else a literal without
   * indexing. Only the 0x40 kind adds table entries. A size update yields no header because
   * continue skips the add.
   */
  public static Vector decodeHeaders(byte[] headerBlockFragment,int fragmentOffset,int headerBlockEnd,Http2Connection connection)
  {
    HeaderTable headerTable=connection.getSession().getDecoderTable();
    Vector      response=new Vector();
    ByteBuf     headerBlockFragmentBuf=new ByteBuf(headerBlockFragment);
    String      name="";
    String      value="";

    while ((headerBlockFragmentBuf.position()+fragmentOffset)<headerBlockEnd)
    {
      name="";
      value="";

      byte x=headerBlockFragmentBuf.peek(headerBlockFragmentBuf.position());

      if ((x&0x80)==0x80)      //Indexed Header Field Representation
      {
        int index=0;
        index=decodeInteger(headerBlockFragmentBuf,7);
        name=headerTable.get(index).getName();
        value=headerTable.get(index).getValue();
      }
      else if ((x&0x40)==0x40)     //Literal Header Field with Incremental Indexing
      {
        int index=0;
        // A first byte of exactly 0x40 means a literal name follows; any other low bits hold a
        // name index.
        if (x!=0x40)
        {
          index=decodeInteger(headerBlockFragmentBuf,6);
          name=headerTable.get(index).getName();
        }
        else
        {
          headerBlockFragmentBuf.readByte();  //to remove the 0x40
          name=decodeString(headerBlockFragmentBuf);
        }
        value=decodeString(headerBlockFragmentBuf);
        headerTable.add(name,value);
        // Resizes to the session's header table size, which an earlier size update in this block
        // may have changed.
        headerTable.resize(connection.getSession().getHeaderTableSize());
      }
      else if ((x&0x20)==0x20) //Dynamic Table Size Update
      {
        int maxsize=decodeInteger(headerBlockFragmentBuf,5);
        connection.getSession().setHeaderTableSize(maxsize);
        headerTable.resize(maxsize);
        connection.getSession().log("HTTP/2 Headers frame received. SETTINGS_HEADER_TABLE_SIZE : "+maxsize+".","Info");
        continue;
      }
      else if ((x&0x10)==0x10)     //Literal Header Field Never Indexed
      {
        int index=0;
        if (x!=0x10)
        {
          index=decodeInteger(headerBlockFragmentBuf,4);
          name=headerTable.get(index).getName();
        }
        else
        {
          headerBlockFragmentBuf.readByte();  //to remove the 0x10
          name=decodeString(headerBlockFragmentBuf);
        }
        value=decodeString(headerBlockFragmentBuf);
      }
      else if ((x&0xf)==x)     //Literal Header Field without Indexing
      {
        // Reached when the top four bits of the first byte are all zero.
        int index=0;
        if (x!=0x0)
        {
          index=decodeInteger(headerBlockFragmentBuf,4);
          name=headerTable.get(index).getName();
        }
        else
        {
          headerBlockFragmentBuf.readByte();  //to remove the 0x00
          name=decodeString(headerBlockFragmentBuf);
        }
        value=decodeString(headerBlockFragmentBuf);
      }
      response.add(new HeaderField(name,value));
    }

    return response;
  }
}
