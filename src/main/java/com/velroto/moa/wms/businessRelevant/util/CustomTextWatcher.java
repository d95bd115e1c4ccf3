/*
 * Corrects an EditText's text after every change. Blank text is left alone, text whose trimmed
 * form starts with '.' is cleared, and text that CommonUtils.isOnlyPointNumber rejects loses the
 * character just before the caret.
 */
package com.velroto.moa.wms.businessRelevant.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velroto.moa.util.CommonUtils;

/**
 * 输入以.开头时清空，输入不是合法数字时删去刚输入的字符
 */

public class CustomTextWatcher implements TextWatcher {
    private int selectionStart;
    private int selectionEnd;
    private EditText mEditText ;

    public CustomTextWatcher(EditText mEditText) {
        this.mEditText = mEditText;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable edit) {
        selectionStart = mEditText.getSelectionStart();
        selectionEnd = mEditText.getSelectionEnd();
        String temp = edit.toString().trim();

        // The checks run on the trimmed text, so " .5" counts as starting with '.', while the
        // deletion below works on the untrimmed Editable.
        if (!temp.equals("")) {
            if(".".equals(temp.substring(0,1))){
                mEditText.setText("");
            }else if(!CommonUtils.isOnlyPointNumber(temp)){
                // Removes the character typed just before the caret, for example "12a" becomes "12".
                int end = selectionStart > 0 ? selectionStart : edit.length();
                edit.delete(end - 1, end);
                mEditText.setText(edit);
                // When the caret is at position 0, the last character is removed instead. Math.min
                // keeps the caret within the shortened text.
                mEditText.setSelection(Math.min(end - 1, mEditText.length()));
            }
        }

    }
}
