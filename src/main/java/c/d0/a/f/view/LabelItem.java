/*
 * Adapts a label and two ints to the FlycoTabLayout CustomTabEntity interface, which reads the tab
 * title and icons from it.
 */
package c.d0.a.f.view;

import com.flyco.tablayout.listener.CustomTabEntity;

public class LabelItem implements CustomTabEntity {
    public String label;
    public int id;
    public int type;

    public LabelItem(String label,int id,int type) {
        this.label = label;
        this.id =id;
        this.type = type;
    }

    @Override
    public int getTabSelectedIcon() {
        // id is returned as the selected icon and type as the unselected icon, so both act as icon
        // resource ids.
        return id;
    }

    @Override
    public String getTabTitle() {
        return label;
    }

    @Override
    public int getTabUnselectedIcon() {
        return type;
    }
}
