/*
 * Two fixed int codes, 111 and 112, exposed through an interface.
 */
package io.talradex.customer.models;

public interface App_type {
    public static final int TALRADEX=111;
    public static final int VALET=112;
}
