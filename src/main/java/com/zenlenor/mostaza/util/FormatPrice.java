package com.zenlenor.mostaza.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prices as the screens show them: a dot between thousands and two decimals after a comma, so
 * "1500.5" gives "1.500,50". Callers put the country currency in front of plain amounts
 * themselves; a sign already in front of the amount (size options carry one: "$0", "$1500") is
 * kept, so "$0" gives "$0,00".
 */
public class FormatPrice {
    /**
     * Optional sign text, then the amount: a Java number ("1500.5", "1.5E7") or one already
     * formatted here ("1.500,50").
     */
    private static final Pattern PRICE = Pattern.compile("^(\\D*?)(-?\\d[\\d.,]*(?:E-?\\d+)?)$");

    /**
     * Text with no amount in it (null, "", "null") gives "0,00".
     */
    public static String formatPrice(String price) {
        Matcher matcher = PRICE.matcher(price == null ? "" : price.trim());
        String prefix = "";
        BigDecimal amount = BigDecimal.ZERO;
        if (matcher.matches()) {
            String number = matcher.group(2);
            // A comma only comes from text formatted here: its dots group thousands.
            if (number.contains(",")) {
                number = number.replace(".", "").replace(',', '.');
            }
            try {
                amount = new BigDecimal(number);
                prefix = matcher.group(1);
            } catch (NumberFormatException e) {
                // Not one number ("1,2,3"): shown as zero.
            }
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        return prefix + new DecimalFormat("#,##0.00", symbols).format(amount.setScale(2, RoundingMode.HALF_UP));
    }
}
