package ir.solreza.rightel.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    /**
     * name is a file under assets/fonts/; the fonts are cached by AndroidUtilities.
     */
    public static Typeface getTypeface(String name, Context context) {
        return AndroidUtilities.getTypeface("fonts/" + name);
    }
}
