/*
 * Reads table rows over a remote function call connection and turns their raw text cells into
 * typed column values. configure must run first. It binds the connection and parameters, probes
 * and caches the read-table feature flags per system id, and sets the name separator and
 * type-mapping toggles that later calls use. mapResultColumns resolves the requested columns
 * against the result's column map and reserves the slot just past the row for an extra value.
 * convertRow then appends that value after it normalizes each cell by SQL type: sign, decimal
 * point, date, time, language key and initial value as null. Static helpers hold the language
 * tables, type categories and text formatters, and ColumnMeta derives a column's Java type name
 * and scale from its abapType and lengths.
 */
package CyvaRix;

import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class TableReadBase {
   /**
    * Set by configure from the "connection" object of the arguments; most instance methods read it
    * afterwards.
    */
   protected Connection2 connection;
   /**
    * The call parameters; configure merges connection-string entries into them, and
    * loadFetchOptions writes the feature flags back into them.
    */
   protected RfcIterator params;
   protected FunctionArguments context;
   /**
    * Defaults to an underscore; configure replaces it with the BAPINameSeparator parameter when
    * that parameter is non-empty.
    */
   protected String separator = "_";
   /**
    * Built once in configure from MapNUMCToVarchar (default true) and MapRAWToVarchar (default
    * false); a mapper set before configure is kept.
    */
   protected ToggleState typeMapper;
   /**
    * Taken from the InitialValueMode setting; only the value "Null" changes behaviour, making
    * convertRow store null for initial values.
    */
   protected String initialValueMode = "";
   /**
    * Filled in configure from the connection cache under the same key that loadFetchOptions has
    * just filled for this system.
    */
   protected ExecutionOptions readTableOptions;
   /**
    * From CheckDecimalNotation (default false); when true, convertRow rebuilds DECIMAL and INTEGER
    * cells with formatDecimal instead of only moving the sign.
    */
   protected boolean checkDecimalNotation;
   /**
    * Forms part of the per-system cache key, so configure sets it before loadFetchOptions runs.
    */
   private String systemId = "";
   /**
    * Parallel to LANG_CODES: the character at index i is the one-character key for the code at the
    * same index, so both arrays must keep the same order and length.
    */
   public static final char[] CODE_CHARS;
   public static final String[] LANG_CODES;
   /**
    * Prefix of the connection cache key; the system id is appended after an underscore.
    */
   public static String SYS_INFO_KEY;
   public static String DEFAULT_MODE;
   public static String KEY_PARAM;
   public static String MAX_ROWS_PARAM;
   public static String CDC_PARAM;
   /**
    * Type names whose initial value is all zeros; typeCategory reports them as 1.
    */
   private static final String[] INT_TYPES;
   /**
    * Type names whose initial value is a zero decimal number; typeCategory reports them as 2.
    */
   private static final String[] DECIMAL_TYPES;
   /**
    * Shared by all instances; getLangMap fills it on first use.
    */
   private static final Hashtable<String, String> LANG_MAP;

   /**
    * Reads ReadMode from the bound connection, so it is only meaningful after configure.
    */
   protected boolean isStreamMode() throws ConversionException {
      return isStreamReadMode(this.connection);
   }

   /**
    * True only when ReadMode equals "stream"; a null source yields false.
    */
   public static boolean isStreamReadMode(PropertySource source) {
      if (source == null) {
         return false;
      } else {
         return StringUtil.isEqual(source.get("ReadMode"), "stream");
      }
   }

   /**
    * Creates a new reader on each call and chooses its class from the current read mode.
    */
   protected Operation newReader() throws ConversionException {
      return (Operation)(this.isStreamMode() ? new ExceptionMerger() : new SapTableReader2());
   }

   /**
    * The order of steps matters: systemId must be known before loadFetchOptions builds its cache
    * key, and params must already hold the connection-string entries when the probe copies them.
    */
   public void configure(FunctionArguments arguments) throws ConversionException {
      this.context = arguments;
      this.params = arguments.getParameters();
      this.connection = (Connection2)arguments.getObject("connection");
      this.systemId = this.connection.getSystemId();
      StringUtil.loadParameters(arguments.getConnectionString(), this.params, false);
      SapConnectionSetup.applyConnectionParams(this.params, this.connection);
      this.initialValueMode = this.connection.get("InitialValueMode");
      this.checkDecimalNotation = this.connection.getBoolean("CheckDecimalNotation", false);
      this.loadFetchOptions(this.context, this.connection, this.params);
      // The logfile parameter survives only when the connection carries the LOG_TO_FILE flag.
      if (!this.connection.hasFlag(Connection2.LOG_TO_FILE)) {
         this.params.remove("logfile");
      }

      String nameSeparator = this.params.getValue("BAPINameSeparator");
      if (!StringUtil.isEmpty(nameSeparator)) {
         this.separator = nameSeparator;
      }

      // Only a missing mapper is built, so one injected earlier keeps its own toggles.
      if (this.typeMapper == null) {
         this.typeMapper = new ToggleState();
         this.typeMapper.setMapNumcToVarchar(this.connection.getBoolean("MapNUMCToVarchar", true));
         this.typeMapper.setMapRawToVarchar(this.connection.getBoolean("MapRAWToVarchar", false));
      }

      if (this.readTableOptions == null) {
         String cacheKey = SYS_INFO_KEY + "_" + this.systemId;
         this.readTableOptions = (ExecutionOptions)this.connection.getCache().get(cacheKey);
      }

   }

   // Detects the RFC_READ_TABLE features once per system and caches them on the connection.
   private void loadFetchOptions(FunctionArguments arguments, Connection2 conn, RfcIterator parameters) throws ConversionException {
      String cacheKey = SYS_INFO_KEY + "_" + this.systemId;
      ExecutionOptions options = (ExecutionOptions)conn.getCache().get(cacheKey);
      if (options == null) {
         options = new ExecutionOptions();
         SupportFlags flags = new SupportFlags();
         // The probe runs ReadTableCommand on a new ItemWrapper around the parameter data, and
         // flags is then read for the features the system supports; parameters must be an
         // ItemWrapper for the cast to hold.
         arguments.execute(new ReadTableCommand(), new ItemWrapper(ItemData.copy(((ItemWrapper) parameters).getData(), true)), flags);
         String readOptions = conn.get("RFCReadTableOptions");
         // Without an RFCReadTableOptions setting, only USE_ET_DATA_4_RETURN is requested.
         if (readOptions == null) {
            readOptions = "USE_ET_DATA_4_RETURN";
         }

         String[] optionNames = StringUtil.split(readOptions, ",");

         // An option is enabled only when it is both listed and supported. With the default list,
         // GET_SORTED stays false even if the system supports it, and unknown names are ignored.
         for(int i = 0; i < optionNames.length; ++i) {
            if (StringUtil.isEqual(optionNames[i], "USE_ET_DATA_4_RETURN")) {
               options.useEtDataReturn = flags.supportsEtDataReturn;
            } else if (StringUtil.isEqual(optionNames[i], "GET_SORTED")) {
               options.getSorted = flags.supportsGetSorted;
            }
         }

         // The support flags are copied whatever the option list says.
         options.supportsOrderBy = flags.supportsOrderBy;
         options.supportsGetSorted = flags.supportsGetSorted;
         conn.getCache().put(cacheKey, options);
      }

      // Runs on every call, whether the options came from the cache or from a fresh probe, so
      // every configured instance gets the four flags as strings.
      parameters.set("USE_ET_DATA_4_RETURN", StringUtil.booleanToString(options.useEtDataReturn));
      parameters.set("GET_SORTED", StringUtil.booleanToString(options.getSorted));
      parameters.set("SupportOrderBy", StringUtil.booleanToString(options.supportsOrderBy));
      parameters.set("SUPPORT_GET_SORTED", StringUtil.booleanToString(options.supportsGetSorted));
   }

   /**
    * Linear search over LANG_CODES that returns the paired CODE_CHARS entry, e.g. "DE" gives 'D';
    * any code not in the table gives 'E'.
    */
   public static char langCodeToChar(String langCode) {
      for(int i = 0; i < LANG_CODES.length; ++i) {
         if (langCode.equals(LANG_CODES[i])) {
            return CODE_CHARS[i];
         }
      }

      return 'E';
   }

   protected static ColumnDescriptor2[] fetchTableRows(FunctionArguments arguments, String tableName) throws ConversionException {
      return PropertiesParser.getColumns(arguments, tableName);
   }

   protected static SortKeys fetchTableDef(FunctionArguments arguments, String tableName) throws ConversionException {
      return PropertiesParser.getSortKeys(arguments, tableName);
   }

   /**
    * Falls back from other:internalname to properties to the plain column name, taking the first
    * one that is non-empty.
    */
   public static String getInternalName(ColumnDescriptor2 column) {
      String name = column.getAttribute("other:internalname");
      if (StringUtil.isEmpty(name)) {
         name = column.getAttribute("properties");
      }

      if (StringUtil.isEmpty(name)) {
         name = column.getName();
      }

      return name;
   }

   /**
    * Doubles single quotes for use inside a quoted literal, e.g. O'Neil becomes O''Neil; null and
    * empty strings come back unchanged.
    */
   public static String escapeQuotes(String value) {
      return StringUtil.isEmpty(value) ? value : value.replace("'", "''");
   }

   /**
    * Keeps only ASCII letters, digits and underscores, e.g. "MY-TAB.1" becomes "MYTAB1"; null
    * stays null.
    */
   public static String stripNonWordChars(String value) {
      if (value == null) {
         return null;
      } else {
         char[] chars = value.toCharArray();
         String result = "";

         for(int i = 0; i < chars.length; ++i) {
            if (chars[i] >= 'A' && chars[i] <= 'Z' || chars[i] >= 'a' && chars[i] <= 'z' || chars[i] >= '0' && chars[i] <= '9' || chars[i] == '_') {
               result = result + chars[i];
            }
         }

         return result;
      }
   }

   /**
    * False for null or empty text; otherwise true only when every character is an ASCII digit,
    * e.g. "0123" is true and "12a" is false.
    */
   protected static boolean isAllDigits(String value) {
      boolean result = false;
      if (!StringUtil.isEmpty(value)) {
         result = true;

         for(int i = 0; i < value.length(); ++i) {
            char ch = value.charAt(i);
            if (ch < '0' || ch > '9') {
               result = false;
               break;
            }
         }
      }

      return result;
   }

   /**
    * Points each requested column at its position in the source result and reshapes the column map
    * that the target will expose. Columns the source lacks are dropped from the vector.
    */
   static void mapResultColumns(RfcIterator source, RfcIterator target, Vector<ColumnInfo> columns) throws ConversionException {
      Map<String, Integer> columnMap = source.getColumnMap();

      for(int i = 0; i < columns.size(); ++i) {
         ColumnInfo column = columns.get(i);
         boolean sameName = StringUtil.isEqual(column.fieldName, column.columnName);
         String key = column.fieldName.toLowerCase();
         // Keys in the map are lower-case, so the field name is lower-cased before lookup.
         if (columnMap.containsKey(key)) {
            column.index = columnMap.get(key);
            // A hidden column keeps its index for conversion, but its key is removed so the target
            // does not expose it.
            if (column.hidden) {
               columnMap.remove(key);
            } else if (!sameName) {
               // A renamed column is added as an alias for the same index, and the field-name key
               // stays in the map.
               columnMap.put(column.columnName.toLowerCase(), column.index);
            }
         } else {
            // Removing shifts the later elements down, and the decrement makes the loop look at
            // the same position again so no column is skipped.
            columns.remove(i);
            --i;
         }
      }

      // rows@next gets the current row size, which is the index where convertRow appends its extra
      // value.
      columnMap.put("rows@next", source.getRow().size());
      target.setColumnsChanged(true);
      target.setColumnMap(columnMap);
   }

   /**
    * Converts one source row in place, cell by cell at each column's index, and returns that same
    * vector with extraValue added at the end.
    */
   Vector convertRow(RfcIterator source, Vector<ColumnInfo> columns, String extraValue, RfcIterator target, boolean emptyAsNull, String trimMode, String languageFormat, boolean invalidDateAsNull, int dateStyle, int dateFlags) throws ConversionException {
      Vector row = source.getRow();
      // With a single column, the target map is replaced by {column: 0, rows@next: 1} unless it
      // already has exactly two entries.
      if (columns.size() == 1 && target.getColumnMap().size() != 2) {
         ColumnInfo first = columns.elementAt(0);
         HashMap columnMap = new HashMap();
         columnMap.put(first.columnName.toLowerCase(), 0);
         columnMap.put("rows@next", 1);
         target.setColumnMap(columnMap);
      }

      boolean initialAsNull = StringUtil.isEqual(this.initialValueMode, "Null");

      for(int i = 0; i < columns.size(); ++i) {
         ColumnInfo column = columns.elementAt(i);
         // A missing cell is treated as empty text so that the checks below never see null.
         String value = (String)row.get(column.index);
         if (value == null) {
            value = "";
         }

         // Tested on the untrimmed text, because isBlankValue skips the spaces itself.
         if (initialAsNull && isBlankValue(column, value)) {
            row.setElementAt(null, column.index);
         } else {
            String rawValue = value;
            value = value.trim();
            // emptyAsNull applies after trimming, so a cell of spaces only also becomes null.
            if (emptyAsNull && StringUtil.isEmpty(value)) {
               row.setElementAt(null, column.index);
            } else {
               if (column.sqlType == Types.VARCHAR) {
                  // VARCHAR cells are trimmed on both sides by default; TrimLeft and TrimRight
                  // work on the raw text, and None or false keep it as received.
                  if (StringUtil.isEqual(trimMode, "TrimLeft")) {
                     value = rawValue.stripLeading();
                  } else if (StringUtil.isEqual(trimMode, "TrimRight")) {
                     value = rawValue.stripTrailing();
                  } else if (StringUtil.isEqual(trimMode, "None") || StringUtil.isEqual(trimMode, "false")) {
                     value = rawValue;
                  }

                  // one-character SAP language keys are turned into two-letter codes
                  if (StringUtil.isEqual(column.dataType, "LANG") && (StringUtil.isEqual(languageFormat, "ISO639") || StringUtil.isEqual(languageFormat, "ISO639-1")) && !StringUtil.isEmpty(value) && value.length() == 1) {
                     char code = value.charAt(0);

                     // The key is looked up in CODE_CHARS and replaced by the code at the same
                     // index, e.g. 'D' becomes "DE"; a key not found keeps its value.
                     for(int j = 0; j < CODE_CHARS.length; ++j) {
                        if (CODE_CHARS[j] == code) {
                           value = LANG_CODES[j];
                           break;
                        }
                     }
                  }
               } else if (column.sqlType == Types.DOUBLE) {
                  value = normalizeTrailingSign(value);
               } else if (column.sqlType == Types.DECIMAL || column.sqlType == Types.INTEGER) {
                  // With decimal checking, e.g. "1.234,56" with 2 decimals gives "1234.56";
                  // without it, only a trailing or leading sign is moved.
                  if (this.checkDecimalNotation) {
                     value = formatDecimal(value, column.decimals);
                  } else {
                     value = normalizeTrailingSign(value);
                  }
               } else if (isAllDigits(value)) {
                  if (column.sqlType == Types.DATE && value.length() >= 8) {
                     // The all-zero date becomes the earliest date instead of being validated,
                     // since it would fail the year check.
                     if (StringUtil.isEqual(value, "00000000")) {
                        value = "0001-01-01";
                     } else {
                        // A date that fails validation becomes null and skips the final assignment
                        // through continue.
                        value = this.formatDate(value, dateStyle, dateFlags);
                        if (value == null) {
                           row.setElementAt(null, column.index);
                           continue;
                        }
                     }
                  } else if (column.sqlType == Types.TIME && value.length() >= 6) {
                     value = this.formatTime(value);
                     if (value == null) {
                        row.setElementAt(null, column.index);
                        continue;
                     }
                  } else if (column.sqlType == Types.TIME && value.length() >= 4) {
                     if (value.length() == 5) {
                        value = this.formatTime("0" + value);
                     } else {
                        value = this.formatTime("00" + value);
                     }

                     if (value == null) {
                        row.setElementAt(null, column.index);
                        continue;
                     }
                  } else if ((column.sqlType == Types.DATE || column.sqlType == Types.TIME) && invalidDateAsNull) {
                     row.setElementAt(null, column.index);
                     continue;
                  }
               } else if ((column.sqlType == Types.DATE || column.sqlType == Types.TIME) && invalidDateAsNull) {
                  row.setElementAt(null, column.index);
                  continue;
               }

               // A value that ends up empty becomes null in Null mode.
               if (StringUtil.isEmpty(value) && initialAsNull) {
                  row.setElementAt(null, column.index);
               } else {
                  row.setElementAt(value, column.index);
               }
            }
         }
      }

      // The row grows by one element, which matches the rows@next index set up by
      // mapResultColumns.
      row.add(extraValue);
      return row;
   }

   // True when the value is the initial value of its type: blank, or zero for numeric categories.
   private static boolean isBlankValue(ColumnInfo column, String value) {
      // Spaces are skipped at both ends, e.g. "  000 " in category 1 is blank, and text of spaces
      // only is blank for every category.
      int start = 0;
      int end = value.length();

      while(start < end && value.charAt(start) == ' ') {
         ++start;
      }

      while(end > start && value.charAt(end - 1) == ' ') {
         --end;
      }

      if (start == end) {
         return true;
      } else if (column.valueCategory == 1) {
         return isAllZeroRange(value, start, end);
      } else {
         return column.valueCategory == 2 ? isScientificNumber(value, start, end) : false;
      }
   }

   /**
    * Maps a type name to 1 for INT_TYPES, 2 for DECIMAL_TYPES and 0 otherwise, including null or
    * empty names.
    */
   static int typeCategory(String typeName) {
      return listContains(INT_TYPES, typeName) ? 1 : (listContains(DECIMAL_TYPES, typeName) ? 2 : 0);
   }

   /**
    * Exact string comparison; null or empty values never match.
    */
   private static boolean listContains(String[] list, String value) {
      if (StringUtil.isEmpty(value)) {
         return false;
      } else {
         for(int i = 0; i < list.length; ++i) {
            if (StringUtil.isEqual(list[i], value)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * True when every character in [start, end) is '0'.
    */
   private static boolean isAllZeroRange(String value, int start, int end) {
      for(int i = start; i < end; ++i) {
         if (value.charAt(i) != '0') {
            return false;
         }
      }

      return true;
   }

   // True when the decimal text in the range is zero, ignoring sign, separators and any exponent.
   private static boolean isScientificNumber(String value, int start, int end) {
      // Needs start < end, which isBlankValue guarantees. One sign is skipped at each end, e.g.
      // "-0,00" is zero, "0.000E+00" is zero once the E is reached, and "0.5" or "." is not.
      if (isSignChar(value.charAt(start))) {
         ++start;
      }

      if (end > start && isSignChar(value.charAt(end - 1))) {
         --end;
      }

      boolean hasZero = false;

      for(int i = start; i < end; ++i) {
         char ch = value.charAt(i);
         if (ch == '0') {
            hasZero = true;
         } else {
            if (isExponentChar(ch)) {
               return hasZero;
            }

            if (!isSeparatorChar(ch)) {
               return false;
            }
         }
      }

      return hasZero;
   }

   private static boolean isExponentChar(char ch) {
      return ch == 'E' || ch == 'e';
   }

   /**
    * The slash counts as a sign here, as it does in normalizeTrailingSign.
    */
   private static boolean isSignChar(char ch) {
      return ch == '+' || ch == '-' || ch == '/';
   }

   private static boolean isSeparatorChar(char ch) {
      return ch == '.' || ch == ',' || ch == ' ';
   }

   /**
    * Moves a trailing '-' or '/' to a leading '-', e.g. "12.50-" gives "-12.50" and "/3" gives
    * "-3"; text starting with '*' becomes empty.
    */
   public static String normalizeTrailingSign(String value) {
      if (StringUtil.isEmpty(value)) {
         return value;
      } else {
         if (value.startsWith("*")) {
            value = "";
         } else if (value.endsWith("-") || value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
            value = "-" + value.trim();
         } else if (value.startsWith("/")) {
            value = "-" + value.substring(1).trim();
         }

         return value;
      }
   }

   // Rebuilds the number from its digits, placing the decimal point the given number of digits from the right.
   public static String formatDecimal(String value, int decimals) {
      // Works from the right and reverses at the end, e.g. "1234-" with 2 decimals gives "-12.34",
      // and "5" with 2 decimals gives "0.05". Separators in the input are ignored because only
      // digits are copied.
      if (StringUtil.isEmpty(value)) {
         return value;
      } else {
         boolean negative = false;
         int length = value.length();
         StringBuilder builder = new StringBuilder();
         int digitCount = 0;

         for(int i = length - 1; i >= 0; --i) {
            char ch = value.charAt(i);
            if (Character.isDigit(ch)) {
               // The point goes in just before the first digit past the decimals, so decimals of
               // zero or less never add one.
               if (decimals > 0 && digitCount == decimals) {
                  builder.append('.');
               }

               builder.append(ch);
               ++digitCount;
            } else {
               // A leading '*' yields empty text at once.
               if (ch == '*' && i == 0) {
                  return "";
               }

               // '-' or '/' marks a negative value only as the first or last character.
               if ((ch == '-' || ch == '/') && (i == 0 || i == length - 1)) {
                  negative = true;
               }
            }
         }

         // When the digits do not fill the decimals, zeros are padded and ".0" is added, which
         // reverses into a leading "0.".
         if (decimals > 0 && digitCount <= decimals) {
            while(digitCount < decimals) {
               builder.append('0');
               ++digitCount;
            }

            builder.append('.');
            builder.append('0');
         }

         if (negative) {
            builder.append('-');
         }

         return builder.reverse().toString();
      }
   }

   /**
    * Needs at least eight digits in yyyyMMdd form. Year, month and day are range-checked first,
    * then checked again through the calendar, e.g. "20240229" gives "2024-02-29".
    */
   public String formatDate(String value, int dateStyle, int dateFlags) {
      int year = Integer.parseInt(value.substring(0, 4));
      int month = Integer.parseInt(value.substring(4, 6));
      int day = Integer.parseInt(value.substring(6, 8));
      if (year > 0 && month > 0 && month < 13 && day > 0 && day < 32) {
         GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
         // The calendar is lenient, so an impossible day rolls into the next month, e.g.
         // "20230230" rolls into March; the month no longer matches and the result is null.
         value = calendar.get(Calendar.MONTH) == month - 1 ? this.formatCalendarDate(calendar, dateStyle, dateFlags) : null;
      } else {
         value = null;
      }

      return value;
   }

   /**
    * Needs six digits in HHmmss form, e.g. "235959" gives "23:59:59", while "240000" is out of
    * range and gives null.
    */
   public static String formatTime(String value) {
      int hours = Integer.parseInt(value.substring(0, 2));
      int minutes = Integer.parseInt(value.substring(2, 4));
      int seconds = Integer.parseInt(value.substring(4, 6));
      if (hours >= 0 && hours <= 23 && minutes >= 0 && minutes < 60 && seconds >= 0 && seconds < 60) {
         value = formatTimeParts(hours, minutes, seconds);
      } else {
         value = null;
      }

      return value;
   }

   /**
    * Writes yyyy-MM-dd into a ten-character buffer, taking the month from the calendar's
    * zero-based field plus one.
    */
   public String formatCalendarDate(GregorianCalendar calendar, int dateStyle, int dateFlags) {
      char[] chars = new char[10];
      writeFourDigits(chars, 0, calendar.get(Calendar.YEAR));
      chars[4] = '-';
      writeTwoDigits(chars, 5, calendar.get(Calendar.MONTH) + 1);
      chars[7] = '-';
      writeTwoDigits(chars, 8, calendar.get(Calendar.DAY_OF_MONTH));
      return new String(chars);
   }

   /**
    * Writes HH:mm:ss, each part as two digits, e.g. 9, 5, 0 gives "09:05:00".
    */
   public static String formatTimeParts(int hours, int minutes, int seconds) {
      char[] chars = new char[8];
      writeTwoDigits(chars, 0, hours);
      chars[2] = ':';
      writeTwoDigits(chars, 3, minutes);
      chars[5] = ':';
      writeTwoDigits(chars, 6, seconds);
      return new String(chars);
   }

   /**
    * Resolves the table of the parsed query from the "query" object; a query without a statement
    * is rejected with its SQL in the message.
    */
   protected TableMetadata buildQueryMeta(FunctionArguments arguments) throws ConversionException {
      Connection2 conn = (Connection2)arguments.getObject("connection");
      QueryRequest query = (QueryRequest)arguments.getObject("query");
      Statement statement = query.getStatement();
      if (statement == null) {
         throw ErrorFactory.create(new ErrorMessage("Invalid SQL: " + query.getSql()));
      } else {
         TableRef table = query.getTable();
         return PropertiesParser.getTableInfo(conn, table.getCatalog(), table.getSchema(), table.getTableName());
      }
   }

   /**
    * Empty or "EN" gives "E"; any other value is upper-cased and looked up, e.g. "de" gives "D".
    */
   protected String getLanguageCode() throws ConversionException {
      String language = this.params.getValue("Language");
      String code = "E";
      if (!StringUtil.isEmpty(language) && !StringUtil.isEqual("EN", language)) {
         code = this.getLangMap().get(language.toUpperCase());
      }

      return code;
   }

   /**
    * Empty input gives empty text; TIMESTAMP, DATE and TIME values are re-rendered in a fixed
    * pattern, and other types pass through.
    */
   protected String formatValue(String value, int sqlType) throws ConversionException {
      if (StringUtil.isEmpty(value)) {
         return "";
      } else {
         String result = value;
         if (sqlType == Types.TIMESTAMP) {
            result = this.parseWithPattern(value, "yyyy-MM-dd HH:mm:ss.fffffff");
         } else if (sqlType == Types.DATE) {
            result = this.parseWithPattern(value, "yyyyMMdd");
         } else if (sqlType == Types.TIME) {
            result = this.parseWithPattern(value, "HHmmss");
         }

         return result;
      }
   }

   /**
    * True only when the table class attribute is TRANSP or CLUSTER.
    */
   protected boolean isTableTransparent(String tableName) throws ConversionException {
      String tableClass = PropertiesParser.getTableInfo(this.connection, null, null, tableName).getAttribute("other:tableClass");
      return StringUtil.isEqual(tableClass, "TRANSP") || StringUtil.isEqual(tableClass, "CLUSTER");
   }

   /**
    * False for names starting with Z or Y.
    */
   protected boolean isStandardName(String name) {
      return !StringUtil.startsWith(name, "Z", false) && !StringUtil.startsWith(name, "Y", false);
   }

   /**
    * Like isStandardName, but also false for names starting with CI_.
    */
   protected boolean isStandardNameExtended(String name) {
      return !StringUtil.startsWith(name, "Z", false) && !StringUtil.startsWith(name, "Y", false) && !StringUtil.startsWith(name, "CI_", false);
   }

   /**
    * Tries the pattern-specific parse first and swallows its exceptions, falls back to the general
    * parse, and renders the result with the same pattern.
    */
   private String parseWithPattern(String value, String pattern) throws ConversionException {
      ResultValue parsed = null;

      try {
         parsed = ResultValue.parseWithFormat(value, pattern);
      } catch (Exception ignored) {
      }

      if (parsed == null) {
         parsed = ResultValue.parse(value);
      }

      return parsed.format(pattern);
   }

   /**
    * The map maps two-letter codes to the one-character keys that getLanguageCode returns; it is
    * filled only while it is still empty.
    */
   private Hashtable<String, String> getLangMap() {
      if (LANG_MAP.size() == 0) {
         LANG_MAP.put("SR", "0");
         LANG_MAP.put("ZH", "1");
         LANG_MAP.put("TH", "2");
         LANG_MAP.put("KO", "3");
         LANG_MAP.put("RO", "4");
         LANG_MAP.put("SL", "5");
         LANG_MAP.put("HR", "6");
         LANG_MAP.put("MS", "7");
         LANG_MAP.put("UK", "8");
         LANG_MAP.put("ET", "9");
         LANG_MAP.put("AR", "A");
         LANG_MAP.put("HE", "B");
         LANG_MAP.put("CS", "C");
         LANG_MAP.put("DE", "D");
         LANG_MAP.put("EN", "E");
         LANG_MAP.put("FR", "F");
         LANG_MAP.put("EL", "G");
         LANG_MAP.put("HU", "H");
         LANG_MAP.put("IT", "I");
         LANG_MAP.put("JA", "J");
         LANG_MAP.put("DA", "K");
         LANG_MAP.put("PL", "L");
         LANG_MAP.put("ZF", "M");
         LANG_MAP.put("NL", "N");
         LANG_MAP.put("NO", "O");
         LANG_MAP.put("PT", "P");
         LANG_MAP.put("SK", "Q");
         LANG_MAP.put("RU", "R");
         LANG_MAP.put("ES", "S");
         LANG_MAP.put("TR", "T");
         LANG_MAP.put("FI", "U");
         LANG_MAP.put("SV", "V");
         LANG_MAP.put("BG", "W");
         LANG_MAP.put("LT", "X");
         LANG_MAP.put("LV", "Y");
         LANG_MAP.put("Z1", "Z");
         LANG_MAP.put("AF", "a");
         LANG_MAP.put("IS", "b");
         LANG_MAP.put("CA", "c");
         LANG_MAP.put("SH", "d");
         LANG_MAP.put("ID", "i");
         LANG_MAP.put("HI", "\ubb29");
         LANG_MAP.put("KK", "\ubc4b");
         LANG_MAP.put("VI", "\uc069");
      }

      return LANG_MAP;
   }

   /**
    * Writes tens then units, e.g. 7 gives "07".
    */
   private static void writeTwoDigits(char[] chars, int offset, int value) {
      chars[offset] = digitToChar(value / 10);
      chars[offset + 1] = digitToChar(value % 10);
   }

   /**
    * Writes thousands, hundreds, tens and units, e.g. 2024 gives '2', '0', '2', '4'.
    */
   private static void writeFourDigits(char[] chars, int offset, int value) {
      chars[offset] = digitToChar(value / 1000);
      chars[offset + 1] = digitToChar(value / 100 % 10);
      chars[offset + 2] = digitToChar(value / 10 % 10);
      chars[offset + 3] = digitToChar(value % 10);
   }

   /**
    * Only correct for a single digit from 0 to 9.
    */
   private static char digitToChar(int digit) {
      return (char)(digit + '0');
   }

   static {
      // The two tables are positionally paired, e.g. index 14 pairs "DE" with 'D'.
      CODE_CHARS = new char[]{'a', 'A', 'W', 'c', '1', 'M', '6', 'C', 'K', 'N', 'E', '9', 'U', 'F', 'D', 'G', 'B', 'H', 'b', 'i', 'I', 'J', '3', 'Y', 'X', '7', 'O', 'L', 'P', 'Z', '4', 'R', '0', 'd', 'Q', '5', 'S', 'V', '2', 'T', '8'};
      LANG_CODES = new String[]{"AF", "AR", "BG", "CA", "ZH", "ZF", "HR", "CS", "DA", "NL", "EN", "ET", "FI", "FR", "DE", "EL", "HE", "HU", "IS", "ID", "IT", "JA", "KO", "LV", "LT", "MS", "NO", "PL", "PT", "Z1", "RO", "RU", "SR", "SH", "SK", "SL", "ES", "SV", "TH", "TR", "UK"};
      SYS_INFO_KEY = "HAS_UPDATE_SYS_INFO";
      DEFAULT_MODE = "Default";
      KEY_PARAM = "Key";
      MAX_ROWS_PARAM = "MaxRows";
      CDC_PARAM = "ChangeDataCapture";
      INT_TYPES = new String[]{"INT1", "INT2", "INT4", "INT8", "NUMC", "ACCP", "DATS", "TIMS", "RAW", "LRAW"};
      DECIMAL_TYPES = new String[]{"CURR", "DEC", "QUAN", "PREC", "FLTP", "D16D", "D16R", "D16S", "D34D", "D34R", "D34S", "DF16_DEC", "DF16_RAW", "DF16_SCL", "DF34_DEC", "DF34_RAW", "DF34_SCL"};
      LANG_MAP = new Hashtable();
   }

   /**
    * Column description whose Java type name and scale are derived lazily from abapType, typeName,
    * the lengths and the type mapper.
    */
   public class ColumnMeta {
      public String fieldName;
      public String internalName;
      public String tableName;
      public boolean nullable;
      public String abapType;
      public String typeName;
      public String fieldText;
      public String decimalsText;
      public int length;
      public int outputLength;
      public int displayLength;
      public boolean isKey;
      public boolean visible;
      public ToggleState typeMapper;
      public String javaType;
      public int scale;

      /**
       * Columns start nullable and visible; an empty javaType marks the type as not yet resolved.
       */
      public ColumnMeta(ToggleState typeMapper) {
         this.nullable = true;
         this.visible = true;
         this.javaType = "";
         this.typeMapper = typeMapper;
      }

      /**
       * Resolves on first use; an abapType that matches no branch leaves javaType empty, so
       * resolution is tried again on later calls.
       */
      public String getJavaType() throws ConversionException {
         if ("".equals(this.javaType)) {
            this.resolveJavaType();
         }

         return this.javaType;
      }

      /**
       * Also triggers resolution, because scale is set only as part of it.
       */
      public int getScale() throws ConversionException {
         if ("".equals(this.javaType)) {
            this.resolveJavaType();
         }

         return this.scale;
      }

      /**
       * decimalsText is parsed with a default of 0 and used only for packed P columns.
       */
      private void resolveJavaType() throws ConversionException {
         int decimals = StringUtil.toInt(this.decimalsText, 0);
         if ("C".equals(this.abapType)) {
            this.javaType = "string";
         } else if ("N".equals(this.abapType)) {
            if (this.typeMapper.isMapNumcToVarchar()) {
               this.javaType = "string";
            } else {
               // Chosen by length when NUMC is not mapped to string, e.g. length 8 gives int, 12
               // gives bigint and 20 gives decimal.
               this.javaType = this.length > 18 ? "decimal" : (this.length >= 10 ? "bigint" : "int");
            }
         } else if ("D".equals(this.abapType)) {
            this.javaType = "date";
         } else if ("T".equals(this.abapType)) {
            this.javaType = "time";
         } else if ("X".equals(this.abapType)) {
            if (this.typeMapper.isMapRawToVarchar()) {
               this.javaType = "string";
            } else {
               this.javaType = "binary";
            }
         } else if ("I".equals(this.abapType)) {
            this.javaType = "int";
            this.scale = 0;
            this.displayLength = 10;
         } else if ("P".equals(this.abapType)) {
            this.javaType = "double";
            this.scale = decimals;
            // The display length becomes twice the stored length minus one, e.g. 8 gives 15; QUAN,
            // DEC and CURR become decimal and the rest double.
            this.displayLength = this.displayLength * 2 - 1;
            if (this.typeName.equals("QUAN") || this.typeName.equals("DEC") || this.typeName.equals("CURR")) {
               this.javaType = "decimal";
            }

            // When that width cannot hold the scale but outputLength can, outputLength is used
            // instead.
            if (this.displayLength <= this.scale && this.outputLength > this.scale) {
               this.displayLength = this.outputLength;
            }
         } else if ("a".equals(this.abapType)) {
            // Same width rule as P, with a fixed scale and a decimal type; outputLength wins when
            // it is larger.
            this.scale = -369;
            this.displayLength = this.displayLength * 2 - 1;
            this.javaType = "decimal";
            if (this.outputLength > this.displayLength) {
               this.displayLength = this.outputLength;
            }
         } else if ("e".equals(this.abapType)) {
            // Handled like the branch above, with its own fixed scale.
            this.scale = -6111;
            this.displayLength = this.displayLength * 2 - 1;
            this.javaType = "decimal";
            if (this.outputLength > this.displayLength) {
               this.displayLength = this.outputLength;
            }
         } else if ("F".equals(this.abapType)) {
            // Floating-point columns get a fixed scale of 16 and a display width of 32.
            this.javaType = "double";
            this.scale = 16;
            this.displayLength = 32;
         } else if ("b".equals(this.abapType)) {
            this.javaType = "int";
            this.displayLength = 3;
         } else if ("s".equals(this.abapType)) {
            this.javaType = "int";
            this.displayLength = 6;
         } else if ("8".equals(this.abapType)) {
            this.javaType = "bigint";
            this.displayLength = 8;
         } else if ("p".equals(this.abapType)) {
            this.javaType = "timestamp";
         } else if ("g".equals(this.abapType) || "y".equals(this.abapType) || "u".equals(this.abapType) || "v".equals(this.abapType) || "h".equals(this.abapType) || "l".equals(this.abapType)) {
            this.javaType = "string";
         }

      }
   }
}
