// Stand-in for the androidx databinding runtime's androidx.databinding.library.baseAdapters.DataBinderMapperImpl: the base adapters' mapper, which has no layouts of its own.
package androidx.databinding.library.baseAdapters;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /** The base adapters bind no layouts, so no view gets a binding here. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /** No layout tags are known here. */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /** Only BR id 0 exists: "_all". */
    @Override
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
