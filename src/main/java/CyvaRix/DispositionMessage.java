package CyvaRix;

class DispositionMessage
  extends AmqpValue
{
  private String rejectErrorCondition = "";
  private String rejectErrorDescription = "";
  private boolean modifiedDeliveryFailed = false;
  private boolean modifiedUndeliverableHere = false;
  private String modifiedMessageAnnotations = "";
  private int state = 0;
  private boolean inHandler = false;
  
  /**
   * Maps descriptors 36..39 to outcomes 0..3 and 35 to 4. Any other descriptor returns -1.
   */
  public int getDeliveryOutcome()
  {
    int value = -1;
    switch ((int)getDescriptor())
    {
    case 36: 
      value = 0;
      break;
    case 37: 
      value = 1;
      break;
    case 38: 
      value = 2;
      break;
    case 39: 
      value = 3;
      break;
    case 35: 
      value = 4;
    }
    
    return value;
  }
  
  @Override
  public byte[] encode() {
    // Each state n encodes the descriptor that getDeliveryOutcome maps back to outcome n. Any
    // other state keeps the current descriptor.
    switch (state) {
    case 0: 
      setDescriptor(createULong(36L));
      setType(69);
      break;
    case 1: 
      setDescriptor(createULong(37L));
      setType(192);
      setElement(new AmqpError(rejectErrorCondition, rejectErrorDescription), 0);
      break;
    case 2: 
      setDescriptor(createULong(38L));
      setType(69);
      break;
    case 3: 
      setDescriptor(createULong(39L));
      setType(192);
      setElement(createBoolean(modifiedDeliveryFailed), 0);
      setElement(createBoolean(modifiedUndeliverableHere), 1);
      // Empty annotations leave element 2 unset. Invalid JSON throws before anything is encoded.
      if (!Strings.isNullOrEmpty(modifiedMessageAnnotations)) {
        AmqpValue temp = new AmqpValue();
        temp.parseJson(modifiedMessageAnnotations);
        if (!temp.isValid())
          throw new ServiceException(202, "Invalid JSON supplied for modified message annotations.");
        setElement(temp, 2);
      }
      break;
    }
    
    return super.encode();
  }
  
  @Override
  public void reset()
  {
    // Also clears inHandler, so the setters reject calls until setInHandler(true) is called again.
    super.reset();
    rejectErrorCondition = "";
    rejectErrorDescription = "";
    modifiedDeliveryFailed = false;
    modifiedUndeliverableHere = false;
    modifiedMessageAnnotations = "";
    state = 0;
    inHandler = false;
  }
  
  public void setRejectErrorCondition(String value) {
    // Outcome fields may only change while inHandler is true; setState has no such check.
    requireHandlerContext("RejectErrorCondition");
    rejectErrorCondition = value;
  }
  
  public void setRejectErrorDescription(String value) {
    requireHandlerContext("RejectErrorDescription");
    rejectErrorDescription = value;
  }
  
  public void setModifiedDeliveryFailed(boolean value) {
    requireHandlerContext("ModifiedDeliveryFailed");
    modifiedDeliveryFailed = value;
  }
  
  public void setModifiedUndeliverableHere(boolean value) {
    requireHandlerContext("ModifiedUndeliverableHere");
    modifiedUndeliverableHere = value;
  }
  
  public void setModifiedMessageAnnotations(String value) {
    requireHandlerContext("ModifiedMessageAnnotations");
    modifiedMessageAnnotations = value;
  }
  
  public void setState(int value) {
    state = value;
  }
  
  public String getRejectErrorCondition() {
    String value = "";
    // The getters read elements only when the decoded descriptor matches; otherwise they return
    // empty or false.
    if (getDeliveryOutcome() != 1) {
      return value;
    }
    AmqpError pair = AmqpError.fromValue(getElement(0));
    if (pair == null) {
      return value;
    }
    return pair.getCondition();
  }
  
  public String getRejectErrorDescription()
  {
    String value = "";
    if (getDeliveryOutcome() != 1) {
      return value;
    }
    AmqpError pair = AmqpError.fromValue(getElement(0));
    if (pair == null) {
      return value;
    }
    return pair.getDescription();
  }
  
  public boolean isModifiedDeliveryFailed()
  {
    boolean value = false;
    if (getDeliveryOutcome() != 3) {
      return value;
    }
    return getElement(0).getBoolean();
  }
  
  public boolean isModifiedUndeliverableHere()
  {
    boolean value = false;
    if (getDeliveryOutcome() != 3) {
      return value;
    }
    return getElement(1).getBoolean();
  }
  
  public String getModifiedMessageAnnotations(boolean formatted)
  {
    String value = "";
    if (getDeliveryOutcome() != 3) {
      return value;
    }
    return getElement(2).toJson(formatted);
  }
  
  public void setInHandler(boolean value) {
    inHandler = value;
  }
  
  private void requireHandlerContext(String propName) {
    if (!inHandler) {
      throw new ServiceException(606, propName + " cannot be set outside of the MessageIn event handler.");
    }
  }
}
