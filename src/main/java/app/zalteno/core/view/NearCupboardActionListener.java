package app.zalteno.core.view;

/**
 * The nearby-bed search screen as WeekContext and its rows (NearCuoBoardAdapter) know it; neither
 * calls anything on it yet.
 */
public interface NearCupboardActionListener {
}
