/*
 * Callbacks through which CheckPresenter reports a version check's outcome.
 */
package com.jalrorix.tv.launch;

public interface CheckView {

    void checkSuccess(EquipmentJson equipmentJson);

    void checkFailed();
}
