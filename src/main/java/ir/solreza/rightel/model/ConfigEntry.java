/*
 * Holds one configuration item with display text, a code, an enabled flag and a numeric order;
 * instances sort by that order.
 */
package ir.solreza.rightel.model;

import android.support.annotation.NonNull;

public class ConfigEntry implements Comparable {
    public String prefix;
    public String title;
    public String subTitle;
    public String code;
    public long order;
    public boolean enable;

    public ConfigEntry(String prefix, String title, String subTitle, String code, long order, boolean enable) {
        this.prefix = prefix;
        this.title = title;
        this.subTitle = subTitle;
        this.code = code;
        this.order = order;
        this.enable = enable;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts the argument to ConfigEntry and compares the order values ascending, so an entry
        // with order 2 sorts before one with order 5.
        return ((Long)order).compareTo(((ConfigEntry)o).order);
    }
}
