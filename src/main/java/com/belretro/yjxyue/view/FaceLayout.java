/*
 * A ViewFlipper that can be declared in XML layouts and adds no behavior of its own.
 */
package com.belretro.yjxyue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class FaceLayout extends ViewFlipper{

    public FaceLayout(Context context, AttributeSet attrs){
        super(context, attrs);

    }
}
