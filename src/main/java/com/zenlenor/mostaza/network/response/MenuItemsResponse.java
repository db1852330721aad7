/*
 * Holds the menu catalogue returned by the server as separate flat lists, which Gson fills from
 * the JSON key named in each @SerializedName. The class only carries data. Each getter returns its
 * field's list itself rather than a copy, so every caller shares that list and can change it. A
 * key missing from the JSON leaves its list null.
 */
package com.zenlenor.mostaza.network.response;

import com.zenlenor.mostaza.dto.IngredientsDTO;
import com.zenlenor.mostaza.dto.MenuItemAdditionsDTO;
import com.zenlenor.mostaza.dto.MenuItemIngredientDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsTemplateAdditionsTypesDTO;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuPriceDto;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuItemsResponse {

    @SerializedName("menuItems")
    private List<MenuItemsDTO> menuItems;

    @SerializedName("menuTypes")
    private List<MenuTypeDTO> menuTypes;

    @SerializedName("menuItemOptions")
    private List<MenuItemOptionsDTO> menuItemOptions;

    @SerializedName("menuItemIngredients")
    private List<MenuItemIngredientDTO> menuItemIngredients;

    @SerializedName("ingredients")
    private List<IngredientsDTO> ingredients;

    @SerializedName("menuItemAdditions")
    private List<MenuItemAdditionsDTO> menuItemAdditions;

    @SerializedName("menuItemOptionsTemplateAdditionsTypes")
    private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypes;

    /**
     * Uses the same DTO type as the field above but reads a different JSON key, so only the getter
     * called tells the two lists apart.
     */
    @SerializedName("menuItemTemplateAdditionsTypes")
    private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemTemplateAdditionsTypes;

    /**
     * The JSON key is "prices" while the field and getter say menuPrices, so the field can only be
     * renamed if the annotation keeps "prices".
     */
    @SerializedName("prices")
    private List<MenuPriceDto> menuPrices;

    public List<MenuItemsDTO> getMenuItems() {
        return menuItems;
    }

    public List<MenuTypeDTO> getMenuTypes() {
        return menuTypes;
    }



    public List<MenuItemOptionsDTO> getMenuItemOptions() {
        return menuItemOptions;
    }

    public List<MenuItemIngredientDTO> getMenuItemIngredients() {
        return menuItemIngredients;
    }

    public List<IngredientsDTO> getMenuIngredients() {
        return ingredients;
    }

    public List<MenuItemAdditionsDTO> getMenuAdditions() {
        return menuItemAdditions;
    }

    public List<MenuItemOptionsTemplateAdditionsTypesDTO> getMenuItemOptionsTemplateAdditionsTypes() {
        return menuItemOptionsTemplateAdditionsTypes;
    }
    /**
     * Returns the list read from "menuItemTemplateAdditionsTypes", not the options-template list
     * returned by the getter above.
     */
    public List<MenuItemOptionsTemplateAdditionsTypesDTO> getmenuItemTemplateAdditionsTypes() {
        return menuItemTemplateAdditionsTypes;
    }

    public List<MenuPriceDto> getMenuPrices() {
        return menuPrices;
    }
}
