/*
 * Holds one record's worth of 36 named text columns, each kept in its own HexBuffer. Each column
 * has a setter that stores a string and returns the int status from HexBuffer.setValue, and a
 * getter that returns the buffer's current value. reset clears every buffer so that one instance
 * can be reused from record to record, and the constructor calls it so that a new set starts in
 * the same state a reset leaves.
 */
package CyvaRix;

public class ColumnBufferSet
{
    /**
     * Each of the 36 fields below is created once here and never replaced; reset empties them
     * instead of making new ones.
     */
    private HexBuffer tabnam = new HexBuffer();
    private HexBuffer mandt = new HexBuffer();
    private HexBuffer docnum = new HexBuffer();
    private HexBuffer docrel = new HexBuffer();
    private HexBuffer status = new HexBuffer();
    private HexBuffer direct = new HexBuffer();
    private HexBuffer outmod = new HexBuffer();
    private HexBuffer exprss = new HexBuffer();
    private HexBuffer test = new HexBuffer();
    private HexBuffer idoctyp = new HexBuffer();
    private HexBuffer cimtyp = new HexBuffer();
    private HexBuffer mestyp = new HexBuffer();
    private HexBuffer mescod = new HexBuffer();
    private HexBuffer mesfct = new HexBuffer();
    private HexBuffer std = new HexBuffer();
    private HexBuffer stdvrs = new HexBuffer();
    private HexBuffer stdmes = new HexBuffer();
    private HexBuffer sndpor = new HexBuffer();
    private HexBuffer sndprt = new HexBuffer();
    private HexBuffer sndpfc = new HexBuffer();
    private HexBuffer sndprn = new HexBuffer();
    private HexBuffer sndsad = new HexBuffer();
    private HexBuffer sndlad = new HexBuffer();
    private HexBuffer rcvpor = new HexBuffer();
    private HexBuffer rcvprt = new HexBuffer();
    private HexBuffer rcvpfc = new HexBuffer();
    private HexBuffer rcvprn = new HexBuffer();
    private HexBuffer rcvsad = new HexBuffer();
    private HexBuffer rcvlad = new HexBuffer();
    private HexBuffer credat = new HexBuffer();
    private HexBuffer cretim = new HexBuffer();
    private HexBuffer refint = new HexBuffer();
    private HexBuffer refgrp = new HexBuffer();
    private HexBuffer refmes = new HexBuffer();
    private HexBuffer arckey = new HexBuffer();
    private HexBuffer serial = new HexBuffer();

    /**
     * Calls clear on all 36 buffers in the order they are declared; a buffer added as a field must
     * also be added here, or its value carries over into the next record.
     */
    public void reset()
    {
        this.tabnam.clear();
        this.mandt.clear();
        this.docnum.clear();
        this.docrel.clear();
        this.status.clear();
        this.direct.clear();
        this.outmod.clear();
        this.exprss.clear();
        this.test.clear();
        this.idoctyp.clear();
        this.cimtyp.clear();
        this.mestyp.clear();
        this.mescod.clear();
        this.mesfct.clear();
        this.std.clear();
        this.stdvrs.clear();
        this.stdmes.clear();
        this.sndpor.clear();
        this.sndprt.clear();
        this.sndpfc.clear();
        this.sndprn.clear();
        this.sndsad.clear();
        this.sndlad.clear();
        this.rcvpor.clear();
        this.rcvprt.clear();
        this.rcvpfc.clear();
        this.rcvprn.clear();
        this.rcvsad.clear();
        this.rcvlad.clear();
        this.credat.clear();
        this.cretim.clear();
        this.refint.clear();
        this.refgrp.clear();
        this.refmes.clear();
        this.arckey.clear();
        this.serial.clear();
    }

    public ColumnBufferSet()
    {
        // The fields are already fresh at this point, but calling reset makes a new set match one
        // that has just been reset.
        reset();
    }

    /**
     * Like every setter here, this returns whatever HexBuffer.setValue reports and does no
     * conversion of its own; callers that care about the result must check it.
     */
    public int setTabnam(String source)
    {
        return this.tabnam.setValue(source);
    }

    /**
     * Like every getter here, this reads the buffer's current value, which after reset is whatever
     * a cleared HexBuffer returns.
     */
    public String getTabnam()
    {
        return this.tabnam.getValue();
    }

    public int setMandt(String source)
    {
        return this.mandt.setValue(source);
    }

    public String getMandt()
    {
        return this.mandt.getValue();
    }

    public int setDocnum(String source)
    {
        return this.docnum.setValue(source);
    }

    public String getDocnum()
    {
        return this.docnum.getValue();
    }

    public int setDocrel(String source)
    {
        return this.docrel.setValue(source);
    }

    public String getDocrel()
    {
        return this.docrel.getValue();
    }

    public int setStatus(String source)
    {
        return this.status.setValue(source);
    }

    public String getStatus()
    {
        return this.status.getValue();
    }

    public int setDirect(String source)
    {
        return this.direct.setValue(source);
    }

    public String getDirect()
    {
        return this.direct.getValue();
    }

    public int setOutmod(String source)
    {
        return this.outmod.setValue(source);
    }

