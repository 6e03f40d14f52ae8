// Stand-in SAP system (not SAP code): IDOCTYPE_READ_COMPLETE describes a basic IDoc type: its segments in order
// (PT_SEGMENTS, EDI_IAPI11) and their fields (PT_FIELDS, EDI_IAPI12), from IDOCSYN and the segment structures.
// There are no extensions; PI_RELEASE and PI_VERSION are accepted as they come.
package standin.sap;

import java.util.List;

final class IdoctypeReadComplete implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("IDOCTYPE_READ_COMPLETE", "Read IDoc type with segments and fields")
                .importing("PI_IDOCTYP", "CHAR 30", false, "Basic type")
                .importing("PI_CIMTYP", "CHAR 30", true, "Extension")
                .importing("PI_RELEASE", "CHAR 4", true, "Release of the type")
                .importing("PI_VERSION", "CHAR 1", true, "Version of the record types")
                .tables("PT_SEGMENTS", "EDI_IAPI11", false, "Segments of the type")
                .tables("PT_FIELDS", "EDI_IAPI12", false, "Fields of the segments")
                .raising("OBJECT_UNKNOWN", "SEGMENT_UNKNOWN");
    }

    @Override
    public void execute(FmCall call) throws SapError {
        SapSystem sap = call.sap();
        String type = call.get("PI_IDOCTYP").trim().toUpperCase();
        String extension = call.get("PI_CIMTYP").trim();
        List<Record> syntax = IdocStore.syntax(sap, type);
        if (syntax.isEmpty() || !extension.isEmpty()) {
            throw SapError.abap("OBJECT_UNKNOWN", "IDoc type " + type + (extension.isEmpty() ? "" : "/" + extension)
                    + " is unknown");
        }
        call.table("PT_SEGMENTS").clear();
        call.table("PT_FIELDS").clear();
        for (Record def : syntax) {
            String segment = def.get("SEGTYP");
            DdicStructure s = sap.structure(segment);
            if (s == null) {
                throw SapError.abap("SEGMENT_UNKNOWN", "Segment " + segment + " has no structure");
            }
            int position = 64; // the segment data follows the 63 characters of the data record's header
            for (int i = 0; i < s.fields().size(); i++) {
                DdicField f = s.fields().get(i);
                call.appendRow("PT_FIELDS").set("SEGMENTTYP", segment).set("FIELDNAME", f.name())
                        .set("INTLEN", f.length()).set("EXTLEN", f.length()).set("FIELD_POS", i + 1)
                        .set("BYTE_FIRST", position).set("BYTE_LAST", position + f.length() - 1)
                        .set("DATATYPE", f.dataType()).set("DESCRP", f.text());
                position += f.length();
            }
            String parent = def.get("PARSEG");
            Record parentDef = syntax.stream().filter(r -> r.get("SEGTYP").equals(parent)).findFirst().orElse(null);
            call.appendRow("PT_SEGMENTS").set("NR", def.get("NR")).set("SEGMENTTYP", segment)
                    .set("SEGMENTDEF", segment.charAt(0) + "2" + segment.substring(2) + "000")
                    .set("SEGLEN", position - 64).set("PARSEG", parent)
                    .set("PARPNO", parentDef == null ? "0" : parentDef.get("NR")).set("MUSTFL", def.get("MUSTFL"))
                    .set("OCCMIN", def.get("OCCMIN")).set("OCCMAX", def.get("OCCMAX")).set("HLEVEL", def.get("HLEVEL"))
                    .set("DESCRP", s.text());
        }
    }
}
