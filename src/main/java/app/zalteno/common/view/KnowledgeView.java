package app.zalteno.common.view;

import com.melderel.zalteno_dongle.model.ShareBean;

/**
 * What a knowledge page's script (KnowledgeScript) asks of the screen showing it: open an article,
 * or share one.
 */
public interface KnowledgeView {
    void openDetail(String contentId);

    void share(ShareBean shareBean);
}
