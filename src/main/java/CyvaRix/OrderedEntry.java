/*
 * Holds a schema object for sorting and matching. It keeps a lazily set sort index, a length that
 * can be reduced once, and a hash and equality based on the lower-cased name plus qualifier.
 * System objects are compared through the object's own equality. The shared RelaxableComparator
 * decides order, and it can treat objects that differ by name but are equivalent under
 * CompareOptions as equal. compareToLocked turns that relaxed matching off for one comparison
 * only.
 */
package CyvaRix;

class OrderedEntry extends ValueRef<SchemaObject> {
   /**
    * -1 means not computed. System objects never fill it, so they all hash to -1.
    */
   private int cachedHash = -1;
   private boolean adjusted;
   /**
    * Integer.MIN_VALUE means unset. Only the first successful load or apply sets the index.
    */
   private int sortIndex = Integer.MIN_VALUE;
   private final RelaxableComparator comparator;

   public OrderedEntry(SchemaObject e, RelaxableComparator comparator) {
      super(e);
      this.comparator = comparator;
   }

   public OrderedEntry self() {
      return this;
   }

   public OrderedEntry identity() {
      return this;
   }

   /**
    * If the lookup has no entry for the object, the index stays unset and a later call can try
    * again.
    */
   public void loadSortIndex(PositionLookup obc) throws Exception {
      if (this.sortIndex == Integer.MIN_VALUE) {
         PositionEntry columnStore = obc.find(this.getValue());
         if (columnStore == null) {
            return;
         }

         this.sortIndex = columnStore.getIndex();
      }
   }

   public int getSortIndex() {
      return this.sortIndex;
   }

   /**
    * Records readPos. If it differs from the object's position, the position is changed to the one
    * PositionResolver gives for readPos.
    */
   public void applySortIndex(int readPos, CompareOptions context) throws Exception {
      if (this.sortIndex == Integer.MIN_VALUE && readPos != Integer.MIN_VALUE) {
         this.sortIndex = readPos;
         SchemaObject de = this.getValue();
         if (readPos == de.getPosition()) {
            return;
         }

         de.setPosition(PositionResolver.resolve(de, readPos, context).getPosition());
      }
   }

   /**
    * Only the first call has an effect. It replaces the held value with the result of copy() with
    * its length reduced, so a length of 20 with diff 4 becomes 16.
    */
   public void adjustLength(int diff) throws Exception {
      if (!this.adjusted) {
         this.adjusted = true;
         SchemaObject de = this.getValue().copy();
         de.setLength(de.getLength() - diff);
         this.setValue(de);
      }
   }

   public String getObjectName() {
      return this.getValue().getIdentifier().getName();
   }

   public boolean isSystemObject() {
      return this.getValue().isSystem();
   }

   public int compareTo(OrderedEntry other) {
      return this.comparator.compare(this, other);
   }

   /**
    * Compares with relaxed matching turned off. The finally block then turns it on again, even if
    * it was off before the call.
    */
   public int compareToLocked(OrderedEntry other) {
      this.comparator.disable();

      int result;
      try {
         result = this.comparator.compare(this, other);
      } finally {
         this.comparator.enable();
      }

      return result;
   }

   @Override
   public int hashCode() {
      // Uses name plus qualifier in lower case, so "Orders" with qualifier "X" hashes like
      // "orders" with "x", which matches equals for objects that are not system objects.
      if (this.cachedHash == -1 && !this.isSystemObject()) {
         this.cachedHash = (this.getValue().getIdentifier().getName() + this.getValue().getQualifier()).toLowerCase().hashCode();
      }

      return this.cachedHash;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OrderedEntry)) {
         return false;
      }

      OrderedEntry o = (OrderedEntry) other;
      // A system object is equal only to another system object whose value is equal.
      if (this.isSystemObject() || o.isSystemObject()) {
         return this.isSystemObject() == o.isSystemObject() && this.getValue().equals(o.getValue());
      }

      return (this.getValue().getIdentifier().getName() + this.getValue().getQualifier()).toLowerCase()
         .equals((o.getValue().getIdentifier().getName() + o.getValue().getQualifier()).toLowerCase());
   }

   /**
    * Orders entries by name, then by qualifier. In relaxed mode, which the constructor turns on,
    * entries whose names differ still compare as 0 when the options find them equivalent.
    */
   public static class EntryComparator implements RelaxableComparator {
      CompareOptions options;
      boolean relaxed;

      public EntryComparator(CompareOptions options) {
         this.options = options;
         this.enable();
      }

      private int compareNames(SchemaObject left, SchemaObject right) {
         int result = SqlValidation.compare(left.getIdentifier().getName(), right.getIdentifier().getName());
         return result == 0 ? SqlValidation.compare(left.getQualifier(), right.getQualifier()) : result;
      }

      public int compare2(OrderedEntry left, OrderedEntry right) {
         if (left == right) {
            return 0;
         } else {
            SchemaObject leftObj = left.getValue();
            SchemaObject rightObj = right.getValue();
            // Two system objects are ordered by their own compareWith, and only a mixed or
            // non-system pair falls back to the name comparison.
            if (leftObj.isSystem() && rightObj.isSystem()) {
               return leftObj.compareWith(rightObj, this.options);
            } else {
               int simpleCompare = this.compareNames(leftObj, rightObj);
               if (simpleCompare == 0) {
                  return 0;
               } else if (this.relaxed) {
                  return this.options.areEquivalent(leftObj, rightObj) ? 0 : simpleCompare;
               } else {
                  return simpleCompare;
               }
            }
         }
      }

      @Override
      public void enable() {
         this.relaxed = true;
      }

      @Override
      public void disable() {
         this.relaxed = false;
      }

      @Override
      public int compare(Object left, Object right) {
         return this.compare2((OrderedEntry) left, (OrderedEntry) right);
      }
   }
}