    public String getOutmod()
    {
        return this.outmod.getValue();
    }

    public int setExprss(String source)
    {
        return this.exprss.setValue(source);
    }

    public String getExprss()
    {
        return this.exprss.getValue();
    }

    public int setTest(String source)
    {
        return this.test.setValue(source);
    }

    public String getTest()
    {
        return this.test.getValue();
    }

    public int setIdoctyp(String source)
    {
        return this.idoctyp.setValue(source);
    }

    public String getIdoctyp()
    {
        return this.idoctyp.getValue();
    }

    public int setCimtyp(String source)
    {
        return this.cimtyp.setValue(source);
    }

    public String getCimtyp()
    {
        return this.cimtyp.getValue();
    }

    public int setMestyp(String source)
    {
        return this.mestyp.setValue(source);
    }

    public String getMestyp()
    {
        return this.mestyp.getValue();
    }

    public int setMescod(String source)
    {
        return this.mescod.setValue(source);
    }

    public String getMescod()
    {
        return this.mescod.getValue();
    }

    public int setMesfct(String source)
    {
        return this.mesfct.setValue(source);
    }

    public String getMesfct()
    {
        return this.mesfct.getValue();
    }

    public int setStd(String source)
    {
        return this.std.setValue(source);
    }

    public String getStd()
    {
        return this.std.getValue();
    }

    public int setStdvrs(String source)
    {
        return this.stdvrs.setValue(source);
    }

    public String getStdvrs()
    {
        return this.stdvrs.getValue();
    }

    public int setStdmes(String source)
    {
        return this.stdmes.setValue(source);
    }

    public String getStdmes()
    {
        return this.stdmes.getValue();
    }

    /**
     * The setters and getters from here to the Rcvlad pair handle two groups of six columns with
     * matching suffixes; each pair touches only its own buffer.
     */
    public int setSndpor(String source)
    {
        return this.sndpor.setValue(source);
    }

    public String getSndpor()
    {
        return this.sndpor.getValue();
    }

    public int setSndprt(String source)
    {
        return this.sndprt.setValue(source);
    }

    public String getSndprt()
    {
        return this.sndprt.getValue();
    }

    public int setSndpfc(String source)
    {
        return this.sndpfc.setValue(source);
    }

    public String getSndpfc()
    {
        return this.sndpfc.getValue();
    }

    public int setSndprn(String source)
    {
        return this.sndprn.setValue(source);
    }

    public String getSndprn()
    {
        return this.sndprn.getValue();
    }

    public int setSndsad(String source)
    {
        return this.sndsad.setValue(source);
    }

    public String getSndsad()
    {
        return this.sndsad.getValue();
    }

    public int setSndlad(String source)
    {
        return this.sndlad.setValue(source);
    }

    public String getSndlad()
    {
        return this.sndlad.getValue();
    }

    public int setRcvpor(String source)
    {
        return this.rcvpor.setValue(source);
    }

    public String getRcvpor()
    {
        return this.rcvpor.getValue();
    }

    public int setRcvprt(String source)
    {
        return this.rcvprt.setValue(source);
    }

    public String getRcvprt()
    {
        return this.rcvprt.getValue();
    }

    public int setRcvpfc(String source)
    {
        return this.rcvpfc.setValue(source);
    }

    public String getRcvpfc()
    {
        return this.rcvpfc.getValue();
    }

    public int setRcvprn(String source)
    {
        return this.rcvprn.setValue(source);
    }

    public String getRcvprn()
    {
        return this.rcvprn.getValue();
    }

    public int setRcvsad(String source)
    {
        return this.rcvsad.setValue(source);
    }

    public String getRcvsad()
    {
        return this.rcvsad.getValue();
    }

    public int setRcvlad(String source)
    {
        return this.rcvlad.setValue(source);
    }

    public String getRcvlad()
    {
        return this.rcvlad.getValue();
    }

    /**
     * The stored value is the string as passed; no date or time parsing happens in this class.
     */
    public int setCredat(String source)
    {
        return this.credat.setValue(source);
    }

    public String getCredat()
    {
        return this.credat.getValue();
    }

    public int setCretim(String source)
    {
        return this.cretim.setValue(source);
    }

    public String getCretim()
    {
        return this.cretim.getValue();
    }

    public int setRefint(String source)
    {
        return this.refint.setValue(source);
    }

    public String getRefint()
    {
        return this.refint.getValue();
    }

    public int setRefgrp(String source)
    {
        return this.refgrp.setValue(source);
    }

    public String getRefgrp()
    {
        return this.refgrp.getValue();
    }

    public int setRefmes(String source)
    {
        return this.refmes.setValue(source);
    }

    public String getRefmes()
    {
        return this.refmes.getValue();
    }

    public int setArckey(String source)
    {
        return this.arckey.setValue(source);
    }

    public String getArckey()
    {
        return this.arckey.getValue();
    }

    /**
     * The last pair; the Serial buffer is also the last one cleared in reset.
     */
    public int setSerial(String source)
    {
        return this.serial.setValue(source);
    }

    public String getSerial()
    {
        return this.serial.getValue();
    }

}
