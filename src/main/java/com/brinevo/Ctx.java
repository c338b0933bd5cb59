package com.brinevo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;

/**
 * Screen measures for Dashboard: the activity's resources, the screen height in pixels and the
 * dp to pixel conversion.
 */
public class Ctx
{
    Resources resources;
    int screenHeight;

    public Ctx(Activity activity)
    {
        resources = activity.getResources();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        screenHeight = size.y;
    }

    public int convertDpToPixel(int dp, Context context)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
