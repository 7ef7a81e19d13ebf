/*
 * Callback that receives a changed storage space amount as a long.
 */
package com.calbetra.agileplugin.storage2;

public interface SpaceListener {
    void onSpaceChanged(long newSpace);
}
