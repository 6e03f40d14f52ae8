package CyvaRix;

/**
 * Holds a named set of key/value pairs together with a set of alternate
 * key/value pairs. In most cases one key matches one value; alternate pairs
 * cover the case where more than one key maps to the same value.
 */

class KeyValueMap {
  /**
   * Primary keys.
   */
  private StringList keys;
  
  /**
   * Values matching the primary keys.
   */
  private StringList values;
  
  /**
   * Alternate keys.
   */
  private StringList altKeys;
  
  /**
   * Values matching the alternate keys.
   */
  private StringList altValues;
  
  /**
   * Name of this map.
   */
  private HexBuffer name;
  
  /**
   * Enabled state of this map. Initialized to false.
   */
  private boolean enabled;
  
  /**
   * Index of this map, -1 when not set.
   */
  private int index;

  public KeyValueMap() {
    keys = new StringList();
    values = new StringList();
    altKeys = new StringList();
    altValues = new StringList();
    name = new HexBuffer();
    clear();
  }
  
  public void clear() {
    keys.clear();
    values.clear();
    altKeys.clear();
    altValues.clear();
    name.clear();
    enabled = false;
    index = -1;
  }

  public String getName() {
    return name.getValue();
  }
  
  public void setName(String v) {
    name.setValue(v);
  }
  
  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean newVal) {
    enabled = newVal;
  }
  
  /**
   * Key and value are appended together so their indexes stay aligned for lookups.
   */
  public void addPair(String key, String value) {
    keys.add(key);
    values.add(value);
  }
  
  public void addAltPair(String key, String value) {
    altKeys.add(key);
    altValues.add(value);
  }
  
  public boolean lookupValue(String key, HexBuffer value) {
    return KeyValueMap.lookupPair(keys, values, key, value);
  }
  
  /**
   * keys_ and values_ are parallel, and the value at the matching index is written to value. The
   * first match wins; on a miss, value is left unchanged and false is returned.
   */
  public static boolean lookupPair(StringList keys_, StringList values_, String key, HexBuffer value) {
    // search primary key
    HexBuffer theKey = new HexBuffer();
    theKey.setValue(key);
    
    for (int i = 0; i < keys_.size(); i++) {
      if (theKey.contentEquals(keys_.get(i))) {
        value.setValue(values_.get(i));
        return true;
      }
    }
    
    return false;
  }
  
  public boolean lookupAltValue(String key, HexBuffer value) {
    // search alt key
    HexBuffer theKey = new HexBuffer();
    theKey.setValue(key);
    
    for (int i = 0; i < altKeys.size(); i++) {
      if (theKey.contentEquals(altKeys.get(i))) {
        value.setValue(altValues.get(i));
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Searches only the alternate pairs and compares the part after the first colon on both sides.
   * So "a:item" matches alternate key "b:item", while keys without a colon compare whole.
   */
  public boolean lookupPrefixValue(String key, HexBuffer value) {
    HexBuffer theKey = new HexBuffer();
    HexBuffer altKeyI = new HexBuffer();
    theKey.setValue(key);
    
    // keep the local name portion only
    int pos = theKey.indexOf(":");
    
    if (pos >= 0)
      theKey.removeFirst(pos + 1);
    
    for (int i = 0; i < altKeys.size(); i++) {
      altKeyI.setValue(altKeys.get(i));
      
      // keep the local name portion for the matching key only
      pos = altKeyI.indexOf(":");
      
      if (pos >= 0)
        altKeyI.removeFirst(pos + 1);
      
      if (theKey.contentEquals(altKeyI.getValue())) {
        value.setValue(altValues.get(i));
        return true;
      }
    }

    return false;
  }
  
  public int getIndex() {
    return index;
  }
  
  public void setIndex(int value) {
    index = value;
  }
  
  public void copyKeys(StringList iK) {
    // Appends every key, duplicates included.
    copyKeysTo(iK, false);
  }
  
  /**
   * Skips values already in destA, so copying from several maps adds each value once.
   */
  public void copyValues(StringList destA) {
    for (int ix = 0; ix < values.size(); ix++) {
      if (destA.indexOf(values.get(ix)) == -1) {
        destA.add(values.get(ix));
      }
    }
  }
  
  public void copyKeysTo(StringList iK, boolean checkDup) {
    // Append keys of this map to IK
    for (int ix = 0; ix < keys.size(); ix++) {
      if (checkDup && iK.indexOf(keys.get(ix)) != -1)
        continue;

      iK.add(keys.get(ix));
    }
  }

  /**
   * Duplicates are appended too, unlike in copyValues.
   */
  public void copyAltKeys(StringList iK) {
    // Append alternate keys to IK
    for (int ix = 0; ix < altKeys.size(); ix++) {
      iK.add(altKeys.get(ix));
    }
  }
  
  @Override
  public String toString() {
    HexBuffer s = new HexBuffer();
    s.setValue(name.toString());
    s.append(": ");
    s.append(keys.toString());
    return s.toString();
  }

}
