/*
 * Payment option with a name and a balance, both public strings.
 */
package io.talradex.customer.models;

public class Paymode {
    public String name,bal;

    public Paymode( String name,String bal) {
        this.name = name;
        this.bal = bal;
    }
}
