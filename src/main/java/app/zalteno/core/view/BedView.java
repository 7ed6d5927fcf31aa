package app.zalteno.core.view;

/**
 * The help-sleep page as BedPresenter knows it; the presenter calls nothing on it yet.
 */
public interface BedView {
}
