package com.brinevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

/**
 * Screen measures for Dashboard: the screen height in pixels and the dp to pixel conversion.
 */
public class Ctx
{
    int screenHeight;

    public Ctx(Activity activity)
    {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        screenHeight = size.y;
    }

    public int convertDpToPixel(int dp, Context context)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
