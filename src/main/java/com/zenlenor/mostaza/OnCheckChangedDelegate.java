package com.zenlenor.mostaza;

/**
 * Passes an option row's selection up the chain of expandable adapters: whether an option is now
 * checked, and the name of the option picked.
 */
public interface OnCheckChangedDelegate {
    void onCheckChanged(boolean isChecked);

    void onCheckName(String name);
}
