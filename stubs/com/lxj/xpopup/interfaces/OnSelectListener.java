// Stand-in for XPopup's com.lxj.xpopup.interfaces.OnSelectListener: the item a list popup's user picked.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
