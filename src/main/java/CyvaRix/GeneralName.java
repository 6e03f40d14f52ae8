package CyvaRix;

import java.util.Vector;

/**
 * One ASN.1 GeneralName choice. decode fills exactly one field, and encode writes exactly one.
 */
class GeneralName
{
	// ========================================= Fields =========================

	public Asn1Part       otherName = null;
	public String         rfc822Name = null;
	public String         dnsName = null;
	public Asn1Part       directoryName = null;
	public Asn1Part       ediPartyName = null;
	public Asn1Part       x400Address = null;
	public String         uri = null;
	public String         ipAddress = null;
	public String         registeredId = null;

	//============================================= Methods =====================
	/**
	  * Deserialize ASN.1
	  */
	public void decode (ProtoReader reader)
	{
		// The tag is only peeked here; each branch then reads the whole element itself. 0x8n tags
		// are primitive choice n, and 0xan tags are constructed choice n.
		int tag = reader.peekTag();
		switch (tag)
		{
			case 0x81:  // IA5String
				rfc822Name = reader.readString();
				break;
			case 0x82:
				dnsName = reader.readString();
				break;
			case 0x86:
				uri = reader.readString();
				break;
			case 0x87:
				ipAddress = reader.readIpAddress();
				break;
			case 0x88:
				registeredId = reader.readObjectIdentifier();
				break;
			case 0xa0:
				otherName = new Asn1Part();
				otherName.decode(reader, tag);
				break;
			case 0xa4:
				directoryName = new Asn1Part();
				directoryName.decode(reader, tag);
				break;
			case 0xa5:
				// The outer tag is entered explicitly and the content is decoded without it. This
				// mirrors begin/end in encode.
				reader.enter(tag);
				ediPartyName = new Asn1Part();
				ediPartyName.decode(reader);
				reader.leave();
				break;
			case 0xa3:
				x400Address = new Asn1Part();
				x400Address.decode(reader, tag);
				break;
			default:
				// Any other tag, including one not listed among the choices, fails the whole
				// decode.
				throw new ServiceException(
				    446, "Unsupported GeneralName tag " + tag);
		}
	}

	//============================================= Methods =====================
	/**
	  * Serialize ASN.1
	  */
	public void encode (ProtoWriter writer)
	{
		// Only the first non-null field in this order is written. Any other fields that are set
		// are silently dropped.
		if (otherName != null)
		{
			otherName.encode(writer, 0xa0);
		}
		else if (rfc822Name != null)
		{
			writer.write(0x81, Strings.toBytes (rfc822Name));
		}
		else if (dnsName != null)
		{
			writer.write(0x82, Strings.toBytes (dnsName));
		}
		else if (directoryName != null)
		{
			directoryName.encode(writer, 0xa4);
		}
		else if (ediPartyName != null)
		{
			writer.begin(0xa5);
			ediPartyName.encode(writer);
			writer.end();
		}
		else if (x400Address != null)
		{
			x400Address.encode(writer, 0xa3);
		}
		else if (uri != null)
		{
			writer.write(0x86, Strings.toBytes (uri));
		}
		else if (ipAddress != null)
		{
			writer.writeIpAddress(0x87, ipAddress);
		}
		else if (registeredId != null)
		{
			writer.writeObjectIdentifier(0x88, registeredId);
		}
		else
		{
			// An object with every field null cannot be encoded.
			throw new ServiceException(445, "GeneralName must be specified.");
		}
	}
	
	//============================================= Methods =====================
	/**
	  * Decode a sequence of GeneralName objects from ProtoReader
	  * @param reader ProtoReader with data stream
	  * @param dest Vector used to load resulting GeneralNames
	  */
	public static void decodeSequence (ProtoReader reader, Vector<GeneralName> dest)
	{
		// 0x30 is the universal SEQUENCE tag.
		decodeSequence (reader, 0x30, dest);
	}

	//============================================= Methods =====================
	/**
	  * Decode a sequence of GeneralName objects from ProtoReader
	  * @param reader ProtoReader with data stream
	  * @param sequenceTag Expected tag value for the sequence
	  * @param dest Vector used to load resulting GeneralNames
	  */
	public static void decodeSequence (ProtoReader reader, int sequenceTag,
	                                   Vector<GeneralName> dest)
	{
		reader.enter (sequenceTag);
		// Items are appended to dest and existing entries are kept. An empty sequence adds
		// nothing.
		while (reader.hasMore( ))
		{
			GeneralName item = new GeneralName( );
			item.decode (reader);
			dest.add (item);
		}
		reader.leave( );
	}

	//============================================= Methods =====================
	/**
	  * Encode a sequence of GeneralName objects to ProtoWriter
	  * @param src Vector of GeneralNames to encode
	  * @param writer ProtoWriter receiving the data stream
	  */
	public static void encodeSequence (Vector<GeneralName> src, ProtoWriter writer)
	{
		encodeSequence (src, 0x30, writer);
	}
	
	//============================================= Methods =====================
	/**
	  * Encode a sequence of GeneralName objects to ProtoWriter
	  * @param src Vector of GeneralNames to encode
	  * @param sequenceTag Tag value for the sequence
	  * @param writer ProtoWriter receiving the data stream
	  */
	public static void encodeSequence (Vector<GeneralName> src, int sequenceTag,
	                                   ProtoWriter writer)
	{
		// An empty vector still writes an empty sequence.
		writer.begin (sequenceTag);
		
		for (int i = 0; i < src.size( ); i++)
		{
			(src.get(i)).encode (writer);
		}
		
		writer.end( );
	}
}
