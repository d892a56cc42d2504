/*
 * Routes Handler messages to the owning UPSaftyKeyboard: code 0 notifies the show listener, code 1
 * notifies the hide listener and then calls access$14700, and code 2 stores arg1 as the editor
 * index before reporting it to the editor listener.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

final class UPSaftyKeyboard$1 implements Handler.Callback {
    final UPSaftyKeyboard keyboard;

    UPSaftyKeyboard$1(UPSaftyKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                if (this.keyboard.showListener != null) {
                    this.keyboard.showListener.onShow();
                }
                return true;
            case 1:
                if (this.keyboard.hideListener != null) {
                    this.keyboard.hideListener.onHide();
                }
                // Runs even when no hide listener is set.
                UPSaftyKeyboard.access$14700(this.keyboard);
                return true;
            case 2:
                if (this.keyboard.editorListener != null) {
                    // The index is only stored when an editor listener exists; otherwise arg1 is
                    // dropped.
                    this.keyboard.editorIndex = message.arg1;
                    this.keyboard.editorListener.onEditorChanged(this.keyboard.editorIndex);
                }
                return true;
            default:
                // Returning false lets the Handler fall back to its own handleMessage for any
                // other code.
                return false;
        }
    }
}
