package CyvaRix;

import java.util.Vector;

class AttributeHolder
{
  public Vector<GeneralName> normal = null;
  public Asn1Part rdn = null;
  
  public void parse(ProtoReader rdr) {
    int type = rdr.peekTag();
    // Tag 161 (0xA1) fills rdn, and anything else is read as a 160 (0xA0) sequence. Only one of
    // the two fields is set.
    if (type == 161) {
      rdn = new Asn1Part();
      rdn.decode(rdr, 161);
    }
    else {
      normal = new Vector();
      GeneralName.decodeSequence(rdr, 160, normal);
    }
  }
}
