// Stand-in for skin-support's material design inflater. Views are not re-skinned by the stand-in.
package skin.support.design.app;

import skin.support.app.SkinLayoutInflater;

public class SkinMaterialViewInflater implements SkinLayoutInflater {
}
