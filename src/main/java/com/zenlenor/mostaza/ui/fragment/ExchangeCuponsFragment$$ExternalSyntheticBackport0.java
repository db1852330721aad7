/*
 * Declares an empty final class in the fragment package, with no members at all.
 */
package com.zenlenor.mostaza.ui.fragment;

public final /* synthetic */ class ExchangeCuponsFragment$$ExternalSyntheticBackport0 {
}
