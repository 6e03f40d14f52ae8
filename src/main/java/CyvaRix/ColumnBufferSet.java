package CyvaRix;

public class ColumnBufferSet
{
    private HexBuffer columnA = new HexBuffer();
    private HexBuffer columnB = new HexBuffer();
    private HexBuffer columnC = new HexBuffer();
    private HexBuffer columnD = new HexBuffer();
    private HexBuffer columnE = new HexBuffer();
    private HexBuffer columnF = new HexBuffer();
    private HexBuffer columnG = new HexBuffer();
    private HexBuffer columnH = new HexBuffer();
    private HexBuffer columnI = new HexBuffer();
    private HexBuffer columnJ = new HexBuffer();
    private HexBuffer columnK = new HexBuffer();
    private HexBuffer columnL = new HexBuffer();
    private HexBuffer columnM = new HexBuffer();
    private HexBuffer columnN = new HexBuffer();
    private HexBuffer columnO = new HexBuffer();
    private HexBuffer columnP = new HexBuffer();
    private HexBuffer columnQ = new HexBuffer();
    private HexBuffer columnR = new HexBuffer();
    private HexBuffer columnS = new HexBuffer();
    private HexBuffer columnT = new HexBuffer();
    private HexBuffer columnU = new HexBuffer();
    private HexBuffer columnV = new HexBuffer();
    private HexBuffer columnW = new HexBuffer();
    private HexBuffer columnX = new HexBuffer();
    private HexBuffer columnY = new HexBuffer();
    private HexBuffer columnZ = new HexBuffer();
    private HexBuffer columnAA = new HexBuffer();
    private HexBuffer columnBB = new HexBuffer();
    private HexBuffer columnCC = new HexBuffer();
    private HexBuffer columnDD = new HexBuffer();
    private HexBuffer columnEE = new HexBuffer();
    private HexBuffer columnFF = new HexBuffer();
    private HexBuffer columnGG = new HexBuffer();
    private HexBuffer columnHH = new HexBuffer();
    private HexBuffer columnII = new HexBuffer();
    private HexBuffer columnJJ = new HexBuffer();

    public void reset()
    {
        this.columnA.clear();
        this.columnB.clear();
        this.columnC.clear();
        this.columnD.clear();
        this.columnE.clear();
        this.columnF.clear();
        this.columnG.clear();
        this.columnH.clear();
        this.columnI.clear();
        this.columnJ.clear();
        this.columnK.clear();
        this.columnL.clear();
        this.columnM.clear();
        this.columnN.clear();
        this.columnO.clear();
        this.columnP.clear();
        this.columnQ.clear();
        this.columnR.clear();
        this.columnS.clear();
        this.columnT.clear();
        this.columnU.clear();
        this.columnV.clear();
        this.columnW.clear();
        this.columnX.clear();
        this.columnY.clear();
        this.columnZ.clear();
        this.columnAA.clear();
        this.columnBB.clear();
        this.columnCC.clear();
        this.columnDD.clear();
        this.columnEE.clear();
        this.columnFF.clear();
        this.columnGG.clear();
        this.columnHH.clear();
        this.columnII.clear();
        this.columnJJ.clear();
    }

    public ColumnBufferSet()
    {
        reset();
    }

    public int setTabnam(String source)
    {
        return this.columnA.setValue(source);
    }

    public String getTabnam()
    {
        return this.columnA.getValue();
    }

    public int setMandt(String source)
    {
        return this.columnB.setValue(source);
    }

    public String getMandt()
    {
        return this.columnB.getValue();
    }

    public int setDocnum(String source)
    {
        return this.columnC.setValue(source);
    }

    public String getDocnum()
    {
        return this.columnC.getValue();
    }

    public int setDocrel(String source)
    {
        return this.columnD.setValue(source);
    }

    public String getDocrel()
    {
        return this.columnD.getValue();
    }

    public int setStatus(String source)
    {
        return this.columnE.setValue(source);
    }

    public String getStatus()
    {
        return this.columnE.getValue();
    }

    public int setDirect(String source)
    {
        return this.columnF.setValue(source);
    }

    public String getDirect()
    {
        return this.columnF.getValue();
    }

    public int setOutmod(String source)
    {
        return this.columnG.setValue(source);
    }

    public String getOutmod()
    {
        return this.columnG.getValue();
    }

    public int setExprss(String source)
    {
        return this.columnH.setValue(source);
    }

    public String getExprss()
    {
        return this.columnH.getValue();
    }

