package app.zalteno.listener;

/**
 * Taps on the rows of the bed type list (BedTypeAdapter).
 */
public interface BedTypeListener {
    void onTypeSelected(int position);
}
