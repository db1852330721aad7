package com.zenlenor.mostaza.network;

/**
 * Body type of the uncalled HomeClient.list and MenuTypeClient list calls; nothing in the app
 * fills it, so it is sent as {}.
 */
public class ExpectedSizeRequest {
}