    public int setTest(String source)
    {
        return this.columnI.setValue(source);
    }

    public String getTest()
    {
        return this.columnI.getValue();
    }

    public int setIdoctyp(String source)
    {
        return this.columnJ.setValue(source);
    }

    public String getIdoctyp()
    {
        return this.columnJ.getValue();
    }

    public int setCimtyp(String source)
    {
        return this.columnK.setValue(source);
    }

    public String getCimtyp()
    {
        return this.columnK.getValue();
    }

    public int setMestyp(String source)
    {
        return this.columnL.setValue(source);
    }

    public String getMestyp()
    {
        return this.columnL.getValue();
    }

    public int setMescod(String source)
    {
        return this.columnM.setValue(source);
    }

    public String getMescod()
    {
        return this.columnM.getValue();
    }

    public int setMesfct(String source)
    {
        return this.columnN.setValue(source);
    }

    public String getMesfct()
    {
        return this.columnN.getValue();
    }

    public int setStd(String source)
    {
        return this.columnO.setValue(source);
    }

    public String getStd()
    {
        return this.columnO.getValue();
    }

    public int setStdvrs(String source)
    {
        return this.columnP.setValue(source);
    }

    public String getStdvrs()
    {
        return this.columnP.getValue();
    }

    public int setStdmes(String source)
    {
        return this.columnQ.setValue(source);
    }

    public String getStdmes()
    {
        return this.columnQ.getValue();
    }

    public int setSndpor(String source)
    {
        return this.columnR.setValue(source);
    }

    public String getSndpor()
    {
        return this.columnR.getValue();
    }

    public int setSndprt(String source)
    {
        return this.columnS.setValue(source);
    }

    public String getSndprt()
    {
        return this.columnS.getValue();
    }

    public int setSndpfc(String source)
    {
        return this.columnT.setValue(source);
    }

    public String getSndpfc()
    {
        return this.columnT.getValue();
    }

    public int setSndprn(String source)
    {
        return this.columnU.setValue(source);
    }

    public String getSndprn()
    {
        return this.columnU.getValue();
    }

    public int setSndsad(String source)
    {
        return this.columnV.setValue(source);
    }

    public String getSndsad()
    {
        return this.columnV.getValue();
    }

    public int setSndlad(String source)
    {
        return this.columnW.setValue(source);
    }

    public String getSndlad()
    {
        return this.columnW.getValue();
    }

    public int setRcvpor(String source)
    {
        return this.columnX.setValue(source);
    }

    public String getRcvpor()
    {
        return this.columnX.getValue();
    }

    public int setRcvprt(String source)
    {
        return this.columnY.setValue(source);
    }

    public String getRcvprt()
    {
        return this.columnY.getValue();
    }

    public int setRcvpfc(String source)
    {
        return this.columnZ.setValue(source);
    }

    public String getRcvpfc()
    {
        return this.columnZ.getValue();
    }

    public int setRcvprn(String source)
    {
        return this.columnAA.setValue(source);
    }

    public String getRcvprn()
    {
        return this.columnAA.getValue();
    }

    public int setRcvsad(String source)
    {
        return this.columnBB.setValue(source);
    }

    public String getRcvsad()
    {
        return this.columnBB.getValue();
    }

    public int setRcvlad(String source)
    {
        return this.columnCC.setValue(source);
    }

    public String getRcvlad()
    {
        return this.columnCC.getValue();
    }

    public int setCredat(String source)
    {
        return this.columnDD.setValue(source);
    }

    public String getCredat()
    {
        return this.columnDD.getValue();
    }

    public int setCretim(String source)
    {
        return this.columnEE.setValue(source);
    }

    public String getCretim()
    {
        return this.columnEE.getValue();
    }

    public int setRefint(String source)
    {
        return this.columnFF.setValue(source);
    }

    public String getRefint()
    {
        return this.columnFF.getValue();
    }

    public int setRefgrp(String source)
    {
        return this.columnGG.setValue(source);
    }

    public String getRefgrp()
    {
        return this.columnGG.getValue();
    }

    public int setRefmes(String source)
    {
        return this.columnHH.setValue(source);
    }

    public String getRefmes()
    {
        return this.columnHH.getValue();
    }

    public int setArckey(String source)
    {
        return this.columnII.setValue(source);
    }

    public String getArckey()
    {
        return this.columnII.getValue();
    }

    public int setSerial(String source)
    {
        return this.columnJJ.setValue(source);
    }

    public String getSerial()
    {
        return this.columnJJ.getValue();
    }

}
