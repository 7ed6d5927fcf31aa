/*
 * Receives popup results: onSelect gets a chosen number, onConfirm a confirm tap.
 */
package app.popup;

public interface PopupCallback {

    void onSelect(int nValue);
    void onConfirm();
}
