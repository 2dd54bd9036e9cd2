/*
 * Stand-in for the grid view of the dynamicgrid library, which no package registry serves: a
 * plain GridView, without the library's drag and drop.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
