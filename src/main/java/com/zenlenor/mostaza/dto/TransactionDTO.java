/*
 * Wraps one TransactionDetailDTO in a single field, which Gson reads and writes under the JSON key
 * interfacek. The constructor or the setter sets it.
 */
package com.zenlenor.mostaza.dto;

import com.google.gson.annotations.SerializedName;

public class TransactionDTO {
    @SerializedName("interfacek")
    private TransactionDetailDTO interfacek;

    public TransactionDTO(TransactionDetailDTO transactionDetailDTO) {
        this.interfacek = transactionDetailDTO;
    }

    public TransactionDetailDTO getInterfacek() {
        return interfacek;
    }

    public void setInterfacek(TransactionDetailDTO interfacek) {
        this.interfacek = interfacek;
    }
}
