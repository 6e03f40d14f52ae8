package CyvaRix;

import java.util.Vector;

class AttributeHolder
{
  public Vector<GeneralName> normal = null;
  public RelativeName rdn = null;
  
  public void parse(ProtoReader rdr) {
    int type = rdr.peekTag();
    if (type == 160) {
      rdn = new RelativeName();
      rdn.decode(rdr, 160);
    }
    else {
      normal = new Vector();
      GeneralName.decodeSequence(rdr, normal);
    }
  }
}
