/*
 * Turns a `QueryResult` into a forward-only `RowSource` by converting every row to an `Object`
 * array when the adapter is built. The first row fixes the column descriptors, whose names come
 * from the result's column names or default to "ColumnN". The cursor starts before the first row
 * and only `next` advances it; `seekRow` can only rewind to that start. The row count is reported
 * as -1 rather than counted.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.List;

public class RowSetAdapter implements RowSource {
   private List<Object[]> rows;
   private final ColumnList<ValueNode> columnNames;
   private int rowIndex;
   private ColumnDescriptor2[] columns;
   private final ValueConverter converter;

   private RowSetAdapter(ColumnList<ValueNode> names, ColumnList<ValueNode> source) {
      // -1 means positioned before the first row; `next` moves it to 0.
      this.rowIndex = -1;
      this.converter = new ValueConverter();
      this.columnNames = names != null ? names : new ColumnList();
      this.buildRows(source);
      // An empty source never sets `columns`, so an empty array is used and `getColumnCount`
      // returns 0.
      if (this.columns == null) {
         this.columns = new ColumnDescriptor2[0];
      }
   }

   // The first row defines the column descriptors; every row is converted to plain values.
   private void buildRows(ColumnList<ValueNode> source) {
      int size = source.size();
      this.rows = new ArrayList(size);

      for(int i = 0; i < size; ++i) {
         ValueNode item = (ValueNode)source.get(i);
         // An item that is null keeps `values` null, and that null is stored as its row.
         Object[] values = null;
         if (item instanceof CompositeNode) {
            ValueNode[] cells = ((CompositeNode)item).getChildren();
            values = new Object[cells.length];
            if (i == 0) {
               this.columns = new ColumnDescriptor2[cells.length];
            }

            for(int j = 0; j < cells.length; ++j) {
               if (i == 0) {
                  // Types come only from the first row; later rows are converted to those types.
                  // Example: with one known name "id" and three cells, the columns are named "id",
                  // "Column1" and "Column2".
                  int type = cells[j].getValue().getType();
                  String name = "Column" + j;
                  if (j < this.columnNames.size()) {
                     name = ((ResolvedColumn)this.columnNames.get(j)).getName();
                  }

                  this.columns[j] = ColumnMetadataFactory.create(j, null, null, name, name, new ColumnDescriptor2(name, type, j));
               }

               Object o = cells[j].getValue().getObject();

               try {
                  // If conversion fails, the cell is left null and the rest of the row is still
                  // filled.
                  values[j] = this.converter.convert(o, this.columns[j].getDataType(), this.columns[j].getScale(), "");
               } catch (Exception ignored) {
               }
            }
         } else if (item != null) {
            // An item that is not composite is treated as a one-column row.
            if (i == 0) {
               String name = "Column0";
               if (this.columnNames.size() > 0) {
                  name = ((ResolvedColumn)this.columnNames.get(0)).getName();
               }

               this.columns = new ColumnDescriptor2[]{ColumnMetadataFactory.create(0, null, null, name, name, new ColumnDescriptor2(name, item.getValue().getType(), 0))};
            }

            values = new Object[1];
            Object o = item.getValue().getObject();

            try {
               values[0] = this.converter.convert(o, this.columns[0].getDataType(), this.columns[0].getScale(), "");
            } catch (Exception ignored) {
            }
         }

         this.rows.add(values);
      }

   }

   public static RowSource create(QueryResult source) {
      return new RowSetAdapter(source.getColumnNames(), source.getRows());
   }

   @Override
   public boolean isBeforeFirst() throws Exception {
      return this.rowIndex < 0;
   }

   @Override
   public boolean next() throws Exception {
      ++this.rowIndex;
      return this.rowIndex < this.rows.size();
   }

   @Override
   public boolean seekRow(int i) throws Exception {
      // Only -1 is supported; it rewinds so `next` starts again from row 0. Any other index
      // returns false and leaves the cursor where it is.
      if (i == -1) {
         this.rowIndex = -1;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void close() throws Exception {
   }

   @Override
   public ColumnDescriptor2[] getColumns() throws Exception {
      return this.columns;
   }

   @Override
   public Object getValue(int i) throws Exception {
      // Valid only after `next` has returned true. A column index outside 0 to count-1 returns
      // null.
      return i >= 0 && i < this.getColumnCount() ? ((Object[])this.rows.get(this.rowIndex))[i] : null;
   }

   @Override
   public Object getValueAt(int i, int other) throws Exception {
      // The second argument is ignored; this behaves exactly like `getValue`.
      return i >= 0 && i < this.getColumnCount() ? ((Object[])this.rows.get(this.rowIndex))[i] : null;
   }

   @Override
   public int getColumnCount() {
      return this.columns.length;
   }

   @Override
   public int getRowCount() throws Exception {
      return -1;
   }

   @Override
   public void setJob(Engine job) {
   }
}
