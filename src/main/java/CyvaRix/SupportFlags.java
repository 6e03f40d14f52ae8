package CyvaRix;

/**
 * Reads flags that indicate if the server supports certain features.
 */
class SupportFlags implements ReaderHandler {

  public boolean supportsEtDataReturn = false;

  public boolean supportsOrderBy = false;

  public boolean supportsGetSorted = false;

  /**
   * Reads support flags from iterator data.
   * 
   * @param iter Function result data handler
   * @throws ConversionException Invalid data
   */
  @Override
  public void read(RfcIterator iter)
      throws ConversionException {
    String supportsEtDataReturnAsString = iter
        .getValue("SUPPORT_USE_ET_DATA_4_RETURN");

    if (!StringUtil.isNullOrEmpty(supportsEtDataReturnAsString)) {
      this.supportsEtDataReturn = StringUtil
          .parseBoolean(supportsEtDataReturnAsString, false);
    }

    String orderByString = iter.getValue("SupportOrderBy");
    if (!StringUtil.isNullOrEmpty(orderByString)) {
      this.supportsOrderBy = StringUtil.parseBoolean(orderByString, false);
    }

    String supportGetSorted = iter.getValue("SUPPORT_GET_SORTED");
    if (!StringUtil.isNullOrEmpty(supportGetSorted)) {
      this.supportsGetSorted = StringUtil.parseBoolean(supportGetSorted, false);
    }
  }

}
