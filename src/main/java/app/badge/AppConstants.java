package app.badge;

/**
 * App-wide state shared between screens.
 */
public class AppConstants {

    /** Which flow the code/password screens serve: 0 register, 1 password recovery, 2 set password. */
    public static int pendingState;
}
