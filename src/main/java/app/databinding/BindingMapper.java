/*
 * Data-binding mapper with no layouts of its own. Its layout and tag tables are empty, and only
 * the id 0 → "_all" key is filled, so it resolves nothing itself. Through collectDependencies it
 * hands the library's DataBinderMapperImpl to the framework to consult.
 */
package app.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主要用作绑定渲染数据类工具mapper
 */
public class BindingMapper extends DataBinderMapper {

  /**
   * Empty, so get returns 0 for every id and the tag checks below never throw.
   */
  public static final SparseIntArray LAYOUT_IDS = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      // Returns null for every layout. A view with no tag is rejected only for ids that map to a
      // positive value.
      if (LAYOUT_IDS.get(layoutId) > 0 && view.getTag() == null) {
          throw new RuntimeException("view must have a tag");
      }
      return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      // Checks only the first view's tag, and only when the array is non-empty.
      if (views != null && views.length != 0 && LAYOUT_IDS.get(layoutId) > 0 && views[0].getTag() == null) {
          throw new RuntimeException("view must have a tag");
      }
      return null;
  }

  @Override
  public int getLayoutId(String tag) {
      if (tag == null) {
          return 0;
      }
      // An unknown tag maps to 0, the same as a null tag.
      Integer layoutId = ViewIdMap.VIEW_IDS.get(tag);
      return layoutId != null ? layoutId : 0;
  }

  @Override
  public String convertBrIdToString(int id) {
      // Id 0 gives "_all". Any other id gives null.
      return ConversionKeys.CONVERSION_KEYS.get(id);
  }

  public static class ViewIdMap {
      public static final HashMap<String, Integer> VIEW_IDS = new HashMap<String, Integer>(0);
  }

  public static class ConversionKeys {
      public static final SparseArray<String> CONVERSION_KEYS = new SparseArray<String>(1);

      static {
          CONVERSION_KEYS.put(0, "_all");
      }
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
      ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
      result.add(new DataBinderMapperImpl());
      return result;
  }

}
