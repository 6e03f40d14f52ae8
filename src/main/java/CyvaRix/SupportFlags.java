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
  public void fetchPage(RfcIterator iter)
      throws ConversionException {
    String supportsEtDataReturnAsString = iter
        .getValue("SUPPORT_USE_ET_DATA_4_RETURN");

    if (!StringUtil.isEmpty(supportsEtDataReturnAsString)) {
      this.supportsEtDataReturn = StringUtil
          .toBoolean(supportsEtDataReturnAsString, false);
    }

    String orderByString = iter.getValue("SupportOrderBy");
    if (!StringUtil.isEmpty(orderByString)) {
      this.supportsOrderBy = StringUtil.toBoolean(orderByString, false);
    }

    String supportGetSorted = iter.getValue("SUPPORT_GET_SORTED");
    if (!StringUtil.isEmpty(supportGetSorted)) {
      this.supportsGetSorted = StringUtil.toBoolean(supportGetSorted, false);
    }
  }

}
