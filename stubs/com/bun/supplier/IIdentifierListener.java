// Stand-in for the MSA OAID SDK's IIdentifierListener: only the member this project implements.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
