package com.zenlenor.mostaza.util;

import java.util.Arrays;
import java.util.List;

public class Constants {
    /**
     * Brand colours, parsed with Color.parseColor when the screens' classes load. MAIN_COLOR is
     * also the task colour in the recents list, which must be opaque.
     */
    public static final String MAIN_COLOR = "#D52B1E";
    public static final String FONT_COLOR = "#FFFFFF";
    public static final String ICONS_COLOR = "#FFC20E";

    /**
     * Bancard's payment form; "{id}" is replaced by the process id the order answer carries.
     */
    public static final String BANCARD_LAUNCH_LINK = "https://vpos.bancard.example/checkout/new?process_id={id}";

    /**
     * Address predictions dropped from the delivery search when their whole text is one of these
     * (case-insensitive): a bare country is no address.
     */
    public static final List<String> excludedNames = Arrays.asList("Argentina", "Paraguay", "Uruguay");
}
