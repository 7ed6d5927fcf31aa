package app.zalteno.common.view;

/**
 * What the customer-service page's script (CustomerScript) asks of the screen showing it (no
 * screen loads that script yet).
 */
public interface ConsultingView {
    void askQuestion(String questionInfo);
}
