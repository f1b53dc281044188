/*
 * An ImageView subclass whose only constructor passes a null context.
 */
package com.beltaren.gp.floats;

import android.widget.ImageView;

public class SecondFloatView extends ImageView {

    protected SecondFloatView() {
        super(null);
    }

}
