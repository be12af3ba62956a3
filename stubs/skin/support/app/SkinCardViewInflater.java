// Stand-in for skin-support's CardView inflater. Views are not re-skinned by the stand-in.
package skin.support.app;

public class SkinCardViewInflater implements SkinLayoutInflater {
}
