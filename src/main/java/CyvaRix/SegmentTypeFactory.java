package CyvaRix;

import java.util.HashMap;
import java.util.Map;

// Builds the segment types of an IDoc type from the tables IDOCTYPE_READ_COMPLETE returned (PT_SEGMENTS,
// PT_FIELDS) and keeps every type it built, by basic type and extension.
public class SegmentTypeFactory {
    private final Map<String, SegmentTypeList> types = new HashMap<>();

    public SegmentTypeList load(String basicType, String extension, IdocDocument client) {
        FixedWidthTable segments = table(client, "PT_SEGMENTS");
        FixedWidthTable fields = table(client, "PT_FIELDS");
        SegmentTypeList list = new SegmentTypeList();
        for (int i = 0; i < segments.getRowCount(); i++) {
            ColumnResultTable row = segments.getRow(i);
            String type = row.stringFor("SEGMENTTYP").trim();
            LayoutNode segment = new LayoutNode();
            segment.setName(type);
            segment.setCaption(type);
            segment.setLabel(row.stringFor("DESCRP").trim());
            segment.setWidth(ConfigBase.parseInt(row.stringFor("SEGLEN").trim()));
            // The fields follow each other in the segment data, in the order of PT_FIELDS.
            int start = 0;
            for (int j = 0; j < fields.getRowCount(); j++) {
                ColumnResultTable field = fields.getRow(j);
                if (field.stringFor("SEGMENTTYP").trim().equals(type)) {
                    int width = ConfigBase.parseInt(field.stringFor("EXTLEN").trim());
                    segment.addField(field.stringFor("FIELDNAME").trim(), field.stringFor("DESCRP").trim(),
                            field.stringFor("DATATYPE").trim(), start, width);
                    start += width;
                }
            }
            list.add(segment);
        }
        list.getControlDefaults().setIdoctyp(basicType);
        list.getControlDefaults().setCimtyp(extension);
        types.put(key(basicType, extension), list);
        return list;
    }

    // A type built before, or null.
    public SegmentTypeList lookup(String basicType, String extension) {
        return types.get(key(basicType, extension));
    }

    private static String key(String basicType, String extension) {
        return (basicType == null ? "" : basicType.trim().toUpperCase()) + "/"
                + (extension == null ? "" : extension.trim().toUpperCase());
    }

    private static FixedWidthTable table(IdocDocument client, String name) {
        for (int i = 0; i < client.getTableCount(); i++) {
            if (client.getTable(i).getRowName().equals(name)) {
                return client.getTable(i);
            }
        }
        throw new ServiceException(847, "Table parameter " + name + " not found.");
    }
}
