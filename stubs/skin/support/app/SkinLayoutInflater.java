// Stand-in for skin-support's view inflater type. Views are not re-skinned by the stand-in.
package skin.support.app;

public interface SkinLayoutInflater {
}
