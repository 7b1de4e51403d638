/*
 * Holds static instances of the generated R nested classes so code can reach resource ids through
 * fields such as drawableIds.
 */
package com.galnenia.iruna_alpha;

import com.gloczus.iruna_th.R;

public final class ResourceIds
{
    public static R.attr attrIds = new R.attr();

    public static R.drawable drawableIds = new R.drawable();

    public static R.raw rawIds = new R.raw();

    public static R.string stringIds = new R.string();

    public static R.xml xmlIds = new R.xml();


    public ResourceIds()
    {
    }
}
