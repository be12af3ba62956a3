// Stand-in for skin-support's skinnable CheckedTextView (its served forks need androidx): a plain
// AppCompatCheckedTextView; views are not re-skinned.
package skin.support.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

public class SkinCompatCheckedTextView extends AppCompatCheckedTextView {
    public SkinCompatCheckedTextView(Context context) {
        super(context);
    }

    public SkinCompatCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
