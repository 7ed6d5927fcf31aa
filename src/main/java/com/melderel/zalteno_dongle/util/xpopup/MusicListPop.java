/*
 * Shows a bottom sheet holding a horizontally paged carousel built from nested music lists, with a
 * dot indicator below. onCreate runs after the popup base class inflates popup_music_list. It
 * attaches a MusicRvAdapter over the lists, and it pads and transforms the pager so neighboring
 * pages appear scaled at the sides. It also forwards the adapter's tab and item positions to the
 * MusicPageCallback.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.lxj.xpopup.core.BottomPopupView;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.adapter.v3.MusicRvAdapter;
import com.melderel.zalteno_dongle.model.RecommendMusic;
import com.youth.banner.transformer.ScaleInTransformer;

import java.util.List;

import me.relex.circleindicator.CircleIndicator3;

public class MusicListPop extends BottomPopupView {
    public final String[] tabNames = new String[]{"全部", "雨声"};
    /**
     * Outer list handed unchanged to the adapter.
     */
    public List<List<RecommendMusic>> musicLists;
    public Context context;
    public MusicRvAdapter adapter;
    public ViewPager2 viewPager;

    public interface MusicPageCallback {
        void onMusicSelected(int pos1, int pos2);
    }

    public MusicPageCallback listener;

    public MusicListPop(@NonNull Context context, List<List<RecommendMusic>> musicLists, MusicPageCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.musicLists = musicLists;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_music_list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        viewPager = findViewById(R.id.vp_data_viewpager);
        adapter = new MusicRvAdapter(context, musicLists);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeps one page built on each side of the current one, so the pages showing at the edges
        // are already laid out.
        viewPager.setOffscreenPageLimit(1);

        // ViewPager2 holds its pages in an internal RecyclerView as its first child. Padding that
        // view rather than the pager leaves room for adjacent pages.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        // Each side gets twice dp_24. If dp_24 resolves to 72 px, the padding is 144 px left and
        // right.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_24) +
                context.getResources().getDimensionPixelOffset(R.dimen.dp_24);
        recyclerView.setPadding(padding, 0, padding, 0);
        // With clipping off, neighboring pages draw inside the padding instead of being cut at its
        // edge.
        recyclerView.setClipToPadding(false);
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new ScaleInTransformer());
        // The composite applies both transformers to each page: ScaleInTransformer scales pages
        // and MarginPageTransformer adds a dp_24 gap between them.
        compositePageTransformer.addTransformer(new MarginPageTransformer((int) context.getResources().getDimension(R.dimen.dp_24)));
        viewPager.setPageTransformer(compositePageTransformer);
        adapter.setListener(new MusicRvAdapter.OnChildItemClickListener() {
            @Override
            public void onChildItemClick(int tabPos, int itemPos) {
                // Tab and item positions pass through unchanged.
                listener.onMusicSelected(tabPos, itemPos);
            }
        });
        CircleIndicator3 circleIndicator = findViewById(R.id.indicator);
        circleIndicator.setViewPager(viewPager);
        // Registering the indicator's observer makes the dots follow later changes to the
        // adapter's item count.
        adapter.registerAdapterDataObserver(circleIndicator.getAdapterDataObserver());
    }
}
