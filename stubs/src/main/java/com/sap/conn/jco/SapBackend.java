// Stand-in for SAP JCo 3 (not SAP code): the link to the in-process SAP system (standin.sap): logon from the
// destination properties, function templates from the function module interfaces, and execution, copying
// parameter values by name in and out.
package com.sap.conn.jco;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import standin.sap.DdicField;
import standin.sap.DdicStructure;
import standin.sap.FmCall;
import standin.sap.FmInterface;
import standin.sap.FmParam;
import standin.sap.Record;
import standin.sap.SapError;
import standin.sap.SapSession;
import standin.sap.SapSystem;

final class SapBackend {
    private static final Map<String, JCoRecordMetaData> RECORDS = new ConcurrentHashMap<>();

    private SapBackend() {
    }

    static SapSystem sap() {
        return SapSystem.get();
    }

    static SapSystem.Logon logon(JCoDestination destination) throws JCoException {
        Properties p = destination.properties();
        String user = p.getProperty("jco.client.user");
        if (user == null || user.isBlank()) {
            user = p.getProperty("jco.client.alias_user");
        }
        try {
            return sap().logon(p.getProperty("jco.client.client"), user, p.getProperty("jco.client.passwd"),
                    p.getProperty("jco.client.mysapsso2"), p.getProperty("jco.client.lang"));
        } catch (SapError e) {
            throw new JCoException(JCoException.JCO_ERROR_LOGON_FAILURE, "RFC_ERROR_LOGON_FAILURE", e.getMessage());
        }
    }

    // The template of a function module of the SAP system, or null.
    static JCoFunctionTemplate template(String function) {
        FmInterface fi = sap().describe(function);
        if (fi == null) {
            return null;
        }
        JCoListMetaData imports = JCo.createListMetaData("IMPORTING");
        JCoListMetaData exports = JCo.createListMetaData("EXPORTING");
        JCoListMetaData changing = JCo.createListMetaData("CHANGING");
        JCoListMetaData tables = JCo.createListMetaData("TABLES");
        for (FmParam p : fi.params()) {
            JCoListMetaData list = p.kind() == 'I' ? imports : p.kind() == 'E' ? exports : p.kind() == 'C' ? changing : tables;
            int flags = (p.kind() == 'I' ? 2 : p.kind() == 'E' ? 4 : p.kind() == 'C' ? 6 : 8)
                    | (p.optional() ? JCoListMetaData.OPTIONAL : 0);
            if (p.isElementary()) {
                DdicField t = p.type();
                list.add(p.name(), t.rfcType(), t.byteLength(1), t.byteLength(2), t.decimals(), "", p.text(), flags, null, null);
            } else {
                list.add(p.name(), p.rfcType(), record(sap().structure(p.structure())), flags, p.text());
            }
        }
        AbapException[] exceptions = fi.exceptions().stream().map(AbapException::new).toArray(AbapException[]::new);
        for (JCoListMetaData m : List.of(imports, exports, changing, tables)) {
            m.lock();
        }
        return JCo.createFunctionTemplate(fi.name(), imports, exports, changing, tables, exceptions);
    }

    private static JCoRecordMetaData record(DdicStructure s) {
        return RECORDS.computeIfAbsent(s.name(), n -> {
            JCoRecordMetaData m = JCo.createRecordMetaData(n);
            int[] off1 = s.offsets(1);
            int[] off2 = s.offsets(2);
            for (int i = 0; i < off1.length; i++) {
                DdicField f = s.fields().get(i);
                m.add(f.name(), f.rfcType(), f.byteLength(1), off1[i], f.byteLength(2), off2[i], f.decimals(), f.text(), null, null);
            }
            m.lock();
            return m;
        });
    }

    static void execute(JCoFunction function, JCoDestination destination, String tid) throws JCoException {
        SapSystem.Logon logon = logon(destination);
        if (tid != null) {
            if (tid.length() != 24) {
                throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_TID, "JCO_ERROR_ILLEGAL_TID", "Illegal TID " + tid + " (24 characters needed)");
            }
            if (!sap().beginTid(tid)) {
                return;
            }
        }
        FmCall call;
        try {
            SapSession session = JCoContext.current(destination);
            call = session == null ? sap().newCall(logon, function.getName()) : sap().newCall(logon, function.getName(), session);
        } catch (SapError e) {
            throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, e.getKey(), message(e));
        }
        for (FmParam p : call.signature().params()) {
            JCoParameterList list = p.kind() == 'I' ? function.getImportParameterList()
                    : p.kind() == 'C' ? function.getChangingParameterList()
                    : p.kind() == 'T' ? function.getTableParameterList() : null;
            int i = list == null ? -1 : list.meta.indexOf(p.name());
            if (i < 0) {
                continue;
            }
            if (p.isElementary()) {
                call.set(p.name(), list.getString(i));
            } else if (p.table()) {
                JCoTable t = list.getTable(i);
                call.table(p.name()).clear();
                for (int r = 0; r < t.getNumRows(); r++) {
                    t.setRow(r);
                    toRecord(t, call.appendRow(p.name()));
                }
            } else {
                toRecord(list.getStructure(i), call.structure(p.name()));
            }
        }
        try {
            sap().execute(call);
        } catch (SapError e) {
            if (e.getKind() == SapError.Kind.ABAP) {
                throw new AbapException(e.getKey(), message(e));
            }
            throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, e.getKey(), message(e));
        }
        if (tid != null) {
            return;
        }
        for (FmParam p : call.signature().params()) {
            JCoParameterList list = p.kind() == 'E' ? function.getExportParameterList()
                    : p.kind() == 'C' ? function.getChangingParameterList()
                    : p.kind() == 'T' ? function.getTableParameterList() : null;
            int i = list == null ? -1 : list.meta.indexOf(p.name());
            if (i < 0) {
                continue;
            }
            if (p.isElementary()) {
                list.setValue(i, call.get(p.name()));
            } else if (p.table()) {
                JCoTable t = list.getTable(i);
                t.deleteAllRows();
                List<Record> rows = call.table(p.name());
                t.appendRows(rows.size());
                for (int r = 0; r < rows.size(); r++) {
                    t.setRow(r);
                    fromRecord(rows.get(r), t);
                }
                if (!rows.isEmpty()) {
                    t.setRow(0);
                }
            } else {
                fromRecord(call.structure(p.name()), list.getStructure(i));
            }
        }
    }

    private static void toRecord(JCoRecord src, Record r) {
        List<DdicField> fields = r.type().fields();
        for (int j = 0; j < fields.size(); j++) {
            int k = src.meta.indexOf(fields.get(j).name());
            if (k >= 0) {
                r.set(j, src.getString(k));
            }
        }
    }

    private static void fromRecord(Record r, JCoRecord dst) {
        List<DdicField> fields = r.type().fields();
        for (int j = 0; j < fields.size(); j++) {
            int k = dst.meta.indexOf(fields.get(j).name());
            if (k >= 0) {
                dst.setValue(k, r.get(j));
            }
        }
    }

    // The text with the key, as the caller sees it in getMessage().
    private static String message(SapError e) {
        return e.getText() == null ? e.getKey() : e.getText() + " (" + e.getKey() + ")";
    }
}
