/*
 * Adds nothing to ImageView yet. It only passes the layout's context and attributes on, so it
 * behaves as a plain image view.
 */
package hsl.p2pipcam.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the picture screen.
 */
public class SuperImageView extends ImageView {
	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
