/*
 * Converts between text and BigDecimal: parse2 tries BigDecimal's own syntax first and then the
 * default locale's NumberFormat, while format defers to StringUtil.
 */
package CyvaRix;

import java.math.BigDecimal;
import java.text.NumberFormat;

class BigDecimalCodec
{
   /**
    * Empty text returns defaultValue, and if both parsers fail a ParsingException is thrown.
    * NumberFormat may stop early, so "12x" parses as 12.
    */
   public static BigDecimal parse2(String text,BigDecimal defaultValue) throws ConversionException
   {
      BigDecimal r=defaultValue;

      if (!StringUtil.isEmpty(text))
      {
         try
         {
            r=new BigDecimal(text);
         }
         catch (Exception e)
         {
            try
            {
               NumberFormat df=NumberFormat.getInstance();
               Number n=df.parse(text);

               r=new BigDecimal(n.toString());
            }
            catch (Exception ee)
            {
               throw new ParsingException("Error parsing BigDecimal value ["+text+"].");
            }
         }
      }

      return r;
   }

   public static String format(BigDecimal bd)
   {
      return StringUtil.formatDecimal(bd);
   }
}
