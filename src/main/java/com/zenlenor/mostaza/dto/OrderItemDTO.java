/*
 * Models one cart line with the options chosen for it, and works out its unit price from the
 * line's price string plus its options' price strings, going one level into a promo's items. The
 * constructors chain from the seven-argument one, adding details and count, then position, then
 * isSuggestive. ComboOption holds each chosen option. Option prices are parsed after removing the
 * currency string read from BaseServiceGenerator.
 */
package com.zenlenor.mostaza.dto;

import com.zenlenor.mostaza.network.BaseServiceGenerator;

import java.io.Serializable;
import java.util.List;

/**
 * Cart line. Lists of these are written with Gson into the "combo_item" preference and read back
 * with org.json, so the field names are the JSON keys the readers look for (isPromo, isSuggestive,
 * art_codigo, originalData, ...). A promo line holds its products in items.
 */
public class OrderItemDTO {
    private String id;
    private String name;
    private String description;
    private String price;
    private String imageUrl;
    private String art_codigo;
    private String details;
    /**
     * getTotalPrice ignores count, and the seven-argument constructor leaves it at 0.
     */
    private int count;
    /**
     * Index of the line in the stored cart list.
     */
    private Integer position;
    /**
     * May be null, in which case optionsPrice adds nothing.
     */
    private List<ComboOption> originalData;
    /**
     * Set only through setItems, and getTotalPrice reads it only when isPromo is true.
     */
    private List<OrderItemDTO> items;
    private boolean isPromo;
    private boolean isSuggestive;

    /**
     * Base constructor: details and position stay null, count is 0, and isPromo and isSuggestive
     * are false.
     */
    public OrderItemDTO(String id, String name, String description, String price, String imageUrl,
                        List<ComboOption> originalData, String art_codigo) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.price = price;
        this.imageUrl = imageUrl;
        this.originalData = originalData;
        this.art_codigo = art_codigo;
    }

    public OrderItemDTO(String id, String name, String description, String price, String imageUrl,
                        List<ComboOption> originalData, String art_codigo, String details, int count) {
        // Each longer constructor delegates to the next shorter one, so the shared fields are
        // assigned in one place and each constructor adds only its extra fields.
        this(id, name, description, price, imageUrl, originalData, art_codigo);
        this.details = details;
        this.count = count;
    }

    public OrderItemDTO(String id, String name, String description, String price, String imageUrl,
                        List<ComboOption> originalData, String art_codigo, String details, int count,
                        Integer position) {
        this(id, name, description, price, imageUrl, originalData, art_codigo, details, count);
        this.position = position;
    }

    public OrderItemDTO(String id, String name, String description, String price, String imageUrl,
                        List<ComboOption> originalData, String art_codigo, String details, int count,
                        Integer position, boolean isSuggestive) {
        // isSuggestive is set only by this constructor or setSuggestive; isPromo is set only by
        // setPromo.
        this(id, name, description, price, imageUrl, originalData, art_codigo, details, count, position);
        this.isSuggestive = isSuggestive;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getArt_codigo() {
        return art_codigo;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Integer getPosition() {
        return position;
    }

    /**
     * Price of one unit: price plus the price of every option, for a promo also the options of
     * its items. Null when price is not a number; an option price is read without the country
     * currency (sizes carry it: "$900") and counts as 0 when it is still not a number.
     */
    public Double getTotalPrice() {
        double total;
        // A non-numeric price makes the whole line price unknown rather than 0, so callers must
        // handle a null result.
        try {
            total = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return null;
        }
        // Example: price "1500" with options "$900" and "200" and currency "$" gives 1500 + 900 +
        // 200 = 2600.
        total += optionsPrice(originalData);
        // Only each item's options are added, not the item's own price or the options of its
        // items. A promo item with an option "300" raises 2600 to 2900.
        if (isPromo && items != null) {
            for (OrderItemDTO item : items) {
                total += optionsPrice(item.originalData);
            }
        }
        return total;
    }

    /**
     * Static helper that sums option price strings; a null list gives 0.
     */
    private static double optionsPrice(List<ComboOption> options) {
        double sum = 0;
        if (options != null) {
            for (ComboOption option : options) {
                try {
                    // Every occurrence of the currency string is removed before parsing, so "$900"
                    // becomes "900" and adds 900, while text like "free" fails to parse and adds
                    // nothing.
                    sum += Double.parseDouble(option.price.replace(BaseServiceGenerator.getCountryCurrency(), ""));
                } catch (NumberFormatException e) {
                    // counts as 0
                }
            }
        }
        return sum;
    }

    public List<ComboOption> getOriginalData() {
        return originalData;
    }

    public List<OrderItemDTO> getItems() {
        return items;
    }

    public void setItems(List<OrderItemDTO> items) {
        this.items = items;
    }

    public boolean isPromo() {
        return isPromo;
    }

    public void setPromo(boolean isPromo) {
        this.isPromo = isPromo;
    }

    public boolean isSuggestive() {
        return isSuggestive;
    }

    public void setSuggestive(boolean isSuggestive) {
        this.isSuggestive = isSuggestive;
    }

    /**
     * Option chosen for a line (type "size", "item" or "ingredient"). currentPosition is the
     * option's own position and position the group it belongs to.
     */
    public static class ComboOption implements Serializable {
        private int currentPosition;
        private int position;
        private String name;
        /**
         * Kept as text and may carry the currency, which optionsPrice strips.
         */
        private String price;
        private String type;
        /**
         * These six fields are not in the constructor and stay null until their setters are
         * called.
         */
        private String art_codigo;
        private String imageUrl;
        private String id;
        private String totemMenuTypeId;
        private String totemTemplateAdditionsId;
        private String name_invoice;

        /**
         * Only the five fields every option needs are set here; the rest come from setters.
         */
        public ComboOption(int currentPosition, int position, String name, String price, String type) {
            this.currentPosition = currentPosition;
            this.position = position;
            this.name = name;
            this.price = price;
            this.type = type;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public int getPosition() {
            return position;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getType() {
            return type;
        }

        public void setArt_codigo(String art_codigo) {
            this.art_codigo = art_codigo;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTotemMenuTypeId(String totemMenuTypeId) {
            this.totemMenuTypeId = totemMenuTypeId;
        }

        public void setTotemTemplateAdditionsId(String totemTemplateAdditionsId) {
            this.totemTemplateAdditionsId = totemTemplateAdditionsId;
        }

        public void setName_invoice(String name_invoice) {
            this.name_invoice = name_invoice;
        }
    }
}
