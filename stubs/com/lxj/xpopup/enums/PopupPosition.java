// Stand-in for XPopup's com.lxj.xpopup.enums.PopupPosition: where an attached popup sits against its anchor.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right, Top, Bottom
}
