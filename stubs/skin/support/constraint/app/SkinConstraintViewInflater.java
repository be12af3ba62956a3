// Stand-in for skin-support's ConstraintLayout inflater. Views are not re-skinned by the stand-in.
package skin.support.constraint.app;

import skin.support.app.SkinLayoutInflater;

public class SkinConstraintViewInflater implements SkinLayoutInflater {
}
