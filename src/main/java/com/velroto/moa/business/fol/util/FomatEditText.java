/*
 * EditText that can group a bank card number into blocks of four as it is typed.
 * bankCardNumAddSpace adds a TextWatcher to the view it is given. After each edit the watcher
 * strips the spaces, rebuilds the text with a space after every fourth character and writes it
 * back. It then puts the cursor after the same character it followed before.
 */
package com.velroto.moa.business.fol.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 格式文本框：bankCardNumAddSpace 之后，输入的银行卡号每 4 位加一个空格（如 6222 0212 3456 789）。
 * 取值时调用方自己去掉空格。
 */
public class FomatEditText extends EditText {

    public FomatEditText(Context context) {
        super(context);
    }

    public FomatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FomatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 给 editText 加上卡号分组：每次改动后按 4 位一组重新排空格，光标保持在原来的数字后面 */
    public void bankCardNumAddSpace(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private boolean formatting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writing the formatted text back fires afterTextChanged again, and this flag
                // makes that nested call return at once.
                if (formatting) {
                    return;
                }
                String text = s.toString();
                // 光标前有几个非空格字符
                int cursor = editText.getSelectionEnd();
                int charsBefore = 0;
                // Only spaces are skipped, so any other character is counted and grouped just like
                // a digit.
                for (int i = 0; i < cursor && i < text.length(); i++) {
                    if (text.charAt(i) != ' ') {
                        charsBefore++;
                    }
                }
                String digits = text.replace(" ", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        sb.append(' ');
                    }
                    sb.append(digits.charAt(i));
                }
                String formatted = sb.toString();
                // Text that is already formatted returns here, which also stops the watcher from
                // repeating itself.
                if (formatted.equals(text)) {
                    return;
                }
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                // 新位置：charsBefore 个字符加上它们之间的空格
                int pos = charsBefore == 0 ? 0 : charsBefore + (charsBefore - 1) / 4;
                // Clamped in case the computed position falls past the end of the text.
                editText.setSelection(Math.min(pos, s.length()));
            }
        });
    }
}
