/*
 * Static helpers for formatting numbers as text, reading positional string arguments, lenient
 * number parsing and empty-string checks. The parse*Arg methods pass getArg's result to the
 * matching parse method. A missing, out-of-range or literal "null" argument, or any text that does
 * not parse, comes back as zero instead of throwing.
 */
package app.util2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class TextUtils2 {

    private final static Random generator = new Random();
    
    /**
     * Indexed by a decimal digit in appendDigitCodes, so it must hold exactly ten entries, ordered
     * 0 to 9.
     */
    private static ArrayList<String> digitCodes = null;

    static {
        digitCodes = new ArrayList<String>();
        digitCodes.add("jza");
        digitCodes.add("mxb");
        digitCodes.add("lwc");
        digitCodes.add("qvd");
        digitCodes.add("aue");
        digitCodes.add("fzf");
        digitCodes.add("dxg");
        digitCodes.add("swh");
        digitCodes.add("ivi");
        digitCodes.add("tuj");
    }

    /**
     * Lowercases the prefix and appends the table entry for each decimal digit of id. For example,
     * id 40 with prefix "AB" gives "ab" followed by entry 4 and then entry 0. A negative id yields
     * '-', and Integer.parseInt throws NumberFormatException on it.
     */
    public static String appendDigitCodes(int id, String productCodePrefix) {

        String numberString = String.valueOf(id);
        String digit;
        String code = new String(productCodePrefix).toLowerCase();

        int len = numberString.length();
         for (int i = 0; i < len; ++i) {
            digit = numberString.charAt(i) + "";
             code += digitCodes.get(Integer.parseInt(digit));
        }
        return code;
     }
     
    public static String formatMoney(double number) {
        
        if (number <= 0.0)   
            return "0.00";

        DecimalFormat df; 
        // Values below 1 use "0.00" to keep the leading zero, so 0.5 gives "0.50". Larger values
        // use "#.00", so 12.5 gives "12.50". Zero and negative values already returned "0.00".
        if (number < 1)
            df = new DecimalFormat("0.00");
        else df = new DecimalFormat("#.00");    
        
        return df.format(number);
    }

    /**
     * Drops trailing zeros and keeps at most two decimals: 3.10 gives "3.1" and 2.0 gives "2".
     */
    public static String formatDecimal(double value) {

        DecimalFormat decFormat = new DecimalFormat("#.##");
        return decFormat.format(value);
    }

    /**
     * With "$", 1234.5 gives "$1,234.50" and -3 gives "-$3.00", because the minus sign is placed
     * before the symbol.
     */
    public static String formatCurrency(double currencyValue, String currencySymbol) {

        String pattern = currencySymbol + "#,##0.00;-" + currencySymbol + "#,##0.00";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
    
        return decimalFormat.format(currencyValue);
    }
   
    public static double parseDoubleArg(String[] args,  int i) {

        return parseDouble(getArg(args,  i));
    }

    public static float parseFloatArg(String[] args,  int i) {

        return parseFloat(getArg(args,  i));
    }

    public static int parseIntArg(String[] args,  int i) {

        return parseInt(getArg(args,  i));
    }
    
    public static long parseLongArg(String[] args,  int i) {

        return parseLong(getArg(args,  i));
    }
    
    public static String getArg(String[] args,  int i) {
    
        String result = "";

        // A negative i is not caught here, and args[i] throws ArrayIndexOutOfBoundsException.
        if (args == null || args.length == 0 || args.length <= i)
            return result;

        result = args[i];
        
       if ("null".equalsIgnoreCase(result))
            result = "";
        
        return result;
    }
    
    /**
     * Whitespace-only text counts as non-empty.
     */
    public static boolean isEmpty(String text) {

        return (text == null ||  text.length() <= 0);
        }
          
    public static boolean isEmptyOrNull(String text) {

        return (text == null ||  text.length() <= 0 || text.equalsIgnoreCase("null"));
    } 

    public static boolean notEmpty(String text) {

        return !isEmpty(text);
    }  
    
    
    public static String blank(String text) {

        return "";
    }

    public static double parseDouble(String text) {

        if (isEmpty(text))
            return 0.0;

        double value = 0.0;

        try {
            value = Double.parseDouble(text);
        } catch (Exception e) {
        }
        return value;
    }

    public static float parseFloat(String text) {

        if (isEmpty(text))
            return 0.0f;

        float value = 0.0f;

        try {
            value = Float.parseFloat(text);
        } catch (Exception e) {
        }
        return value;
    }
    
    public static int parseInt(String text) {

        if (isEmpty(text))
            return 0;

        int value = 0;

        try {
            // Unlike Double.parseDouble, this does not trim its input, so " 7" and "3.5" both
            // return 0.
            value = Integer.parseInt(text);
        } catch (Exception e) {
        }
        return value;
    }

    public static long parseLong(String text) {

        if (isEmpty(text))
            return 0;

        long value = 0;

        try {
            value = Long.parseLong(text);
        } catch (Exception e) {
        }
        return value;
    }

    public static String trimToEmpty(String text) {
        // Both null and whitespace-only input return "".
        return isEmpty(text) ? "" : text.trim();
    }
}
