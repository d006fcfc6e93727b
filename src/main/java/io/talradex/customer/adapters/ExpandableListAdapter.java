/*
 * Declares an empty class with no members and no behaviour.
 */
package io.talradex.customer.adapters;

public class ExpandableListAdapter {
}
