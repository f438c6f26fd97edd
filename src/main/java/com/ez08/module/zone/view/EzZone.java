package com.ez08.module.zone.view;

import com.ez08.tools.MapItem;

/**
 * A zone view that takes the screen's configuration (the "propreties" MapItem).
 */
public interface EzZone {

    void setPlist(MapItem plist);
}
