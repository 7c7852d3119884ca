/*
 * Declares a package-private class that implements KeyboardNumberPickerHandler and has an empty
 * body.
 */
package no.obsavik.mobile.pos.ui.adapter;

import no.obsavik.mobile.pos.ui.keyboardnumber.KeyboardNumberPickerHandler;

class CartOrderLinesListDragDropAdapter$1 implements KeyboardNumberPickerHandler {
}
