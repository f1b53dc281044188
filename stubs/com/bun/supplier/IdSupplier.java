// Stand-in for the MSA OAID SDK's IdSupplier: only the members this project calls.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
