package com.zenlenor.mostaza.network;

import com.zenlenor.mostaza.network.client.MenuItemClient;

/**
 * The store menu client on the ordering API, without the connectivity dialog.
 */
public class ServiceGeneratorLocalItems {

    public static MenuItemClient getMenuItemClient() {
        return UrlServiceGenerator.createService(BaseServiceGenerator.getBaseEcommerceUrl(), MenuItemClient.class);
    }
}
