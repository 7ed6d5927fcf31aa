/*
 * Looks up child views by id, either directly or through a per-parent SparseArray cache stored in
 * the parent's tag.
 */
package c.d0.a.f.view;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    public static  <T extends View> T findView(View parent, int viewId)
    {
        return parent.findViewById(viewId);
    }

    public static  <T extends View> T findViewCached(View parent, int viewId)
    {
        //设置缓存,从tag中取
        SparseArray<View> viewHolder=(SparseArray<View>)parent.getTag();
        // The cast assumes the tag is empty or already holds this cache; any other tag object
        // throws ClassCastException.
        if(viewHolder==null)
        {
            viewHolder=new SparseArray<>();
            parent.setTag(viewHolder);
        }
        View childView=viewHolder.get(viewId);
        if(childView==null)
        {
            childView=parent.findViewById(viewId);
            // A missing view is stored as null, and because get then returns null it is searched
            // for again on the next call.
            viewHolder.put(viewId,childView);
        }
        return (T)childView;
    }
}
