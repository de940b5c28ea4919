/*
 * Holds three fixed arrays of attribute resource ids as public static fields, with no methods and
 * no state beyond them.
 */
package com.fenrabex.mynameparallaxwallpaper;

// Attribute resource id arrays.
public final class AttrIds {
    /**
     * Only the array references are final; the entries of each array remain writable by any code
     * that reaches them.
     */
    public static final int[] attrIdsPrimary = new int[]{2130968620, 2130968655, 2130968657, 2130968658, 2130968673, 2130968768, 2130968786, 2130968857, 2130969011, 2130969166, 2130969284, 2130969292, 2130969411};
    public static final int[] attrIdsSecondary = new int[]{2130968630, 2130968631, 2130968927, 2130968965};
    public static final int[] attrIdsTertiary = new int[]{2130968641, 2130968959, 2130969004, 2130969005, 2130969006, 2130969007, 2130969207, 2130969208, 2130969209, 2130969210, 2130969326, 2130969327, 2130969328, 2130969330, 2130969466};
}
