/*
 * Looks up which resource a theme attribute points to, giving -1 when it cannot, and can report a
 * missing attribute by its entry name in a log, or, when y.az accepts that name, by starting a
 * thread running x.
 */
package com.ralrolor.hotline.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;

public class w {
	public static int a(@NonNull Context context, @AttrRes int attr, boolean warnIfMissing) {
        int resourceId = -1;
        TypedArray arr = null;
        try {
            arr = context.getTheme().obtainStyledAttributes(new int[]{attr});
            // A zero index count means the theme leaves attr unset; exceptions are swallowed with
            // -1 kept, and finally recycles the array.
            if (arr != null && arr.getIndexCount() != 0) {
                resourceId = arr.getResourceId(0, -1);
            } else if (warnIfMissing){
            	warnMissingAttribute(context, attr);
            }
        } catch (Exception e) {
        } finally {
            if ( arr != null) arr.recycle();
        }
        return resourceId;
    }
	
	public static int c(@NonNull Context context, @AttrRes int attr) {
		return a(context, attr, true);
	}
	
	private static final void warnMissingAttribute(@NonNull Context context, @AttrRes int attr){
		String resourceName = getAttributeName(context, attr);
		if(!y.az(resourceName)){
			s.k("HOTLINE", com.ralrolor.hotline.common.c.THEME_ATTRIBUTE_MISSING.toString().replace("{{resource_name}}", resourceName));
		} else {
			new Thread(new x(attr)).start();
		}
	}
	
	private static String getAttributeName(Context context, int attr){
		String resourceName = "";
		// Returns "" for a null context, a non-positive attr, null resources or an unknown id.
		if (context != null && attr > 0 && context.getResources() != null) {
			try{
				resourceName = context.getResources().getResourceEntryName(attr);
			} catch (Resources.NotFoundException e) {
			}
		}
		return resourceName;
	}
}
