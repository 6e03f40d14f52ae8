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

    public int indexOfColumnA(String source)
    {
        return this.columnA.indexOf(source);
    }

    public String valueA()
    {
        return this.columnA.getValue();
    }

    public int indexOfColumnB(String source)
    {
        return this.columnB.indexOf(source);
    }

    public String valueB()
    {
        return this.columnB.getValue();
    }

    public int indexOfColumnC(String source)
    {
        return this.columnC.indexOf(source);
    }

    public String valueC()
    {
        return this.columnC.getValue();
    }

    public int indexOfColumnD(String source)
    {
        return this.columnD.indexOf(source);
    }

    public String valueD()
    {
        return this.columnD.getValue();
    }

    public int indexOfColumnE(String source)
    {
        return this.columnE.indexOf(source);
    }

    public String valueE()
    {
        return this.columnE.getValue();
    }

    public int indexOfColumnF(String source)
    {
        return this.columnF.indexOf(source);
    }

    public String valueF()
    {
        return this.columnF.getValue();
    }

    public int indexOfColumnG(String source)
    {
        return this.columnG.indexOf(source);
    }

    public String valueG()
    {
        return this.columnG.getValue();
    }

    public int indexOfColumnH(String source)
    {
        return this.columnH.indexOf(source);
    }

    public String valueH()
    {
        return this.columnH.getValue();
    }

    public int indexOfColumnI(String source)
    {
        return this.columnI.indexOf(source);
    }

    public String valueI()
    {
        return this.columnI.getValue();
    }

    public int indexOfColumnJ(String source)
    {
        return this.columnJ.indexOf(source);
    }

    public String valueJ()
    {
        return this.columnJ.getValue();
    }

    public int indexOfColumnK(String source)
    {
        return this.columnK.indexOf(source);
    }

    public String valueK()
    {
        return this.columnK.getValue();
    }

    public int indexOfColumnL(String source)
    {
        return this.columnL.indexOf(source);
    }

    public String valueL()
    {
        return this.columnL.getValue();
    }

    public int indexOfColumnM(String source)
    {
        return this.columnM.indexOf(source);
    }

    public String valueM()
    {
        return this.columnM.getValue();
    }

    public int indexOfColumnN(String source)
    {
        return this.columnN.indexOf(source);
    }

    public String valueN()
    {
        return this.columnN.getValue();
    }

    public int indexOfColumnO(String source)
    {
        return this.columnO.indexOf(source);
    }

    public String valueO()
    {
        return this.columnO.getValue();
    }

    public int indexOfColumnP(String source)
    {
        return this.columnP.indexOf(source);
    }

    public String valueP()
    {
        return this.columnP.getValue();
    }

    public int indexOfColumnQ(String source)
    {
        return this.columnQ.indexOf(source);
    }

    public String valueQ()
    {
        return this.columnQ.getValue();
    }

    public int indexOfColumnR(String source)
    {
        return this.columnR.indexOf(source);
    }

    public String valueR()
    {
        return this.columnR.getValue();
    }

    public int indexOfColumnS(String source)
    {
        return this.columnS.indexOf(source);
    }

    public String valueS()
    {
        return this.columnS.getValue();
    }

    public int indexOfColumnT(String source)
    {
        return this.columnT.indexOf(source);
    }

    public String valueT()
    {
        return this.columnT.getValue();
    }

    public int indexOfColumnU(String source)
    {
        return this.columnU.indexOf(source);
    }

    public String valueU()
    {
        return this.columnU.getValue();
    }

    public int indexOfColumnV(String source)
    {
        return this.columnV.indexOf(source);
    }

    public String valueV()
    {
        return this.columnV.getValue();
    }

    public int indexOfColumnW(String source)
    {
        return this.columnW.indexOf(source);
    }

    public String valueW()
    {
        return this.columnW.getValue();
    }

    public int indexOfColumnX(String source)
    {
        return this.columnX.indexOf(source);
    }

    public String valueX()
    {
        return this.columnX.getValue();
    }

    public int indexOfColumnY(String source)
    {
        return this.columnY.indexOf(source);
    }

    public String valueY()
    {
        return this.columnY.getValue();
    }

    public int indexOfColumnZ(String source)
    {
        return this.columnZ.indexOf(source);
    }

    public String valueZ()
    {
        return this.columnZ.getValue();
    }

    public int indexOfColumnAA(String source)
    {
        return this.columnAA.indexOf(source);
    }

    public String valueAA()
    {
        return this.columnAA.getValue();
    }

    public int indexOfColumnBB(String source)
    {
        return this.columnBB.indexOf(source);
    }

    public String valueBB()
    {
        return this.columnBB.getValue();
    }

    public int indexOfColumnCC(String source)
    {
        return this.columnCC.indexOf(source);
    }

    public String valueCC()
    {
        return this.columnCC.getValue();
    }

    public int indexOfColumnDD(String source)
    {
        return this.columnDD.indexOf(source);
    }

    public String valueDD()
    {
        return this.columnDD.getValue();
    }

    public int indexOfColumnEE(String source)
    {
        return this.columnEE.indexOf(source);
    }

    public String valueEE()
    {
        return this.columnEE.getValue();
    }

    public int indexOfColumnFF(String source)
    {
        return this.columnFF.indexOf(source);
    }

    public String valueFF()
    {
        return this.columnFF.getValue();
    }

    public int indexOfColumnGG(String source)
    {
        return this.columnGG.indexOf(source);
    }

    public String valueGG()
    {
        return this.columnGG.getValue();
    }

    public int indexOfColumnHH(String source)
    {
        return this.columnHH.indexOf(source);
    }

    public String valueHH()
    {
        return this.columnHH.getValue();
    }

    public int indexOfColumnII(String source)
    {
        return this.columnII.indexOf(source);
    }

    public String valueII()
    {
        return this.columnII.getValue();
    }

    public int indexOfColumnJJ(String source)
    {
        return this.columnJJ.indexOf(source);
    }

    public String valueJJ()
    {
        return this.columnJJ.getValue();
    }

}
